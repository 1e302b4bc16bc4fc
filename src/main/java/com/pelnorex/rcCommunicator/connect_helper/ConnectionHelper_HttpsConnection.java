/*
 * Sends HTTPS requests and turns the first line of each reply into a Gson-decoded object inside a
 * ResponseHolder. apiRequest drives the sequence: headers, timeouts and method are set, then
 * updateBody writes the body, which opens the connection. The status and the response text are
 * then read through getResponseString. A non-empty body map makes a POST; a null or empty one
 * makes a GET with nothing written. Failures are not thrown; they leave isProcessOk false on the
 * returned holder.
 */
package com.pelnorex.rcCommunicator.connect_helper;

import android.util.Log;

import com.google.gson.Gson;
import com.pelnorex.rcCommunicator.connect_helper.responseHolders.ResponseHolder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.HttpsURLConnection;

public class ConnectionHelper_HttpsConnection {

	private HttpsURLConnection updateHeaders(HttpsURLConnection conn,
			HashMap<String, String> headers) {
		// setRequestProperty replaces any earlier value set for the same key.
		if (headers != null && !headers.isEmpty()) {
			for (String header_key : headers.keySet()) {
				conn.setRequestProperty(header_key, headers.get(header_key));
			}
		}
		return conn;
	}

	/**
	 * Serializes the body with Gson; a write failure is logged and rethrown unchecked, so the
	 * request is not sent without its body.
	 */
	private HttpsURLConnection updateBody(HttpsURLConnection conn,
			HashMap<String, Object> body) {
		try {
			if (body != null && !body.isEmpty()) {
				// Output must be enabled before getOutputStream, which also connects, so headers,
				// timeouts and method have to be set before this method runs.
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				Writer writer = new BufferedWriter(new OutputStreamWriter(os,
						"UTF-8"));
				Gson gson = new Gson();
				String jsonData = gson.toJson(body);
				writer.write(jsonData);
				writer.flush();
				writer.close();
				os.close();
			}
		} catch (IOException ex) {
			Log.d("runtime", "updateBody fail : " + ex.getMessage());
			throw new RuntimeException(ex);
		}
		return conn;
	}

	private String getResponseString(HttpsURLConnection conn) {
		try {
			InputStream is;
			StringBuilder returnstring = new StringBuilder();
			// getInputStream throws for error statuses such as 404 or 500, and the error stream
			// then supplies the server's error body; if that is null too, reading fails below and
			// null is returned.
			try {
				is = conn.getInputStream();
			} catch (Exception e) {
				is = conn.getErrorStream();
			}

			String encoding = conn.getContentEncoding();
			Log.d("runtime", "response header : " + encoding);
			// Inflater(true) expects raw deflate data without the zlib header.
			if ("deflate".equals(encoding)) {
				InflaterInputStream inStream = new InflaterInputStream(is,
						new Inflater(true));
				is = inStream;
			} else if ("gzip".equals(encoding)) {
				GZIPInputStream inStream = new GZIPInputStream(is);
				is = inStream;
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(is,
					"UTF-8"));
			// Only the first line of the response is read
			String line = in.readLine();
			// If the reply is empty, readLine returns null and the appended text is the four
			// characters "null", which Gson decodes to null data.
			returnstring.append(line);
			is.close();

			return returnstring.toString();

		} catch (IOException ex) {
			Log.d("runtime", "getResponseString fail : " + ex.getMessage());
		} catch (Exception ex) {
			Log.d("runtime", "getResponseString fail : " + ex.getMessage());
		}

		// Reached only after a logged failure; apiRequest then passes null to Gson, which yields
		// null data.
		return null;
	}

	public <T> ResponseHolder<T> apiRequest(String url,
			HashMap<String, String> headers, HashMap<String, Object> body,
			Class<T> returnT) {

		ResponseHolder<T> holder = new ResponseHolder<T>();
		Gson gson = new Gson();
		try {
			HttpsURLConnection conn = (HttpsURLConnection) new URL(url)
					.openConnection();
			if (headers != null) {
				conn = updateHeaders(conn, headers);
			}
			// The connect step is bounded at ten seconds, each read at the 90 seconds an attendance
			// post may run.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(90 * 1000);
			conn.setDoInput(true);

			if (body != null && !body.isEmpty()) {
				conn.setRequestMethod("POST");
			} else {
				conn.setRequestMethod("GET");
			}

			// Called for GET too; with a null or empty body it writes nothing.
			conn = updateBody(conn, body);

			conn.connect();

			// getResponseCode does not throw for error statuses, so 4xx and 5xx codes are recorded
			// and their error body is still parsed.
			holder.responseCode = conn.getResponseCode();
			Log.d("runtime", holder.responseCode + " " + url);
			Log.d("runtime", "asd : " + conn.getResponseMessage());
			String json = getResponseString(conn);
			Log.d("runtime-j", "Json :  : " + json);
			holder.data = gson.fromJson(json, returnT);
			// isProcessOk only means the exchange and parsing finished; a 500 reply with a
			// parseable body still sets it true, so callers check responseCode as well.
			holder.isProcessOk = true;

		} catch (ClassCastException ex) {
			Log.d("runtime-j", "apiRequest  ClassCastException:  : "
					+ ex.getMessage());
			holder.isProcessOk = false;
		} catch (Exception ex) {
			Log.d("runtime-j",
					"apiRequest Exception:  : " + ex.getMessage());
			holder.isProcessOk = false;
		}

		return holder;
	}
}
