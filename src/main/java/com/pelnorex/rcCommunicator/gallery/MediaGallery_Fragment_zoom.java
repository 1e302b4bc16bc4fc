/*
 * Shows one message's image in an ImageView driven entirely by a Matrix. The image is first fitted
 * to the screen size from the arguments, and touch events then scale or translate that matrix. The
 * fitted scale is remembered as the default zoom, and every zoom check compares the current scale
 * against it. Touches go first to a gesture detector for taps and double taps, and only otherwise
 * to the drag and pinch handling. Whenever the matrix returns to the fitted scale, paging in the
 * hosting activity is enabled again.
 */
package com.pelnorex.rcCommunicator.gallery;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.pelnorex.rcCommunicator.Feeds;
import com.pelnorex.rcCommunicator.Helper.BitmapHelper;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.rc_object.MessageObj;

import java.io.File;

/**
 * One page of MediaGallery_FragmentActivity: the image of one message, fitted into the screen
 * size handed to create(). Pinch and double tap zoom (up to 4x), drag moves a zoomed image, a
 * single tap toggles the activity's caption. Paging is switched off while the image is zoomed in.
 */
public class MediaGallery_Fragment_zoom extends Fragment implements View.OnTouchListener {
	private static final String ARG_MESSAGE = "message";
	private static final String ARG_HEIGHT = "height";
	private static final String ARG_WIDTH = "width";
	/**
	 * Upper limit of zoom as a multiple of the fitted default scale, not an absolute scale.
	 */
	private static final float MAX_ZOOM = 4f;

	/**
	 * Touch modes: DRAG starts on the first finger down, ZOOM once a second finger lands far
	 * enough away, and NONE after any finger lifts.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private MessageObj _msg;
	private int _screen_height;
	private int _screen_width;
	private ImageView _imageView;
	private Bitmap _bm;
	private GestureDetector _tapGestureDetector;

	/**
	 * _matrix is what the view shows, and _savedMatrix is its snapshot at gesture start. Each move
	 * rebuilds _matrix from that snapshot, so offsets and scales do not pile up from event to
	 * event.
	 */
	private Matrix _matrix = new Matrix();
	private Matrix _savedMatrix = new Matrix();
	/**
	 * Scratch buffer for reading matrix values; isZoomed, resetScale and onTouch all overwrite it.
	 */
	private float[] _matrixValues = new float[9];
	private float _defaultZoom = 1f;
	private int _mode = NONE;
	private PointF _start = new PointF();
	private PointF _mid = new PointF();
	private float _oldDist = 1f;

	/**
	 * Arguments go into the fragment's Bundle so the values are still there when the system
	 * recreates the fragment.
	 */
	public static Fragment create(MessageObj msg, int height, int width) {
		MediaGallery_Fragment_zoom fragment = new MediaGallery_Fragment_zoom();
		Bundle args = new Bundle();
		args.putSerializable(ARG_MESSAGE, msg);
		args.putInt(ARG_HEIGHT, height);
		args.putInt(ARG_WIDTH, width);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_msg = (MessageObj) getArguments().getSerializable(ARG_MESSAGE);
		_screen_height = getArguments().getInt(ARG_HEIGHT);
		_screen_width = getArguments().getInt(ARG_WIDTH);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.media_gallery_fragment_zoom, container, false);
		_imageView = (ImageView) rootView.findViewById(R.id.mediaGallery_zoom_iv);
		// The MATRIX scale type is needed for setImageMatrix to have any effect.
		_imageView.setScaleType(ImageView.ScaleType.MATRIX);
		_tapGestureDetector = new GestureDetector(getActivity(), new TapGestureListener());
		_imageView.setOnTouchListener(this);

		File file = getImageFile();
		if (file != null)
			_bm = BitmapHelper.decodeImageFileWithMinSizeAndRotation(file, 600);
		// With no readable file or a failed decode, the view stays empty and onTouch returns early
		// on every event.
		if (_bm != null) {
			_imageView.setImageBitmap(_bm);
			resetScale();
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The view drops the bitmap before it is recycled, so it never draws a recycled bitmap.
		_imageView.setImageDrawable(null);
		if (_bm != null && !_bm.isRecycled())
			_bm.recycle();
		_bm = null;
	}

	/**
	 * Own photos are kept at the path in the message; server images are saved under
	 * TAKE_PHOTO_DIRECTORY by their last URL segment. Without the full image the thumbnail is
	 * shown.
	 */
	private File getImageFile() {
		String content = _msg.getContent();
		// Content containing both marker strings counts as a server image; anything else is taken
		// as a local file path.
		boolean isLocalPhoto = !(content.contains("ImageStore/") && content.contains("http://apps.chatserver.example"));
		String[] split = content.split("/");
		// The last path segment names the file in both directories; for example, a/b/c.jpg gives
		// c.jpg.
		String name = split.length != 0 ? split[split.length - 1] : "";
		File file = new File(isLocalPhoto ? content : Feeds.TAKE_PHOTO_DIRECTORY + name);
		if (file.exists() && file.length() > 0)
			return file;
		file = new File(Feeds.MSG_IMAGE_THUMBNAIL_PATH + name);
		if (file.exists() && file.length() > 0)
			return file;
		return null;
	}

