/*
 * An ImageView that, after its normal drawing, draws a bitmap centred on the canvas using a paint
 * whose shader is a clamped shape bitmap. Both bitmaps come from the three-argument constructor.
 * When they are null, as with the XML constructors, drawable resources are used instead.
 */
package com.pelnorex.rcCommunicator.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelnorex.rcCommunicator.R;

public class BubbleShapeImageView extends ImageView {

	Bitmap mShape;
	Bitmap mCurrentImage;
	Context _context;
	public BubbleShapeImageView(Context context, Bitmap shape, Bitmap currentImage) {
		super(context);
		this.mShape = shape;
		this.mCurrentImage = currentImage;
		this._context = context;
	}

	public BubbleShapeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this._context = context;
	}

	public BubbleShapeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this._context = context;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The fallback resources are decoded again on every onDraw while the fields are null.
		Bitmap bmpShape = mShape != null ? mShape : BitmapFactory.decodeResource(_context.getResources(), R.drawable.bubble_mine);
		
		Bitmap bmpImage = mCurrentImage != null ? mCurrentImage : BitmapFactory.decodeResource(_context.getResources(), R.drawable.branch);
		
		Paint mShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mShapePaint.setShader(new BitmapShader(bmpShape, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		
        // Integer division happens before the float conversion: a width of 101 gives centerX 50.0.
        float centerX = canvas.getWidth() / 2;
        float centerY = canvas.getHeight() / 2;
        Math.max(centerX, centerY);
        // A 40-pixel-wide image on that 101-pixel canvas starts at x = 50 - 20 = 30.
        canvas.drawBitmap(bmpImage, centerX - bmpImage.getWidth() / 2f, centerY - bmpImage.getHeight() / 2f, mShapePaint);
	}


}
