/*
 * Logs a staff member in and obtains a session token in the background. onPreExecute fills in the
 * device details from PhotoUploaderEnum constants. doInBackground sends them with the staff ID and
 * password to ConnectHelper_GetToken up to three times. onPostExecute splits the reply into a
 * status and the token and passes both to GetTokenAsyncTaskDone.
 */
package com.pelnorex.rcPhotoUploaderLibrary.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.pelnorex.rcPhotoUploaderLibrary.PhotoUploaderEnum;
import com.pelnorex.rcPhotoUploaderLibrary.connectHelper.ConnectHelper_GetToken;
import com.pelnorex.rcPhotoUploaderLibrary.main.PhotoUploaderController;

import java.io.IOException;

public class AsyncTask_GetToken extends AsyncTask<String, String, String>
{
	private Context _context;
	
	private String _staffID;
	private String _password;
	private String _deviceID;
	private String _manufacturer;
	private String _os;
	private String _osVersion;
	private String _model;
	private String _applicationVersion;
	private String _macaddress;
	
	private String _token;
	private String _resultMsg;
	private boolean _isResultOK = false;
	
	private PhotoUploaderController _photoUploader;
	
	public AsyncTask_GetToken(PhotoUploaderController photoUploader, Context context, String staffID, String password) 
	{
		_context = context;
		
		_staffID = staffID;
		_password = password;
		_token = null;
		
		_photoUploader = photoUploader;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		
		_manufacturer = PhotoUploaderEnum.SERVICE_MANUFACTURER;
		_os = PhotoUploaderEnum.SERVICE_OS;
		_osVersion = PhotoUploaderEnum.SERVICE_OSVERSION;
		_model = PhotoUploaderEnum.SERVICE_MODEL;
		_applicationVersion = PhotoUploaderEnum.SERVICE_APPLICATIONVERSION;
		// The MAC address and device ID are built per staff member by appending fixed suffixes to
		// the staff ID, so staff ID "S1" yields "S1" followed by SERVICE_MAC_ADDRESS.
		_macaddress = _staffID + PhotoUploaderEnum.SERVICE_MAC_ADDRESS;
		_deviceID = _staffID + PhotoUploaderEnum.SERVICE_DEVICE_ID;
	}

	@Override
	protected String doInBackground(String... params)
	{
		for(int i = 0; i < 3; i++)
		{
			try {
				_resultMsg = ConnectHelper_GetToken.GetToken(_staffID, _password, _deviceID, _manufacturer, _os, _osVersion, _model, _applicationVersion, _macaddress);
				
				// A null or empty reply waits one second and retries, while an IOException is
				// logged and retried without the wait.
				if (_resultMsg == null || _resultMsg.equals("")) 
				{
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException e) {
					}
				}
				else 
				{
					_isResultOK = true;
					break;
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
		
		if (_resultMsg != null && !"".equals(_resultMsg))
		{
			String[] arrStrResult = _resultMsg.split(PhotoUploaderEnum.CONNECT_RESULT_BREAK);
			// doInBackground takes any non-empty reply as success, but here the status part alone
			// decides. The token stays null when the reply has no second part.
			_isResultOK = arrStrResult[0].contains("true");
			
			// token
			if (arrStrResult.length > 1) _token = arrStrResult[1];
		}
		
		_photoUploader.GetTokenAsyncTaskDone(_isResultOK, _token);
	}
	
}
