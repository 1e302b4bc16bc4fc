/*
 * Sends the edited details of one post to the server in the background. doInBackground calls
 * ConnectHelper_UpdatePostDetail with the token and the PostObject up to three times. It stops at
 * the first non-empty reply and waits one second after each null or empty one. onPostExecute then
 * reports the status and message through PostUploadAsyncTaskDone.
 */
package com.pelnorex.rcPhotoUploaderLibrary.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.pelnorex.rcPhotoUploaderLibrary.PhotoUploaderEnum;
import com.pelnorex.rcPhotoUploaderLibrary.connectHelper.ConnectHelper_UpdatePostDetail;
import com.pelnorex.rcPhotoUploaderLibrary.main.PhotoUploaderController;
import com.pelnorex.rcPhotoUploaderLibrary.rcObjects.PostObject;

public class AsyncTask_UploadPost extends AsyncTask<String, String, String>
{
	private Context _context;
	private String _token;
	private PostObject _post;
	
	private String _resultMsg = null;
	private boolean _isResultOK = false;
	
	private PhotoUploaderController _photoUploader;
	
	public AsyncTask_UploadPost(PhotoUploaderController photoUploader, Context context, String token, PostObject post) 
	{
		_context = context;
		_token = token;
		_post = post;
		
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
			_resultMsg = ConnectHelper_UpdatePostDetail.UpdatePostDetail(_token, _post);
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
		
		// The reply is "<status><CONNECT_RESULT_BREAK><message>"; success comes from the status.
		if (_resultMsg != null && !_resultMsg.equals(""))
		{
			String[] arrStrResult = _resultMsg.split(PhotoUploaderEnum.CONNECT_RESULT_BREAK);
			// For a reply of "true" + CONNECT_RESULT_BREAK + "Saved", the status is true and
			// "Saved" replaces _resultMsg. A reply with no separator keeps its raw text as the
			// message, and split reads the separator as a regular expression.
			_isResultOK = arrStrResult[0].contains("true");
			if (arrStrResult.length > 1) _resultMsg = arrStrResult[1];
		}
		_photoUploader.PostUploadAsyncTaskDone(_isResultOK, _resultMsg);
	}
	
}
