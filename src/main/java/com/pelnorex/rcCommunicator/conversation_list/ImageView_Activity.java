/*
 * Shows one image named by a URL intent extra, full screen, with drag, pinch zoom and double-tap
 * zoom. On each resume, initialize shows a progress dialog and runs Image_View_Downloader. Its
 * background step downloads image-store URLs into the photo directory, or reuses a cached file,
 * and then decodes the file into _bm. The result is shown on the UI thread. While downloading,
 * progress goes out both as status-bar notifications and as app-private broadcasts;
 * ImageViewBroadCastReceiver turns the broadcasts into dialog progress and shows the image at the
 * end. Static maps keyed by URL hold download state, start times and notification ids across
 * activity instances, and one Matrix drives all zooming and panning.
 */
package com.pelnorex.rcCommunicator.conversation_list;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.pelnorex.rcCommunicator.Feeds;
import com.pelnorex.rcCommunicator.Helper.BitmapHelper;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

/**
 * Serves as its own touch listener for the image view, so drag and pinch handling lives in onTouch
 * alongside the download logic.
 */
public class ImageView_Activity extends Activity implements View.OnTouchListener{
	
	/**
	 * Compared against every download result and broadcast so that work for a URL no longer on
	 * screen is ignored; empty until onCreate sets it.
	 */
	private String _currShowingUrl = "";
	
	private ImageView _imageView;
	/**
	 * Recycled in onPause, so each reader checks isRecycled before drawing or handling touches.
	 */
	private Bitmap _bm;
	
	/**
	 * Start time per URL, used as the notification timestamp; static so a later instance sees the
	 * same entries.
	 */
	private static HashMap<String, Long> _startDownloadTimeMap;
	
	private NotificationManager _notificationManager;
	/**
	 * One id per URL, so repeated progress updates for that URL replace a single notification and
	 * reuse one PendingIntent request code.
	 */
	private static HashMap<String, Integer> _notifcationIDMap;
	/**
	 * Per-URL download state: no entry means never started or failed, false means in progress and
	 * true means finished. getImageFromURL uses it to skip duplicate downloads, and validateImage
	 * uses it to refuse half-written files.
	 */
	private static HashMap<String, Boolean> _isDownloadFinishedMap;
	private final static int MENU_REDOWNLOAD = 0;
    private MenuItem _downloadMenuItem;
    private ProgressDialog _progressDialog;
    
    private final static String TAG = "Touch";
    private GestureDetector _tapGestureDetector;
    
    private float maxZoom;    //記錄圖片的最大放大程度
    private float minZoom;    //記錄圖片的最小放大程度
    private float defaultZoom;  //記錄圖片第一次顯示的時候需要的縮放大小
    private float width;    //記錄圖片的寬
    private float height;   //記錄圖片的高
    
    private float[] matrixValues = new float[9]; //用於保存矩阵的值的数组
    /**
     * Screen area the image is fitted into by resetScale and clamped against while dragging; built
     * in init.
     */
    private RectF viewRect; //RectF(float left, float top, float right, float bottom) 
    
    private static int _screen_width;
    private static int _screen_height;
	/**
	 * Pixel heights subtracted from the display height in getWindowHeight, chosen by density
	 * bucket.
	 */
	private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;
	private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
	private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
    
    
	
