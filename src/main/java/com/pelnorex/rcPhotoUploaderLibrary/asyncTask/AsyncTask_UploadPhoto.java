/*
 * Uploads one image to the server in the background and reports the image ID it gets back.
 * doInBackground sends the token, reference type and code, both names, the image URI and its
 * stream through ConnectHelper_UploadPhoto_HTTPS, up to three times. onPostExecute passes the
 * outcome, with _postImageID, to UploadPhotoAsyncTaskDone.
 */
package com.pelnorex.rcPhotoUploaderLibrary.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.pelnorex.rcPhotoUploaderLibrary.connectHelper.ConnectHelper_UploadPhoto_HTTPS;
import com.pelnorex.rcPhotoUploaderLibrary.main.PhotoUploaderController;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AsyncTask_UploadPhoto extends AsyncTask<String, String, String>
{
	private Context _context;
	private String _token;
	private String _imageURI;
	private InputStream _imageInputStream;
	private String _refCode;
	private String _refType;
	private String _name;
	private String _cname;
	private String _postImageID;
	
	private String _imgID = null;
	private String _resultMsg = null;
	private boolean _isResultOK = false;
	
	private PhotoUploaderController _photoUploader;
	
	public AsyncTask_UploadPhoto(PhotoUploaderController photoUploader, Context context, String token, String imageURI, InputStream imageInputStream, String refCode, String refType, String name, String cname, String postImageID) 
	{
		_context = context;
		_token = token;
		_imageURI = imageURI;
		_imageInputStream = imageInputStream;
		_refCode = refCode;
		_refType = refType;
		_name = name;
		_cname = cname;
		_postImageID = postImageID;
		
		_photoUploader = photoUploader;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params)
	{
		// The stream is marked at its start and reset before each attempt, so a retry sends the
		// whole image again.
		if (_imageInputStream != null) {
			// A stream that cannot mark is wrapped in a BufferedInputStream, which supports mark
			// and reset by keeping the bytes it has read.
			if (!_imageInputStream.markSupported())
				_imageInputStream = new BufferedInputStream(_imageInputStream);
			// A read limit of Integer.MAX_VALUE keeps the mark valid however many bytes an attempt
			// reads.
			_imageInputStream.mark(Integer.MAX_VALUE);
		}
		for(int i = 0; i < 3; i++)
		{
			try {
				if (_imageInputStream != null)
					_imageInputStream.reset();
			} catch (IOException e) {
			}
			_resultMsg = ConnectHelper_UploadPhoto_HTTPS.uploadImage(_token, _refType, _refCode, _name, _cname, _imageURI, _imageInputStream);
			// Failure shows only as a null or empty reply, which waits one second before the next
			// attempt.
			if (_resultMsg != null && !_resultMsg.equals(""))
			{
				_isResultOK = true;
				break;
			}
			else
			{
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
				}
			}
			
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		
		// Unlike the other tasks, the reply is not split into a status and a message: the whole
		// non-empty reply is taken as the image ID.
		if (_resultMsg != null && !_resultMsg.equals(""))
		{
			_isResultOK = true;
			_imgID = _resultMsg;
		}
		_photoUploader.UploadPhotoAsyncTaskDone(_isResultOK, _postImageID, _imgID);
	}
	
}