	private void resetScale() {
		RectF imageRect = new RectF(0, 0, _bm.getWidth(), _bm.getHeight());
		RectF viewRect = new RectF(0, 0, _screen_width, _screen_height);
		// CENTER fits the whole image inside the screen while keeping its aspect ratio. For
		// example, a 1200x800 bitmap on a 600x1000 screen gets scale min(0.5, 1.25) = 0.5: it is
		// 600x400 and shifted down 300 to centre it.
		_matrix.setRectToRect(imageRect, viewRect, Matrix.ScaleToFit.CENTER);
		_matrix.getValues(_matrixValues);
		// X and Y scales are equal here because CENTER keeps the aspect ratio.
		_defaultZoom = _matrixValues[Matrix.MSCALE_X];
		_imageView.setImageMatrix(_matrix);
		setPagingEnable(true);
	}

	private void setPagingEnable(boolean isEnable) {
		if (getActivity() instanceof MediaGallery_FragmentActivity)
			((MediaGallery_FragmentActivity) getActivity()).setPagingEnable(isEnable);
	}

	private boolean isZoomed() {
		_matrix.getValues(_matrixValues);
		// The one percent margin stops float rounding after a reset from counting as zoomed; with
		// a default of 0.5, the scale must exceed 0.505.
		return _matrixValues[Matrix.MSCALE_X] > _defaultZoom * 1.01f;
	}

	private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (getActivity() instanceof MediaGallery_FragmentActivity)
				((MediaGallery_FragmentActivity) getActivity()).showImageDescription();
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (_bm == null)
				return true;
			// Double tap toggles the zoom. A zoomed image goes back to the fitted view; otherwise
			// the scale doubles around the tapped point, so a fitted 0.5 becomes 1.0.
			if (isZoomed()) {
				resetScale();
			} else {
				_matrix.postScale(2f, 2f, e.getX(), e.getY());
				_imageView.setImageMatrix(_matrix);
				setPagingEnable(false);
			}
			return true;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A true result from the detector means it handled the event, such as a double tap, so the
		// drag and pinch logic skips it.
		if (_tapGestureDetector.onTouchEvent(event) || _bm == null)
			return true;

		// ACTION_MASK strips the pointer index bits so that multi-touch actions match these cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			_savedMatrix.set(_matrix);
			_start.set(event.getX(), event.getY());
			_mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			_oldDist = spacing(event);
			// Fingers closer than 10 px are ignored, which also keeps the later division by
			// _oldDist away from near-zero values; the mode then stays DRAG.
			if (_oldDist > 10f) {
				_savedMatrix.set(_matrix);
				// The pinch pivot stays at the midpoint of the first two fingers as they were when
				// the pinch began.
				_mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				_mode = ZOOM;
				setPagingEnable(false);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			_mode = NONE;
			// Zoomed out below the fitted size snaps back and allows paging again.
			if (!isZoomed())
				resetScale();
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging only pans a zoomed image; at fitted size the movement is left to the pager.
			if (_mode == DRAG && isZoomed()) {
				_matrix.set(_savedMatrix);
				_matrix.postTranslate(event.getX() - _start.x, event.getY() - _start.y);
			} else if (_mode == ZOOM && event.getPointerCount() > 1) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					_matrix.set(_savedMatrix);
					_savedMatrix.getValues(_matrixValues);
					float scale = newDist / _oldDist;
					// The target zoom is clamped to MAX_ZOOM times the default. With a default of
					// 0.5, a saved scale of 1.5 and a pinch ratio of 2, the target of 3 exceeds 2,
					// so scale becomes 2 / 1.5 ≈ 1.33 and the result is exactly 2.0.
					float targetZoom = _matrixValues[Matrix.MSCALE_X] * scale;
					if (targetZoom > _defaultZoom * MAX_ZOOM)
						scale = _defaultZoom * MAX_ZOOM / _matrixValues[Matrix.MSCALE_X];
					_matrix.postScale(scale, scale, _mid.x, _mid.y);
				}
			}
			break;
		}
		// The matrix is applied after every event, including events that changed nothing.
		_imageView.setImageMatrix(_matrix);
		return true;
	}

	/**
	 * Euclidean distance between pointers 0 and 1; both callers run it only when at least two
	 * pointers are down.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