	/**
	 * Private action for progress broadcasts; the receiver filter listens for this action alone.
	 */
	private static final String ACTION_PROGRESS_BAR = "action_image_view_activity";
	private ImageViewBroadCastReceiver _receiver;
	
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.image_view);
		this._imageView = (ImageView)findViewById(R.id.image_view_IV);
		
		initializeImage();
		
		String urlString = getIntent().getStringExtra(RcEnum.INTENT_EXTRA_URL);
		if (urlString == null)
			finish();
		else {
			this._notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			// The maps are static, so they are created once and then shared by every later
			// instance in the process.
			if (ImageView_Activity._notifcationIDMap == null)
				ImageView_Activity._notifcationIDMap = new HashMap<String, Integer>();
			if (ImageView_Activity._isDownloadFinishedMap == null) 
				ImageView_Activity._isDownloadFinishedMap = new HashMap<String, Boolean>();
			if (ImageView_Activity._startDownloadTimeMap == null)
				ImageView_Activity._startDownloadTimeMap = new HashMap<String, Long>();

			_receiver = new ImageViewBroadCastReceiver();
			
			_currShowingUrl = urlString;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		registerReceiver();
		
		Boolean isDownloadFinished = _isDownloadFinishedMap.get(_currShowingUrl);
		
		// The empty branch means no dialog is reshown when this URL has no download or has
		// finished; only a download still in progress reshows it.
		if (isDownloadFinished == null || isDownloadFinished == true)
			;
		else if (this._progressDialog != null)
			this._progressDialog.show();
		
		// Detaching first keeps the view from drawing the bitmap that onPause recycled.
		if (this._imageView != null)
			this._imageView.setImageBitmap(null);
		initialize(_currShowingUrl, getNotificationID(_currShowingUrl));
	}
	
	@Override
	public void onPause() {
        // Order matters: the bitmap is detached from the view before it is recycled, since drawing
        // a recycled bitmap throws.
        if (_imageView != null)
            _imageView.setImageBitmap(null);
        
        if (this._bm != null && _bm.isRecycled() == false)
        	this._bm.recycle();
        
        if (_receiver != null)
    		unregisterReceiver(_receiver);
        super.onPause();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Reached when the running activity is reopened, for example from a download notification.
		// The same URL leaves the screen as it is, and a different URL restarts the load.
		String urlString = intent.getStringExtra(RcEnum.INTENT_EXTRA_URL);
		
		if (urlString != null && _currShowingUrl.equals(urlString) == false) 
			initialize(urlString, getNotificationID(urlString));
	}
	
	/**
	 * Replaces any dialog, records the start time used by notifications, then starts the
	 * background task that downloads and decodes the image.
	 */
	private void initialize(String urlString, int downloadImageNotificationID) {
		makeProgressDialog(this);
		_progressDialog.show();
		
		this._currShowingUrl = urlString;
		ImageView_Activity._startDownloadTimeMap.put(urlString, System.currentTimeMillis());
		String path = getImagePathFromURL(urlString);
		new Image_View_Downloader(this, urlString, path, downloadImageNotificationID).execute();
	}
	
	/**
	 * The last '/' segment becomes the file name inside the photo directory; for example
	 * "x/ImageStore/abc.jpg" maps to the directory plus "/abc.jpg". mkdir creates only the last
	 * directory level.
	 */
	private String getImagePathFromURL(String urlString) {
		// get file name
		String fileName = null;
		String[] URLSegments = urlString.split("/");
		File f = new File(Feeds.TAKE_PHOTO_DIRECTORY);
		if (!f.exists())
			f.mkdir();
		// split drops trailing empty strings, so the length is 0 only for a string made solely of
		// '/' characters; "a/b/" still yields "b".
		if (URLSegments.length != 0)
			fileName = f + "/" + URLSegments[URLSegments.length - 1];
		else
			fileName = f + urlString + "/tmpImage.jpg";
		return fileName;
	}
	
	/**
	 * Runs on the background thread and returns the local path to decode. Strings that are not
	 * image-store URLs pass through unchanged as paths. A file that already exists is reused
	 * without downloading.
	 */
	private String getImageFromURL(String urlString, String imagePath, int downloadImageNotificationID) {
		try {
			// Both substrings must be present for a network download; anything else is treated as
			// a local file path by validateImage.
			if (urlString.contains("ImageStore/") == false || urlString.contains("http://apps.chatserver.example") == false)
				return urlString;
			
			URL imageURL = new URL(urlString);
			File image = new File(imagePath);
        	// An existing file counts as cached even while another task is still writing it;
        	// validateImage catches that case through the in-progress flag.
        	if (image.exists())
        		return imagePath;
			image.createNewFile();
			
        	Boolean isDownloadFinished = _isDownloadFinishedMap.get(urlString);
        	
        	// skip when the same image is still downloading
        	if (isDownloadFinished == null || isDownloadFinished == true) {
        		// Marked in progress before connecting, so a second call for the same URL skips
        		// the download instead of writing the file twice.
        		_isDownloadFinishedMap.put(urlString, false);
        		
        		URLConnection conn = imageURL.openConnection();
        		// getContentLength returns -1 when the length is unknown; the percentage then
        		// stays 0, and the receiver ignores the broadcasts.
        		final int totalByte = conn.getContentLength();
        		
        		InputStream is = conn.getInputStream();
        		FileOutputStream fos = null;
        		try {
        		BufferedInputStream bis = new BufferedInputStream(is);
        		int current = 0;
        		byte[] buffer = new byte[1024];
        		fos = new FileOutputStream(image);
        		int downloadedByte = 0;
        		int lastPro = 0;
        		int pro ;
        		
        		// For each chunk of up to 1024 bytes: write it, broadcast the byte count, and
        		// notify only when the whole percentage changes.
        		while ((current = bis.read(buffer)) != -1) {
        			fos.write(buffer,0, current);
        			downloadedByte += current;
        			
				// send broadcast
				sendProgressBroadcast(downloadedByte, totalByte, urlString);

        			// make notification
        			// only update notification of progress changes
					if (totalByte > 0)
					pro = (int) (((double) downloadedByte / (double) totalByte) * 100);
					else
						pro = 0;
        			
        			// lastPro starts at 0, so no notification is posted until at least 1% has
        			// arrived, and at most one is posted per percentage step.
        			if (lastPro != pro) {
						makeProgressNotification(pro, urlString, downloadImageNotificationID);
        				lastPro = pro;
        			}
        		}
        		} finally {
        			// The nested finally closes the file stream even if closing the network stream
        			// throws.
        			try {
        				is.close();
        			} finally {
        				if (fos != null)
        					fos.close();
        			}
        		}
        		// The media scanner is told about the new file so the gallery lists it.
        		askGalleryToUpdate(imagePath);
            		
    			_isDownloadFinishedMap.put(urlString, true);
        	} 
		} catch (Exception e) {
			// Any failure removes the partial file so it is not reused as cached, and drops the
			// map entry so a later attempt can start.
			new File(imagePath).delete();
			_isDownloadFinishedMap.remove(urlString);
			cancelProgressDialog();
		}

		
		// Also returned after a failure; validateImage then finds the file missing and shows the
		// not-found toast.
		return imagePath;
	}
	
	private void askGalleryToUpdate(String fileName) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.parse("file://" + fileName);
		mediaScanIntent.setData(contentUri);
		sendBroadcast(mediaScanIntent);
	}
	
	/**
	 * Called from the background task and from the receiver. It returns false when the URL is no
	 * longer shown or its download is unfinished. A missing or empty file shows a toast and closes
	 * the dialog. Otherwise it decodes into _bm. An exception while decoding still ends in true,
	 * and setImageToView then checks _bm.
	 */
	private boolean validateImage(String urlString, String imagePath) {
		try {
			if (_currShowingUrl.equals(urlString) == false)
				return false;
			
			Boolean isDownloadFinished = _isDownloadFinishedMap.get(urlString);
			
			if (isDownloadFinished != null && isDownloadFinished == false)
				return false; 
			
			imagePath = Uri.parse(imagePath).toString();
			
			File file = new File(imagePath);
			if (file.exists() == true && file.length() != 0) {
				// 600 is passed as the minimum-size argument; rotation is applied by the helper.
				_bm = BitmapHelper.decodeImageFileWithMinSizeAndRotation(file, 600);
				
			} else {
				Toast.makeText(this, getResources().getString(R.string.image_is_not_found), Toast.LENGTH_SHORT).show();
				cancelProgressDialog();
				return false;
			}
		} catch (Exception e) 	{ }
		
		return true;
	}
	/**
	 * Runs on the UI thread, from onPostExecute or the receiver. init must follow setImageBitmap
	 * because it reads the drawable's intrinsic size.
	 */
	private void setImageToView() {
		try {
			if (_bm != null && _bm.isRecycled() == false) {
				_imageView.setImageBitmap(_bm);
				init();	//zooming related method 
			} else
				Toast.makeText(this, getResources().getString(R.string.image_is_not_found), Toast.LENGTH_SHORT).show();
			
		} catch (Exception e) {}
	}
	
	/**
	 * Builds the double-tap detector, attaches the touch listener and caches the screen size; the
	 * 1-pixel translation holds only until init fits the image.
	 */
	private void initializeImage() {
		
		_tapGestureDetector	= new GestureDetector(this, new TapGestureListener());	//for double tap zoom
		
		_imageView.setOnTouchListener(this);
		
		//get screen with and height
		_screen_width = MyWindowDisplay.getWindowWidth(this);
		// getWindowWidth, called just above, fills the cached metrics that getWindowHeight needs.
		_screen_height = MyWindowDisplay.getWindowHeight(this);
        
		
		matrix.setTranslate(1f, 1f);
        _imageView.setImageMatrix(matrix);
	}
	
	/**
	 * Zoom is bounded between 0.25 and 4 times the image's own pixels, and the fit area is the
	 * whole computed screen.
	 */
	private void init()
	{
		maxZoom = 4f;//最大放大範圍
        minZoom = 0.25f;//最小縮放範圍
        
		height = this._imageView.getDrawable().getIntrinsicHeight(); //圖片的原始高度
        width = this._imageView.getDrawable().getIntrinsicWidth(); //圖片的原始寬度
        
        viewRect = new RectF(0,0,_screen_width,_screen_height);
        
        defaultScale();
	}
	
	/**
	 * Fits the image, then records the resulting scale; a double tap compares against it to decide
	 * between zooming in and resetting.
	 */
	private void defaultScale(){
		resetScale();
        this.matrix.getValues(matrixValues);
        defaultZoom = matrixValues[Matrix.MSCALE_X];
    }
	/**
	 * CENTER keeps the aspect ratio and centers the image: a 1200x800 image in a 720x1200 area
	 * gets scale min(0.6, 1.5) = 0.6, becomes 720x480 and is offset 360 px down.
	 */
	private void resetScale() {
        RectF ImageRect = new RectF(0, 0, width, height);
        matrix.setRectToRect(ImageRect, viewRect, Matrix.ScaleToFit.CENTER);
        _imageView.setImageMatrix(matrix);
	}
	
	// **********************DETECT DOUBLE TAP***************************//
	private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
		public boolean onSingleTapConfirmed(MotionEvent e) {            //在按下之後是有效果的範圍，比如雙擊的時候，是否超過系統的時間，如果超過就不是雙擊。。
            return false;
        }
        
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }
        
        /**
         * Acts only on the final UP of a double tap. If the scale differs from the fitted one it
         * resets; otherwise it zooms by maxZoom around the tap. For example 0.6 becomes 2.4, and
         * the next double tap resets. Returning true makes onTouch skip its drag/zoom code.
         */
        public boolean onDoubleTapEvent(MotionEvent e) {
        	if (_bm == null || _bm.isRecycled() == true)
        		return false;
        	
	        if (e.getAction() != MotionEvent.ACTION_UP)
	        	return false;
	        
	        matrix.getValues(matrixValues);//get the current matrix
	        
	        // Exact float comparison: any pinch away from the fitted scale makes the next double
	        // tap reset.
	        if(matrixValues[Matrix.MSCALE_X]!=defaultZoom)
	        {
	            resetScale();
	        }
	        else
	        {
	            matrix.postScale(maxZoom, maxZoom, e.getX(), e.getY());
	            _imageView.setImageMatrix(matrix);
	        }
            return true;
       }
		
		
	}
	// **********************DETECT DOUBLE TAP***************************//
	
	// **********************ZOOMMMMMMM			************************//
	int mode = NONE;
	
    /**
     * First-finger position at ACTION_DOWN; drag offsets are measured from here.
     */
    PointF start = new PointF();
    /**
     * Pinch centre, fixed when the second finger lands and not updated while pinching.
     */
    PointF mid = new PointF();
    /**
     * Finger spacing when the second finger landed; each later spacing divided by it gives the
     * zoom ratio.
     */
    float oldDist = 1f;

    

    /**
     * Events go first to the double-tap detector, then to a DRAG/ZOOM state machine. Each MOVE
     * restarts from savedMatrix, the snapshot taken at gesture start, so offsets and ratios are
     * measured from the gesture's start rather than piling up per event. Returning true keeps the
     * event stream coming.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	if (_bm == null || _bm.isRecycled() == true)
    		return false;
    	
    	if (_tapGestureDetector.onTouchEvent(event))	//handled as double tap
    		return true;	//no longer handle else code
    	
	    ImageView view = (ImageView) v;

        dumpEvent(event);
    
        int action = event.getAction();
        // Masking drops the pointer-index bits, so second-finger events match the POINTER cases.
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            savedMatrix.set(matrix);
            start.set(event.getX(), event.getY());
            Log.d(TAG, "mode=DRAG" ); //write to LogCat
            mode = DRAG;
            break;
        case MotionEvent.ACTION_UP:
        // Lifting any finger ends the gesture; the remaining finger does not drag until a new
        // DOWN.
        case MotionEvent.ACTION_POINTER_UP:
            mode = NONE;
            Log.d(TAG, "mode=NONE" );
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            oldDist = spacing(event);
            Log.d(TAG, "oldDist=" + oldDist);
            // Spacings of 10 px or less are ignored, because near-touching fingers would give
            // extreme ratios.
            if (oldDist > 10f) {
                savedMatrix.set(matrix);
                midPoint(mid, event);
                mode = ZOOM;
                Log.d(TAG, "mode=ZOOM" );
            }
            break;
            
        case MotionEvent.ACTION_MOVE:
            // Works out where the image edges would land after this move and trims the translation
            // so the image cannot leave the view.
            if (mode == DRAG) {
                matrix.set(savedMatrix);
                matrix.getValues(this.matrixValues);//get the matrix's value
                
    			float topY = matrixValues[Matrix.MTRANS_Y];//获取图片距离外层View最上面的y坐标
    			float leftX = matrixValues[Matrix.MTRANS_X];//获取图片距离外层View最左面的x坐标
    			
				// MSCALE_X is used for both axes because every scale here is uniform.
				float realWidth = width*matrixValues[Matrix.MSCALE_X];//图片*放大的倍数，得到图片的实际宽度
    			float realHeight = height*matrixValues[Matrix.MSCALE_X];//图片*放大的倍数，得到图片的实际高度
    			
    			float translateX = event.getX() - start.x;
    			float translateY = event.getY() - start.y;
    			
    			//doesn't over drag right or left
    			float left = leftX + translateX;
    			float right = left + realWidth;
    			//doesn't over drag up or down
    			float top = topY + translateY;
    			float bottom = top + realHeight;
    				
    			//判断是否超出边界，如果超出，则将参移的值变为超出的差值（负值）
    			RectF imageViewRec = new RectF(left, top, right, bottom);//left,top,right,bottom
    			float offly1 = viewRect.bottom - imageViewRec.bottom;//可用高度外-图片底面的差值
    			float offly2 = viewRect.top - imageViewRec.top;//可用高度-图片顶面的差值
    			float offlx1 = viewRect.left - imageViewRec.left;//可用宽度-左边面的差值
    			float offlx2 = viewRect.right - imageViewRec.right;//可用宽度-右边面的差值
    			
    			// Example: in a 0-720 view, a 1440-wide image dragged to left=100 gives offsets
    			// -100 and -820. The max, -100, is negative, so the move is cut by 100 and the
    			// left edge snaps to 0. A positive min pushes the image the other way.
    			float deltaX = Math.min(offlx1, offlx2);
    			float deltaX1 = Math.max(offlx1, offlx2);
    			float deltaY = Math.min(offly1, offly2);
    			float deltaY1 = Math.max(offly1, offly2);

    			if (deltaX > 0) 
    				translateX += deltaX;
    			else if (deltaX1 < 0) 
    				translateX += deltaX1;

    			// The same correction applies vertically, except when either horizontal offset is
    			// exactly 10.
    			if (deltaY > 0 && Math.abs(deltaX-10f) > 0 && Math.abs(deltaX1-10f) > 0)
    				translateY += deltaY;
    			else if (deltaY1 < 0 && Math.abs(deltaX-10f) > 0 && Math.abs(deltaX1-10f) > 0)
    				translateY += deltaY1;
    			
    			Log.d(TAG, "translate " + translateX + ", " + translateY);
    			matrix.postTranslate(translateX, translateY);//add by this scrolling, translate is changed
            } 
            else if (mode == ZOOM) {
                float newDist = spacing(event);
                Log.d(TAG, "newDist=" + newDist);
                if (newDist > 10f) {
                    matrix.set(savedMatrix);
                    float scale = newDist / oldDist;
                    //MSCALE_X, MSCALE_Y
                    matrix.getValues(this.matrixValues);
                    float currentScaleX = matrixValues[Matrix.MSCALE_X];  //縮放大小

                    float targetScale = currentScaleX * scale;
                    if (targetScale > maxZoom)
                    	scale = maxZoom / currentScaleX;
                    else if (targetScale < minZoom)
                    	scale = minZoom / currentScaleX;
                    
                    Log.d(TAG, "scale " + scale + " " + mid.x + ", " + mid.y );
                    matrix.postScale(scale, scale, mid.x, mid.y);
                }
            }
            
            
            break;
        }

        // The matrix is applied on every event, including DOWN and UP, where it is unchanged.
        view.setImageMatrix(matrix);
        //定义和计算的过程可以放在以上实现，而显示刷新的操作则放在这里。
        view.invalidate();
        return true; // indicate event was handled
    }

    /**
     * Debug logging only: names maps action codes 0 to 9 to labels, then every pointer's id and
     * position are appended.
     */
    private void dumpEvent(MotionEvent event) {
       String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" ,
          "POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
       StringBuilder sb = new StringBuilder();
       int action = event.getAction();
       int actionCode = action & MotionEvent.ACTION_MASK;
       sb.append("event ACTION_" ).append(names[actionCode]);
       if (actionCode == MotionEvent.ACTION_POINTER_DOWN
             || actionCode == MotionEvent. ACTION_POINTER_UP) {
          // Shifting the raw action right by ACTION_POINTER_ID_SHIFT yields the pointer index
          // packed into it.
          sb.append("(pid " ).append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
          sb.append( ")" );
       }
       sb.append( "[" );
       for (int i = 0; i < event.getPointerCount(); i++) {
    	   sb.append("#" ).append(i);
    	   sb.append("(pid " ).append(event.getPointerId(i));
    	   sb.append( ")=" ).append((int) event.getX(i));
    	   sb.append("," ).append((int) event.getY(i));
          if (i + 1 < event.getPointerCount())
             sb.append(";" );
       }
       sb.append( "]" );
       Log.d(TAG, sb.toString());
    }
    
 // Determine the space between the first two fingers
       private float spacing(MotionEvent event) {
          // Euclidean distance between pointers 0 and 1: fingers at (100,200) and (400,600) give
          // sqrt(300² + 400²) = 500. At least two pointers are needed.
          float x = event.getX(0) - event.getX(1);
          float y = event.getY(0) - event.getY(1);
          return (float)Math.sqrt(x * x + y * y);
       }
       // Calculate the mid point of the first two fingers
       private void midPoint(PointF point,MotionEvent event){
          // Average of the two pointers: (100,200) and (400,600) give (250,400).
          float x = event.getX(0) + event.getX(1);
          float y = event.getY(0) + event.getY(1);
          point.set(x / 2, y / 2);
         }
   
   /**
    * Touch modes: NONE when idle, DRAG with one finger and ZOOM after a second finger lands far
    * enough away.
    */
   static final int NONE    = 0;
	
    static final int DRAG    = 1;
    
    static final int ZOOM    = 2;
	// **********************ZOOMMMMMMM			************************//
	
	Matrix matrix = new Matrix();
    /**
     * Matrix state captured at DOWN or POINTER_DOWN; every MOVE starts from it.
     */
    Matrix savedMatrix = new Matrix();
    
    /** get notification id based on download URL **/
    private int getNotificationID(String url) {
    	// Reuses the id stored for this URL, or asks the application for a new one and remembers
    	// it. The id also serves as the PendingIntent request code.
    	int id = 0;
    	if (ImageView_Activity._notifcationIDMap.get(url) != null)
			id = ImageView_Activity._notifcationIDMap.get(url);
    	else {
			id = ((MainApplication) getApplication()).getDownloadImageNotificationID();
			ImageView_Activity._notifcationIDMap.put(url, id);
    	}
    	
    	return id;
    }
    
    /**
     * Posts or updates this URL's notification. Tapping it reopens the activity with the URL,
     * which reaches onNewIntent. Reaching 100% also marks the download finished. Any exception is
     * swallowed, so a failed notification never stops the download.
     */
    private void makeProgressNotification(int pro, String urlString, int downloadImageNotificationID) {
    	try {
    		String downloadProgress = getResources().getString(R.string.DownloadProgress);
    		String title = null;
    		Long startTime = ImageView_Activity._startDownloadTimeMap.get(urlString);
    		
			if (pro == 100) {
				//download finished
				ImageView_Activity._isDownloadFinishedMap.put(urlString, true);
				title = getResources().getString(R.string.DownloadImageFinishedTitle);
				new Notification(	android.R.drawable.stat_sys_download_done,
									title,
									startTime);
			} else {
				//download in progress
				title = getResources().getString(R.string.DownloadImageDownloadingTitle);
				new Notification(	android.R.drawable.stat_sys_download,
									title,
									startTime);
			}
			Intent intent = new Intent(this, ImageView_Activity.class);
			intent.putExtra(RcEnum.INTENT_EXTRA_URL, urlString);
			// The request code is the per-URL id, so each URL keeps its own PendingIntent, and
			// FLAG_UPDATE_CURRENT refreshes its extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(this,
																	downloadImageNotificationID,
																	intent,
																	PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
			// The second setDefaults call replaces the first, so only the sound and lights
			// defaults apply; setOnlyAlertOnce keeps later updates silent.
			notificationBuilder.setAutoCancel(true)
								.setDefaults(Notification.DEFAULT_ALL)
								.setWhen(System.currentTimeMillis())
								.setSmallIcon(R.drawable.app_icon) 					// icon
								.setContentTitle(title) 							// title
								.setContentText(downloadProgress + ": " + pro + "%")// content
								.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS) // for sound and lights
								.setOnlyAlertOnce(true)								// once a download, not on each update
								.setContentIntent(pendingIntent);					// for intent (clicking sth)! 
			NotificationManager mNotificationManager =
				    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(	downloadImageNotificationID, 
											notificationBuilder.build());
    	} catch (Exception e) {}
    		
    }
    
    /**
     * Does nothing when no dialog exists or it is already hidden.
     */
    private void cancelProgressDialog() {
        if (this._progressDialog != null)
        	if (this._progressDialog.isShowing()) {
        		this._progressDialog.cancel();
        	}
    }
    /**
     * Horizontal style lets the receiver show byte counts through setMax and setProgress. The
     * caller must call show.
     */
    private void makeProgressDialog(Context context) {
    	try{
	    	cancelProgressDialog();
	        this._progressDialog = new ProgressDialog(context);
	        this._progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        this._progressDialog.setMessage(getResources().getString(R.string.loading));
	        
    	} catch (Exception e) { }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so the receiver can disable re-download while a download runs and re-enable it
        // afterwards.
        _downloadMenuItem = menu.add(Menu.NONE, MENU_REDOWNLOAD, Menu.NONE, getResources().getString(R.string.redownlaod));
        _downloadMenuItem.setIcon(R.drawable.ic_menu_save);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_REDOWNLOAD:                
            	reDownload();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Deletes the cached file only for image-store URLs, then clears this URL's state so
     * getImageFromURL will not skip, and loads again.
     */
    public void reDownload() {
    	synchronized (this)
    	{
        	if(_currShowingUrl.contains("ImageStore/") && _currShowingUrl.contains("http://apps.chatserver.example")) {
    			String imagePath = getImagePathFromURL(this._currShowingUrl);
    			File f = new File(imagePath);
    			if (f.exists() == true)
    				f.delete();
    		}
    	}
    	ImageView_Activity._isDownloadFinishedMap.remove(_currShowingUrl);
    	ImageView_Activity._startDownloadTimeMap.remove(_currShowingUrl);
    	
    	initialize(_currShowingUrl, getNotificationID(_currShowingUrl));
    }
    
    /**
     * The download and decode run in doInBackground off the UI thread; _isImageReady carries the
     * outcome to onPostExecute on the UI thread. Task parameters are unused.
     */
    private class Image_View_Downloader extends AsyncTask<String, String, String> {
    	private String _image_path;
    	private String _url;
    	private boolean _isImageReady;
    	private int _notificationImageDownloadID;
    	
    	private Image_View_Downloader(Context context, String urlString, String imagePath, int downloadImageNotificationID) {
    		_url = urlString;
    		_image_path = imagePath;
    		_notificationImageDownloadID = downloadImageNotificationID;
    		_isImageReady = false;
    	}

    	@Override
		protected void onPreExecute() {
        	// Shows the dialog that initialize built, if it is not already visible.
        	_progressDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			_image_path = getImageFromURL(_url, _image_path, _notificationImageDownloadID);
			_isImageReady = validateImage(_url, _image_path);
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			if (_isImageReady)
				setImageToView();
			cancelProgressDialog();
		}
    }
    
    /**
     * Reads JPEG segments for the frame size. Non-JPEG input or any error gives 250x250 with scale
     * 1. The scale is 65% of the screen width over the width, or over the height when rotated 90
     * or 270: a 2000-wide image on a 1080 screen gives 1080*0.65/2000 = 0.351.
     */
    private MyImageSize createImageSize(File imageFile, int orientation) {
    	try {
    		FileInputStream in = new FileInputStream(imageFile);
    		
    		// First two bytes must be the SOI marker...
            if (in.read() != 0xFF || in.read() != 0xD8) {
            	return new MyImageSize(	250, 
										250, 
										1.0);
            }
            
            DisplayMetrics dm = MyWindowDisplay.getDisplay(getApplicationContext());
            
            // Result used when no 0xC0 segment is found: a square the size of the screen width.
            MyImageSize size = new MyImageSize(	dm.widthPixels, 
            									dm.widthPixels, 
            									1.0);

            while (in.read() == 0xFF)
            {
                int marker = in.read();
                // The big-endian segment length counts its own two bytes, hence the skip of len-2
                // below.
                int len = in.read() << 8 | in.read();

                // 0xC0 is the "Start of frame" marker which contains the image dimensions
                if (marker == 0xC0)
                {
                    // Skips the precision byte; height comes before width in this segment.
                    in.skip(1);
                    int height = in.read()<<8 | in.read();
                    int width = in.read()<<8 | in.read();
                    
                    double scaleSize = (width != 0) ? ((((double)dm.widthPixels)*0.65)/(double)((orientation == 90 || orientation == 270) ? height : width)) : 1.0;
                    
                    size = new MyImageSize(	height, 
                    						width, 
                    						scaleSize );
                    
                    break;
                }

                // Skip the rest of the header
                in.skip(len-2);
            }

            in.close();
            
            return size;
    		
    	} catch (Exception e) {
    		return new MyImageSize(	250, 
									250, 
									1.0);
    	}
    	
    	
    }
    
    /**
     * Caches DisplayMetrics statically on the first call; later calls return that same object
     * without reading the display again.
     */
    public static class MyWindowDisplay {
    	static DisplayMetrics metrics;
    	static int statusBarHeight;
    	static DisplayMetrics getDisplay(Context context)
    	{
    		if (metrics == null) {
	    		metrics = new DisplayMetrics();
	    		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);//获取窗口管理实例 
	            windowManager.getDefaultDisplay().getMetrics(metrics);
    		}
    		return metrics;
    	}
    	
    	static int getWindowHeight(Context context) {
    		// Callers must fill metrics first (initializeImage calls getWindowWidth before this);
    		// otherwise statusBarHeight stays 0. The height is computed once: medium density and
    		// 1280 px give 1280 - 25 = 1255.
    		if (statusBarHeight == 0 && metrics != null) {
	    		metrics = getDisplay(context);
	    		int dpi = metrics.densityDpi;
	    		switch (dpi) {
	    			case DisplayMetrics.DENSITY_HIGH:
	    				statusBarHeight = HIGH_DPI_STATUS_BAR_HEIGHT;
	    				break;
	    			case DisplayMetrics.DENSITY_MEDIUM :
	    				statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
	    				break;
	    			case DisplayMetrics.DENSITY_LOW :
	    				statusBarHeight = LOW_DPI_STATUS_BAR_HEIGHT;
	    				break;
	    			// Densities other than low, medium and high use the medium value.
	    			default:
		        		statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
	    				break;
	    		}
    		}
    		
    		return metrics.heightPixels - statusBarHeight;
    	}
    	
    	static int getWindowWidth(Context context)
    	{
    		if (metrics == null)
    			metrics = getDisplay(context);
    		return metrics.widthPixels;
    	}
    }
	
	/**
	 * Plain holder filled only by createImageSize.
	 */
	private class MyImageSize {
		int height;
		int width;
		double scaleSize;
		
		MyImageSize(int height, int width, double scaleSize) {
			this.height = height;
			this.width = width;
			this.scaleSize = scaleSize;
		}
	}
	
	/**
	 * setPackage limits delivery to this app. The total may be -1 for an unknown length, and the
	 * receiver treats that as "ignore". Errors are swallowed.
	 */
	private void sendProgressBroadcast(int current_progress_value, int total_progress_value, String urlString) {
		try {
			Intent intent = new Intent();
			intent.setAction(ACTION_PROGRESS_BAR);
			intent.putExtra(RcEnum.INTENT_EXTRA_PROGRESS_MAXIMUM, total_progress_value);
			intent.putExtra(RcEnum.INTENT_EXTRA_PROGRESS_COUNT, current_progress_value);
			intent.putExtra(RcEnum.INTENT_EXTRA_URL, urlString);
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		} catch (Exception e){}
	}
	
	/**
	 * From API 33, runtime receivers must state whether they are exported; this one is not,
	 * matching the package-scoped sender.
	 */
	private void registerReceiver() {
		if (_receiver == null)
			_receiver = new ImageViewBroadCastReceiver();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_PROGRESS_BAR);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) registerReceiver(_receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		else registerReceiver(_receiver, intentFilter);
	}
	
	private class ImageViewBroadCastReceiver extends BroadcastReceiver {
		/**
		 * Runs on the main thread. Partial progress drives the dialog and disables re-download;
		 * completion re-enables it, closes the dialog and shows the image if validateImage accepts
		 * it. While the finished flag is still false, validation fails here and the task's
		 * onPostExecute shows the image instead.
		 */
		public synchronized void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!action.equals(ACTION_PROGRESS_BAR))
				return;
						
			String urlString = intent.getStringExtra(RcEnum.INTENT_EXTRA_URL);
			int total_progress_value = intent.getIntExtra(RcEnum.INTENT_EXTRA_PROGRESS_MAXIMUM, 0);
			int current_progress_value = intent.getIntExtra(RcEnum.INTENT_EXTRA_PROGRESS_COUNT, 0);
			
			// check the downloading URL is the same as current showing image, and its size is known (else the download's task ends it)
			if (urlString == null || _currShowingUrl.equals(urlString) == false || total_progress_value < 0)
				return;
			
			// Example: 512 of 2048 bytes sets the dialog to max 2048 and progress 512; once the
			// count reaches the total, the else branch runs.
			if (current_progress_value < total_progress_value) {
				if (_progressDialog == null) {
					makeProgressDialog(context);
					_progressDialog.show();
				}
				
				_progressDialog.setMax(total_progress_value);
				_progressDialog.setProgress(current_progress_value);
				
				if (_downloadMenuItem != null)
					_downloadMenuItem.setEnabled(false);
			} else {
				if (_downloadMenuItem != null)
					_downloadMenuItem.setEnabled(true);
				cancelProgressDialog();
				
				if (validateImage(urlString, getImagePathFromURL(urlString)) == true)
					setImageToView();
			}
		}
	}
    
}
