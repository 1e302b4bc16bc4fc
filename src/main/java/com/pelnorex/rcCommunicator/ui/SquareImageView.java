package com.pelnorex.rcCommunicator.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Makes the image square using the smaller of the offered width and height.
 */
public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && widthSize > heightSize) {
            widthSize = heightSize;
        }

        setMeasuredDimension(widthSize, widthSize);

        // Passing an exact spec of the smaller side twice asks the superclass to measure a square
        // of that size, so its result matches the dimension set above.
        int squareSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
        super.onMeasure(squareSpec, squareSpec);
    }
}
