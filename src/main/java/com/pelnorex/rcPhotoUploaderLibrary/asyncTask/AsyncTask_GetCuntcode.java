/*
 * Fetches the cuntcode for one post in the background and hands it to PhotoUploaderController.
 * doInBackground calls ConnectHelper_GetCuntcode up to three times and keeps the raw reply in
 * _resultMsg. onPostExecute runs back on the UI thread, splits that reply into a status and the
 * cuntcode, and reports both with the post ID through GetCunitcodeAsyncTaskDone.
 */
package com.pelnorex.rcPhotoUploaderLibrary.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.pelnorex.rcPhotoUploaderLibrary.PhotoUploaderEnum;
import com.pelnorex.rcPhotoUploaderLibrary.connectHelper.ConnectHelper_GetCuntcode;
import com.pelnorex.rcPhotoUploaderLibrary.main.PhotoUploaderController;

import java.io.IOException;

public class AsyncTask_GetCuntcode extends AsyncTask<String, String, String>
{
	private Context _context;
	private String _token;
	private String _postID;
	
	private String _cuntcode = null;
	private String _resultMsg = null;
	private boolean _isResultOK = false;
	
	private PhotoUploaderController _photoUploader;
	
	public AsyncTask_GetCuntcode(PhotoUploaderController photoUploader, Context context, String token, String postID) 
	{
		_context = context;
		_token = token;
		_postID = postID;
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
		// There are up to three attempts. A null or empty reply waits one second before the next
		// attempt, while an IOException is logged and the next attempt starts at once.
		for(int i = 0; i < 3; i++)
		{
			try 
			{
				_resultMsg = ConnectHelper_GetCuntcode.GetCuntcode(_token, _postID);
				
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
			// The status part alone decides the outcome, so a non-empty reply whose first part
			// lacks "true" reports failure even though doInBackground marked it OK.
			_isResultOK = arrStrResult[0].contains("true");
			
			// cuntcode
			if (arrStrResult.length > 1) _cuntcode = arrStrResult[1];
			
		}
		
		_photoUploader.GetCunitcodeAsyncTaskDone(_isResultOK, _postID, _cuntcode);
	}
	
}
