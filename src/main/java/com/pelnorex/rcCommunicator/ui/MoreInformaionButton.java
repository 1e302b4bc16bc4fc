/*
 * A square ImageView that draws a white circle outline and, inside it, a half-size white
 * silhouette of the icon for its MenuType. The type comes either from an XML attribute string
 * matched against the enum names, or from setType, which triggers a redraw. With no type, only the
 * normal ImageView content is drawn. The static helpers build the circle outline and mask a fill
 * colour to an icon's shape.
 */
package com.pelnorex.rcCommunicator.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelnorex.rcCommunicator.Helper.BitmapHelper;
import com.pelnorex.rcCommunicator.R;

public class MoreInformaionButton extends ImageView {
	Context 		_context;
	MenuType		_type;
	
	public MoreInformaionButton(Context context) {
		super(context);
		this._context = context;
	}
	
	public MoreInformaionButton(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    receiveDefaultSetting(context, attrs);
	}

	public MoreInformaionButton(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    receiveDefaultSetting(context, attrs);
	}
	
	public void setType(MenuType type){
		this._type = type;
		invalidate();
	}
	
	/**
	 * Index 0 of the styleable must equal an enum name after trimming, so " EDIT " selects EDIT,
	 * while "edit" matches nothing because the comparison is case-sensitive; any exception is
	 * swallowed, and recycle runs in finally.
	 */
	private void receiveDefaultSetting(Context mContext, AttributeSet attrs){
		
		if (mContext!=null && attrs!=null) {
			TypedArray a = null;
			try {
				a = mContext.obtainStyledAttributes(attrs, R.styleable.MoreInfoButtonCustomSetting);
				String informationType = a.getString(0);
				
				if (informationType!=null) {
					
					for (MenuType type : MenuType.values()) {
						if (informationType.trim().equals(type.name())) {
							setType(type);
						}
					}
					
				}
				
				
				
				
			} catch (Exception e) {
				
			}finally{
				if (a!=null) {
					a.recycle();
				}
			}
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// Takes the smaller of the two spec sizes: a 200x120 spec measures as 120x120, overriding
		// what super.onMeasure set.
		int size = (width > height)?height:width;
		
		// Set Measure the ImageView
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			setMeasuredDimension(size, size);
	}
	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (_type==null) {
			return;
		}
		
		// Finds the enum entry with the same name as _type, draws it once and returns.
		for (MenuType type: MenuType.values()) {
			if (type.name().toString().equals(_type.name().toString())) {
				
				//Draw 1st Layout...
				canvas.drawBitmap(getBorderBitmap(getWidth(),getHeight()),0,0,null);
				
				//Draw 2nd Layout...
				Bitmap menu = BitmapHelper.convertToBitmap(getResources().getDrawable(type.iconId), getWidth(), getHeight());
				// The icon is scaled to half the view: a 120x120 view gives a 60x60 icon.
				Bitmap menuScaleBmp = Bitmap.createScaledBitmap(menu,(int)(getWidth()*0.5), (int)(getHeight()*0.5), true);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				// The silhouette is a full-view-size bitmap holding the 60x60 white icon at its
				// top-left, drawn at ((120-60)/2, (120-60)/2) = (30, 30), which centres the icon.
				canvas.drawBitmap(getSpecificShapeBitmap(getWidth(),getHeight(),getBackGroundByColor(menuScaleBmp, Color.WHITE), menuScaleBmp),(canvas.getWidth() - menuScaleBmp.getWidth()) / 2, (canvas.getHeight() - menuScaleBmp.getHeight()) / 2,paint);
				return;
			}
		}
	}
	
