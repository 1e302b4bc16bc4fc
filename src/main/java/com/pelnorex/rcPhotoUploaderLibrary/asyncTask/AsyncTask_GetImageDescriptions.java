/*
 * Loads the list of image categories in the background and stores it on PhotoUploaderController.
 * Each of up to three attempts asks ConnectHelper_GetImageDescriptions to fill the same list
 * created in onPreExecute. The first attempt that succeeds with a non-empty list passes it to
 * setImageDescriptions from the worker thread. onPostExecute then reports only the success flag
 * through GetImageDescAsyncTaskDone.
 */
package com.pelnorex.rcPhotoUploaderLibrary.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.pelnorex.rcPhotoUploaderLibrary.connectHelper.ConnectHelper_GetImageDescriptions;
import com.pelnorex.rcPhotoUploaderLibrary.main.PhotoUploaderController;
import com.pelnorex.rcPhotoUploaderLibrary.rcObjects.ImageCategoryObject;

import java.io.IOException;
import java.util.ArrayList;

public class AsyncTask_GetImageDescriptions extends AsyncTask<String, String, String>
{
	private Context _context;
	private String _token;
	private ArrayList<ImageCategoryObject> _imageDescriptions;
	private boolean _isResultOK = false;

	private PhotoUploaderController _photoUploader;
	
	public AsyncTask_GetImageDescriptions(PhotoUploaderController photoUploader, Context context, String token) 
	{
		_context = context;
		_token = token;
		_photoUploader = photoUploader;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		
		// This runs on the UI thread before doInBackground starts, so the list exists before the
		// helper is asked to fill it.
		_imageDescriptions = new ArrayList<ImageCategoryObject>();
	}

	@Override
	protected String doInBackground(String... params)
	{
		for(int i = 0; i < 3; i++)
		{
			ConnectHelper_GetImageDescriptions connectHelp = new ConnectHelper_GetImageDescriptions();
			
			try 
			{
				_isResultOK = connectHelp.GetImageDescriptions(_token, _imageDescriptions);
				
				if (_isResultOK && _imageDescriptions != null && _imageDescriptions.size() > 0)
				{
					_photoUploader.setImageDescriptions(_imageDescriptions);
					break;
				}
				else
				{
					// A call the helper reports as successful still counts as a failure here if it
					// leaves the list empty, and it is retried after a one-second pause.
					_isResultOK = false;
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
		
		_photoUploader.GetImageDescAsyncTaskDone(_isResultOK);
	}
	
}
