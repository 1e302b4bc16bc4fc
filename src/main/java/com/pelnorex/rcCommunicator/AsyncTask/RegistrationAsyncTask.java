/*
 * Sends a registration request and broadcasts its numeric result. doInBackground picks the public
 * or staff register endpoint and issues a GET with the supplied data as the query value. The body
 * of an HTTP 200 response is parsed as an integer into _result. onPostExecute sends a
 * DO_REGISTRATION broadcast with that code under the RegistrationResultCode key.
 */
package com.pelnorex.rcCommunicator.AsyncTask;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelnorex.rcCommunicator.AsyncTask.base.RcOldAsyncTask;
import com.pelnorex.rcCommunicator.connect_helper.ConnectHelper_Login;
import com.pelnorex.rcCommunicator.enums.IntentExtraEnum;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;

import java.net.HttpURLConnection;
import java.net.URL;

public class RegistrationAsyncTask extends RcOldAsyncTask {

	private static final RccBroadcastReceiver.BroadCastType BROADCAST_TYPE = RccBroadcastReceiver.BroadCastType.DO_REGISTRATION;

	private Context _context;
	private URL _url;

	/**
	 * Stays -1 when the request fails, the status is not 200 or the body is not a number;
	 * receivers see -1 in all those cases.
	 */
	private int _result = -1;
	private String _urlData;
	private boolean _isPublicUser;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	public RegistrationAsyncTask(Context context, String urlData, boolean isPublicUser) {

		_urlData = urlData;
		_isPublicUser = isPublicUser;
		_context = context;
	}

	@Override
	protected String doInBackground(Object... params) {
		HttpURLConnection httpURLConnection = null;
		try {
			if (_isPublicUser) {

				// urlData is inserted into the query unchanged by String.format.
				_url = new URL(String.format("http://apps.chatserver.example:1800/rccRest/register?data=%s", _urlData));
			}

			else {

				_url = new URL(String.format("http://apps.chatserver.example:1800/rccRest/registerstaff?data=%s", _urlData));
			}

			Log.d("runtime", "RegistrationAsyncTask : " + _url);

			httpURLConnection = (HttpURLConnection) _url.openConnection();

			httpURLConnection.setRequestMethod("GET");
			// Only connecting is limited to 5000 ms; reading the response uses the connection
			// default.
			httpURLConnection.setConnectTimeout(5000);

			httpURLConnection.connect();

			int responseCode = httpURLConnection.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {

				// The body is trimmed before parsing, so " 1\n" gives 1; a non-numeric body
				// throws, is caught and leaves -1.
				_result = Integer.valueOf(ConnectHelper_Login.receiveSingleXML(httpURLConnection).trim());
			}

		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			// Disconnect runs on success and failure alike.
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		Intent intent = new Intent();
		intent.setAction(BROADCAST_TYPE.getAction());
		intent.putExtra(IntentExtraEnum.RegistrationResultCode.name(), _result);
		_context.sendBroadcast(intent);
	}

}