	/**
	 * The radius is inset by 2 so the 2-pixel stroke stays inside the bitmap: a width of 120 gives
	 * centre (60, 60) and radius 58; the radius uses only the width.
	 */
	public static Bitmap getBorderBitmap(int width , int height) {
		 Bitmap output = Bitmap.createBitmap(width, height,
		                    Bitmap.Config.ARGB_8888);
		         Canvas canvas = new Canvas(output);
		 
		        int color = Color.WHITE;
		        Paint paint = new Paint();
		 
		        paint.setAntiAlias(true);
		        paint.setStyle(Paint.Style.STROKE);
		        paint.setStrokeWidth(2);
		        paint.setColor(color);
		        canvas.drawCircle(width / 2, height / 2,(width / 2)-2, paint);
		     return output;
		}
	
	/**
	 * Returns a bitmap the same size as sizeSource, filled entirely with color.
	 */
	private Bitmap getBackGroundByColor(Bitmap sizeSource , int color){
		
		Bitmap result = Bitmap.createBitmap(sizeSource.getWidth(), sizeSource.getHeight(), Bitmap.Config.ARGB_8888);
		result.eraseColor(color);
		
		return result;
	}
	
	public static Bitmap getSpecificShapeBitmap(int w,int h, Bitmap fill,Bitmap shape) {  
		
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);  
        Canvas canvas = new Canvas(output);  
        paint.setAntiAlias(true);
        canvas.drawBitmap(shape, 0, 0, paint);
        // SRC_IN keeps the fill only where the shape already painted pixels, so the shape's alpha
        // decides the silhouette and the shape's colours are replaced.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // drawBitmap  
        canvas.drawBitmap(fill, 0, 0, paint);  
  
        return output;  
    }  
	
	private static Bitmap getBitmapFitCenter(Bitmap srcBitmap, ImageView iv, Boolean fitToScreen) {   
	    int w = srcBitmap.getWidth();   
	    int h = srcBitmap.getHeight();       
	   
	    float scalex = iv.getWidth() / (float)w;   
	    float scaley = iv.getHeight() / (float)h;   
	    // Taking the larger ratio makes the image cover the view. A 50x50 source in a 100x50 view
	    // gives scale 2, scaled 100x100, left 0 and top -25, and the result is drawn into a bitmap
	    // of the source's own size.
	    float scale = Math.max(scalex, scaley);   
	    float scaledW = w * scale;   
	    float scaledH = h * scale;   
	    //calculate crop left and top pixel coordinates.   
	   
	    float left = ((float)iv.getWidth() - scaledW)/2.0f;   
	    float top  = ((float)iv.getHeight()- scaledH)/2.0f;   
	   
	    RectF dst = new RectF(left, top, (left + scaledW), (top + scaledH));   
	    /** 
	     * decide the resolution 
	     */   
	    Bitmap dstBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), srcBitmap.getConfig());   
	    Canvas canvas = new Canvas(dstBitmap);   
	    Paint paint = new Paint();   
	    paint.setAntiAlias(true);   
	    canvas.drawBitmap(srcBitmap, null, dst, paint);   
	   
	    return dstBitmap;   
	   
	}
	
	/**
	 * The constructor arguments are ordered as sequence number (attrsId), drawable drawn by onDraw
	 * (iconId), and string resource (descripId).
	 */
	public enum MenuType{
		CLOUD(1,R.drawable.more_info_cloud,R.string.more_info_cloud),
		DETAILS(2,R.drawable.more_info_details,R.string.more_info_details),
		EDIT(3,R.drawable.more_info_edit,R.string.more_info_edit),
		EXIT(4,R.drawable.more_info_exit,R.string.more_info_close),
		PHOTOS(5,R.drawable.more_info_photos,R.string.more_info_media),
		REFRESH(6,R.drawable.ic_menu_refresh,R.string.more_info_refresh),
		;
		
		int iconId;
		int descripId;
		int attrsId;
		
		MenuType(int attrsId,int iconId ,int descripId) {
			this.iconId = iconId;
			this.descripId = descripId;
			this.attrsId = attrsId;
		}

		public int getAttrsId() {
			return attrsId;
		}
		
		public int getDescripId() {
			return descripId;
		}
		
		public int getIconId() {
			return iconId;
		}
	}

}
