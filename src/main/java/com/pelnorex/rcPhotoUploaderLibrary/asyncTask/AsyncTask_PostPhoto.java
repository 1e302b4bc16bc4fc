/*
 * Links an uploaded image to a post in the background. doInBackground calls
 * ConnectHelper_PostPhoto.PostImage with the post and image IDs up to three times. onPostExecute
 * splits the reply into a status and a message and reports both, with _postImageID, through
 * PostPhotoAsyncTaskDone.
 */
package com.pelnorex.rcPhotoUploaderLibrary.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.pelnorex.rcPhotoUploaderLibrary.PhotoUploaderEnum;
import com.pelnorex.rcPhotoUploaderLibrary.connectHelper.ConnectHelper_PostPhoto;
import com.pelnorex.rcPhotoUploaderLibrary.main.PhotoUploaderController;

import java.io.IOException;

public class AsyncTask_PostPhoto extends AsyncTask<String, String, String>
{
	private Context _context;
	private String _token;
	private String _postID;
	private String _imageID;
	private String _postImageID;
	
	private String _resultMsg = null;
	private boolean _isResultOK = false;
	
	private PhotoUploaderController _photoUploader;
	
	public AsyncTask_PostPhoto(PhotoUploaderController photoUploader, Context context, String token, String postID, String imageID, String postImageID) 
	{
		_context = context;
		_token = token;
		_postID = postID;
		_imageID = imageID;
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
		for(int i = 0; i < 3; i++)
		{
			try 
			{
				_resultMsg = ConnectHelper_PostPhoto.PostImage(_token, _postID, _imageID);
				
				// Only a null reply triggers a retry. An empty string ends the loop with failure,
				// unlike the other tasks, which retry on empty replies.
				if (_resultMsg != null)
				{
					_isResultOK = !_resultMsg.equals("");
					break;
				}
				else
				{
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException e) {
					}
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		
		if (_resultMsg != null && !_resultMsg.equals(""))
		{
			String[] arrStrResult = _resultMsg.split(PhotoUploaderEnum.CONNECT_RESULT_BREAK);
			// When the reply has a second part, that part replaces _resultMsg, so the controller
			// gets the message text rather than the raw reply; otherwise the raw reply is passed
			// on.
			_isResultOK = arrStrResult[0].contains("true");
			
			// result msg
			if (arrStrResult.length > 1) _resultMsg = arrStrResult[1];
		}
		
		_photoUploader.PostPhotoAsyncTaskDone(_isResultOK, _resultMsg, _postImageID);
	}
	
}
