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

        if (widthSize > heightSize) {
            widthSize = heightSize;
        }

        setMeasuredDimension(widthSize, widthSize);

        // Passing the width spec twice asks the superclass to measure a square. That call replaces
        // the dimension set above, so the final size comes from the superclass measure.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
