/*
 * Sends one HTTP DELETE with JSON headers plus an API key and token, and reports whether the
 * server answered 200. The constructor builds the client and the request; delete runs it and
 * records start and end times. It sets status to 1 for a non-200 reply or to 3 for a network
 * error, and leaves it unchanged on success. Getters expose the status and timings afterwards.
 */
package com.pelnorex.rcCommunicator.connect_helper;

import android.content.Context;
import android.util.Log;

import com.pelnorex.rcCommunicator.Feeds;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpDeleteClient {

	private static final String pattern = "yyyy-MM-dd HH:mm:ss:SSS";
	private static final String TAG = "HttpDeleteClient";

	private String apiURL = "";
	private HttpClient httpClient = null;
	private HttpDelete method = null;
	private long startTime = 0L;
	private long endTime = 0L;
	private int status = 0; // 1 - 链接失败。 3- 访问异常 0 - 正常

	public HttpDeleteClient(String url) {
		if (url != null) {
			apiURL = url;
		}

		if (apiURL != null) {
			// 创建HttpDelete对象
			httpClient = new DefaultHttpClient();
			method = new HttpDelete(apiURL);
		}
	}

	public boolean delete(String appkey, String accessTicket, Context context) {
		if (method != null) {
			try {
				// 添加http头信息
				method.addHeader("Content-Type", "application/json");
				method.addHeader("Accept", "application/json");
				method.addHeader(Feeds.API_KEY_PARAMETER, appkey);
				method.addHeader(Feeds.API_TOKEN_PARAMETER, accessTicket); // 请求的身份认证信息

				startTime = System.currentTimeMillis();
				HttpResponse response = httpClient.execute(method);
				// The connection manager is shut down as soon as a response arrives, and the
				// client is not recreated for later calls on this instance.
				httpClient.getConnectionManager().shutdown();
				endTime = System.currentTimeMillis();
				int statusCode = response.getStatusLine().getStatusCode();
				Log.d(TAG, TAG + "statusCode:" + statusCode);
				Log.d(TAG, TAG + "调用API 花费时间(单位：毫秒)："+ (endTime - startTime));

				// Any status other than 200, including 204 No Content, counts as failure: status
				// becomes 1 and false is returned.
				if (statusCode != HttpStatus.SC_OK) {
					Log.e(TAG, TAG + "Method failed:" + response.getStatusLine());
					status = 1;
				} else {
					return true;
				}
			} catch (IOException e) {
				// 网络错误
				Log.e(TAG, TAG + "exception occurred!\n" + e);
				httpClient.getConnectionManager().shutdown();
				status = 3;
			} finally {
				Log.d(TAG, TAG + status);
			}
		}

		return false;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

}
