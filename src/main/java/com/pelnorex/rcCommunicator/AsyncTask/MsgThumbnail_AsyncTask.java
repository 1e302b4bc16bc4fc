/*
 * Produces a thumbnail for a chat image message in the background and draws it into the message's
 * image view. doInBackground maps the image URL to a file in the thumbnail folder. It then reuses
 * an existing non-empty file, scales and rotates a photo found on the device, or downloads the
 * server's thumbnail with retries. The outcome is kept in _isResultOK and the file location in
 * _local_thumbnail_image_path. onPostExecute reads both on the UI thread and paints only when the
 * view's tag still equals the message ID.
 */
package com.pelnorex.rcCommunicator.AsyncTask;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelnorex.rcCommunicator.AsyncTask.base.RcOldAsyncTask;
import com.pelnorex.rcCommunicator.Feeds;
import com.pelnorex.rcCommunicator.Helper.BitmapHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class MsgThumbnail_AsyncTask extends RcOldAsyncTask {

	/**
	 * Number of download attempts for a server thumbnail; each failure is followed by a
	 * SECOND_TO_WAIT pause.
	 */
	private static final int NUM_TO_TRY_TO_SEND = 3;
	/** In seconds */
	private static final int SECOND_TO_WAIT = 1;
	public static final String MSG_IMAGE_SERVER_THUMBNAIL_PATH = "http://apps.chatserver.example:1800/fileservice/thumbnails//";
	/**
	 * Folder for thumbnail files; the constructor creates it so later writes do not fail on a
	 * missing directory.
	 */
	public static final String MSG_IMAGE_THUMBNAIL_PATH = Feeds.MSG_IMAGE_THUMBNAIL_PATH;

	private String _msgID;
	private String _local_thumbnail_image_path;
	private String _imageURL;
	private ImageView _imageView;
	private RelativeLayout _imagePanel;
	/**
	 * Set by doInBackground and read by onPostExecute; stays false when no usable file ends up on
	 * disk.
	 */
	private boolean _isResultOK = false;
	private Context _context;
	private Bitmap tBitmap;

	public MsgThumbnail_AsyncTask(Context context, ContentResolver contentResolver, String imageURL, String msgID, ImageView image, RelativeLayout imagePanel) {
		_context = context;
		_imageURL = imageURL;
		_msgID = msgID;
		_imageView = image;
		_imagePanel = imagePanel;

		/**
		 * To check if the folder not exist, create it
		 */
		File dirs = new File(MSG_IMAGE_THUMBNAIL_PATH);
		// mkdirs also creates missing parent folders; its result is not checked, so a failure only
		// shows up later as a failed write.
		if (!dirs.exists()) {
			dirs.mkdirs();
		}
	}

	@Override
	protected String doInBackground(Object... params) {

		/**
		 * Here, cannot assume that all message image are in local storage.!!!!
		 */
		Boolean isLocalPhoto = checkIslocalPhoto(_imageURL);

		// get the name of the photo. and get its jpeg file path on the thumbnail folder
		_local_thumbnail_image_path = getThumbnailImagePath(_imageURL);

		// check and make sure have the thumbnail file on the internal storage
		if (checkHaveThumbnailFile(_local_thumbnail_image_path)) {
			// An existing non-empty thumbnail is reused, so no decoding or network access happens.
			_isResultOK = true;
		} else {
			// checkIslocalPhoto is true unless the URL holds both server markers, so a plain file
			// path takes the decode branch.
			if (isLocalPhoto) {
				// Get photo
				File captureFile = new File(_imageURL);

				if (captureFile.exists()) {

					// convert to bitmap
					// and rotate bitmap
					tBitmap = BitmapHelper.decodeImageFileWithReqSize(captureFile, 150);
					tBitmap = BitmapHelper.rotateBitmap(captureFile.getAbsolutePath(), tBitmap, true);

					if (tBitmap != null) {
						File tempFile = new File(_local_thumbnail_image_path);
						FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(tempFile);
							// Writes JPEG at quality 100; errors are only printed, and the
							// re-check below decides the result.
							tBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							fos.flush();
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Checks the file again, so a zero-length file left by a failed write is
						// deleted and counted as failure.
						if (checkHaveThumbnailFile(_local_thumbnail_image_path)) {
							_isResultOK = true;
						}
					}
				}
			} else {
				// download thumbnail image from the server
				String _imageThumbnailURL = getServerThumbnailImageURL(_imageURL);

				int numberOfRepetitions = 0;

				// Example: the first two downloads fail and the third succeeds, so the loop ends
				// with _isResultOK true after two one-second sleeps; three failures leave it
				// false.
				while (numberOfRepetitions < NUM_TO_TRY_TO_SEND && _isResultOK == false) {

					_isResultOK = getImageFromURL(_imageThumbnailURL);

					if (_isResultOK == false) {
						numberOfRepetitions++;

						try {
							Thread.sleep(SECOND_TO_WAIT * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		try {
			if (_isResultOK) {
				if (_imageView != null) {
					_imageView.setVisibility(View.VISIBLE);

					// The tag must still equal this message's ID; a view whose tag now names
					// another message is left untouched.
					if (_imageView.getTag() != null && _imageView.getTag().equals(_msgID)) {
						tBitmap = BitmapHelper.decodeImageFileWithReqSize(new File(_local_thumbnail_image_path), 150);
						if (tBitmap != null) {
							// The view's current background, at its measured size, becomes the
							// frame that getSpecificShapeBitmap combines with the decoded
							// thumbnail.
							Bitmap frame = BitmapHelper.convertToBitmap(_imageView.getBackground(), _imageView.getMeasuredWidth(), _imageView.getMeasuredHeight());
							_imageView.setBackgroundDrawable(new BitmapDrawable(_context.getResources(), BitmapHelper.getSpecificShapeBitmap(_context, _imageView, tBitmap, frame, true)));
						}
					}
				}
			}
		} catch (Exception e) {
			Log.d("runtime", "aab");
		}
	}

	/**
	 * Downloads the image at the URL into the local thumbnail file
	 * 
	 */
	private boolean getImageFromURL(String url) {

		// Returns true without downloading when the target file already exists; after a failure
		// the catch deletes the file, so the next retry downloads again.
		try {

			URL imageURL = new URL(url);
			File imageFile = new File(_local_thumbnail_image_path);

			if (!imageFile.exists()) {

				// Creates the empty file first; if the transfer throws, the catch deletes it so a
				// partial file is not taken for a thumbnail later.
				imageFile.createNewFile();

				final URLConnection conn = imageURL.openConnection();
				// Only connecting is limited to 5000 ms; reads use the connection's default
				// timeout.
				conn.setConnectTimeout(5000);
				final InputStream is = conn.getInputStream();
				FileOutputStream fileOutputStream = null;
				try {
					final BufferedInputStream bufferedInputStream = new BufferedInputStream(is);
					final byte[] bytes = new byte[1024];

					fileOutputStream = new FileOutputStream(imageFile);
					int counter;
					// Copies in 1024-byte chunks until read returns -1 at end of stream.
					while ((counter = bufferedInputStream.read(bytes)) != -1) {
						fileOutputStream.write(bytes, 0, counter);
					}
				} finally {
					// The nested finally closes the input stream even if closing the file stream
					// throws.
					try {
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
					} finally {
						is.close();
					}
				}
			}

			return true;
		} catch (Exception e) {
			Log.d("Connect", "getImageFromURL " + e.getMessage());
			File imageFile = new File(_local_thumbnail_image_path);

			if (imageFile.exists()) {
				imageFile.delete();
			}
		}

		return false;
	}

	private boolean checkIslocalPhoto(String imageURL) {
		// Returns false only when the URL contains both "ImageStore/" and the server host prefix;
		// any other string counts as local.
		return !imageURL.contains("ImageStore/") || !imageURL.contains("http://apps.chatserver.example");
	}

	private boolean checkHaveThumbnailFile(String _local_thumbnail_image_path) {
		File file = new File(_local_thumbnail_image_path);

		try {
			if (file.exists()) {
				// A zero-length file is deleted and reported as missing, so a later pass can
				// regenerate it.
				if (file.length() > 0) {
					return true;
				} else {
					file.delete();
				}
			}
		} catch (Exception e) {
			Log.d("FILE", "Thumbnail error: " + e.getMessage());
		}

		return false;
	}

	private String getThumbnailImagePath(String imageURL) {
		String[] url = imageURL.split("/");

		// Uses the last path segment as the file name, e.g. ".../photos/abc.jpg" gives the
		// thumbnail folder plus "abc.jpg"; a string made only of slashes splits to an empty array
		// and falls back to "tmpImage.jpg".
		return url.length != 0 ? MSG_IMAGE_THUMBNAIL_PATH + url[url.length - 1] : MSG_IMAGE_THUMBNAIL_PATH + "tmpImage.jpg";
	}

	private String getServerThumbnailImageURL(String imageURL) {
		String[] url = imageURL.split("/");

		// Applies the same last-segment rule to the server thumbnail base; an empty split yields
		// an empty string, which new URL rejects, so every download attempt fails.
		return url.length != 0 ? MSG_IMAGE_SERVER_THUMBNAIL_PATH + url[url.length - 1] : "";
	}
}
