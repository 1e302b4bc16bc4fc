package com.pelnorex.rcCommunicator.connect_helper;

import android.content.Context;
import android.util.Log;

import com.pelnorex.rcCommunicator.Feeds;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * One instance serves one PUT request (rename, move or change right of an RcCloud file).
 */
public class HttpPutClient {

	private static final String TAG = "HttpPutClient";

	private String apiURL = "";
	private HttpClient httpClient = null;
	private HttpPut method = null;
	private int status = 0; // 1 - 链接失败。 3- 访问异常 0 - 正常

	public HttpPutClient(String url) {
		if (url != null) {
			apiURL = url.trim();
		}
		httpClient = new DefaultHttpClient();
		method = new HttpPut(apiURL);
	}

	/**
	 * Sends the JSON body when given (a move or right change has none); only 200 counts as
	 * success.
	 */
	public boolean edit(String apiKey, String token, String json, Context context) {
		try {
			method.addHeader("Content-Type", "application/json");
			method.addHeader(Feeds.API_KEY_PARAMETER, apiKey);
			method.addHeader(Feeds.API_TOKEN_PARAMETER, token);
			if (json != null) {
				method.setEntity(new StringEntity(json, "UTF-8"));
			}
			HttpResponse response = httpClient.execute(method);
			int statusCode = response.getStatusLine().getStatusCode();
			Log.d(TAG, TAG + "statusCode:" + statusCode);
			if (statusCode != HttpStatus.SC_OK) {
				Log.e(TAG, TAG + "Method failed:" + response.getStatusLine());
				status = 1;
			} else {
				return true;
			}
		} catch (IOException e) {
			Log.e(TAG, TAG + "exception occurred!\n" + e);
			status = 3;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return false;
	}

	public int getStatus() {
		return status;
	}
}
