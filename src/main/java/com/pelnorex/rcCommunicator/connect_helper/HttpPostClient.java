/*
 * Sends one authenticated POST to the API URL, either a JSON string or a JSON file that is
 * streamed while a progress notification is updated. Both public methods build an entity and pass
 * it to execute, which adds the Content-Type, API key and token headers, runs the request and
 * records a status code. The connection manager is shut down in every case, so the instance cannot
 * make a second request. A 200 or 201 reply counts as success. Any other reply returns false, and
 * an IOException is recorded and then rethrown.
 */
package com.pelnorex.rcCommunicator.connect_helper;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.pelnorex.rcCommunicator.Feeds;
import com.pelnorex.rcCommunicator.Helper.RcCloud_Notification_Maker;
import com.pelnorex.rcCommunicator.enums.RcCloudActionEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * One instance serves one POST request to the RcCloud server, since the client's connection
 * manager is shut down after executing it.
 */
public class HttpPostClient {

	private static final String TAG = "HttpPostClient";

	private String apiURL = "";
	private HttpClient httpClient = null;
	private HttpPost method = null;
	private long startTime = 0L;
	private long endTime = 0L;
	/**
	 * execute sets this to 1 for a reply other than 200 or 201 and to 3 when an IOException is
	 * thrown; it stays 0 after a success.
	 */
	private int status = 0; // 1 - 链接失败。 3- 访问异常 0 - 正常

	/**
	 * A null url leaves apiURL empty; otherwise surrounding spaces are trimmed before the HttpPost
	 * is built.
	 */
	public HttpPostClient(String url) {
		if (url != null) {
			apiURL = url.trim();
		}
		httpClient = new DefaultHttpClient();
		method = new HttpPost(apiURL);
	}

	/**
	 * Posts a JSON text, such as a new folder; name is only logged.
	 */
	public boolean post(String apiKey, String token, String jsonBody, String name, Context context, int notificationId) throws IOException {
		Log.d(TAG, TAG + " post " + name);
		// A null body is sent as an empty UTF-8 string rather than failing.
		StringEntity entity = new StringEntity(jsonBody != null ? jsonBody : "", "UTF-8");
		entity.setContentType("application/json");
		return execute(apiKey, token, entity);
	}

	/**
	 * Streams the JSON body file (file name and Base64 content) to the server and shows the upload
	 * progress under notificationId.
	 */
	public boolean sendFileToServer(String apiKey, String token, File jsonBodyFile, String fileName, Context context, int notificationId) throws IOException {
		// The notification is created before the upload starts, so ProgressFileEntity can update
		// it while it writes.
		NotificationCompat.Builder builder = RcCloud_Notification_Maker.makeProgressNotification(context, fileName, notificationId, RcCloudActionEnum.UploadFile);
		boolean result = false;
		try {
			// If execute throws, result stays false, so the finally block cancels the notification
			// and the exception still reaches the caller.
			result = execute(apiKey, token, new ProgressFileEntity(jsonBodyFile, builder, context, notificationId));
		} finally {
			if (result) {
				RcCloud_Notification_Maker.progressFinished(builder, context, notificationId, null, RcCloudActionEnum.UploadFile);
			} else {
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				if (manager != null)
					manager.cancel(notificationId);
			}
		}
		return result;
	}

	private boolean execute(String apiKey, String token, HttpEntity entity) throws IOException {
		// Headers are appended to the shared method object, which is created once in the
		// constructor.
		method.addHeader("Content-Type", "application/json");
		method.addHeader(Feeds.API_KEY_PARAMETER, apiKey);
		method.addHeader(Feeds.API_TOKEN_PARAMETER, token);
		method.setEntity(entity);
		try {
			startTime = System.currentTimeMillis();
			HttpResponse response = httpClient.execute(method);
			endTime = System.currentTimeMillis();
			int statusCode = response.getStatusLine().getStatusCode();
			Log.d(TAG, TAG + "statusCode:" + statusCode);
			Log.d(TAG, TAG + "调用API 花费时间(单位：毫秒)：" + (endTime - startTime));
			// Both 200 and 201 are accepted because a create call may answer either.
			if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_CREATED) {
				Log.e(TAG, TAG + "Method failed:" + response.getStatusLine());
				status = 1;
				return false;
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, TAG + "exception occurred!\n" + e);
			status = 3;
			// The status is recorded before rethrowing, so a caller that catches the exception can
			// still read 3 from getStatus.
			throw e;
		} finally {
			// This runs on success, on failure and on exception, and it releases the client's
			// connections.
			httpClient.getConnectionManager().shutdown();
		}
	}

	public int getStatus() {
		return status;
	}

	/**
	 * A file body that updates the progress notification at most every 100 ms while it is written.
	 */
	private class ProgressFileEntity extends AbstractHttpEntity {
		private File file;
		private NotificationCompat.Builder builder;
		private Context context;
		private int notificationId;

		ProgressFileEntity(File file, NotificationCompat.Builder builder, Context context, int notificationId) {
			this.file = file;
			this.builder = builder;
			this.context = context;
			this.notificationId = notificationId;
			setContentType("application/json");
		}

		/**
		 * Returning true is valid because writeTo and getContent each open a new FileInputStream
		 * on the file.
		 */
		@Override
		public boolean isRepeatable() {
			return true;
		}

		/**
		 * The Content-Length comes from the file size, so the file must not change while it is
		 * being uploaded.
		 */
		@Override
		public long getContentLength() {
			return file.length();
		}

		@Override
		public InputStream getContent() throws IOException {
			return new FileInputStream(file);
		}

		@Override
		public boolean isStreaming() {
			return false;
		}

		@Override
		public void writeTo(OutputStream outStream) throws IOException {
			InputStream input = new FileInputStream(file);
			try {
				int total = (int) file.length();
				int sent = 0;
				int read;
				long begin = System.currentTimeMillis();
				long last = begin;
				// The file is copied in 64 KiB chunks.
				byte[] buffer = new byte[64 * 1024];
				// The loop stops when read returns -1 at the end of the file.
				while ((read = input.read(buffer)) > 0) {
					outStream.write(buffer, 0, read);
					sent += read;
					long now = System.currentTimeMillis();
					// Throttles updates to one every 100 ms or more; a file sent within the first
					// 100 ms gets no progress update.
					if (now - last > 100) {
						last = now;
						// Estimates the remaining milliseconds at the average rate so far.
						// Example: total 1,000,000, sent 250,000 after 2000 ms gives 750,000 ×
						// 2000 / 250,000 = 6000 ms. sent is above zero here because read was
						// positive.
						long remaining = (long) (total - sent) * (now - begin) / sent;
						RcCloud_Notification_Maker.updateProgress(builder, total, sent, remaining, context, notificationId, RcCloudActionEnum.UploadFile);
					}
				}
				outStream.flush();
			} finally {
				// Closing in finally releases the file even when writing to the socket fails.
				input.close();
			}
		}
	}
}
