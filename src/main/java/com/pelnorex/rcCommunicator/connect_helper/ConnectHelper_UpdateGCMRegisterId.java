/*
 * Reports a push registration token for a user to the message service: the pair is encrypted into
 * one data parameter, and the XML reply is read as a boolean. The method returns "true" or "false"
 * as a string, or the request URL itself when building or opening the connection throws.
 */
package com.pelnorex.rcCommunicator.connect_helper;

import android.util.Log;

import com.pelnorex.rcCommunicator.encryption.Encryption;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConnectHelper_UpdateGCMRegisterId {

	private static int _httpConnectTimeOut =  10000;
	private static int _httpReadTimeOut = 10000;
	
	/**
	 * Concatenates every text node in the reply, trims the result and parses it as a boolean, so
	 * <boolean>true</boolean> gives true. Any other text, or any parse or I/O failure, gives
	 * false. The finally block closes the stream whether or not parsing succeeds.
	 */
	private static boolean receiveXML(URLConnection conn) {
		
		InputStream in = null;
		try {
			in = conn.getInputStream();
			StringBuffer txt = new StringBuffer();
			XmlPullParser parser = XmlPullParserFactory.newInstance()
					.newPullParser();
			parser.setInput(in, "utf-8");
			int eventType = parser.next();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					parser.getName();

					break;
				case XmlPullParser.END_TAG:
					parser.getName();

					break;
				case XmlPullParser.TEXT:
					txt.append(parser.getText());

					break;
				}
				eventType = parser.next();
			}
			return Boolean.parseBoolean(txt.toString().trim());

		} catch (Exception e) {

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return false;
	}
	
	public static String updateGCMRegisterId(String user_id,
			String _device_registration_id) {
		String data = String.format("un=%s&tk=%s", user_id,
				_device_registration_id);
		// The user id and token are encrypted together as one string before being placed in the
		// URL.
		data = encode(data);
		String regEndpoint = "http://apps.msgsvc.example:1800/rccRest/updateToken";
		String url = String.format(regEndpoint + "?data=%s", data);
		Log.d("gcm", "report gcm token" + url);
		try {
			URLConnection conn = new URL(url).openConnection();
			conn.setConnectTimeout(_httpConnectTimeOut);
			conn.setReadTimeout(_httpReadTimeOut);
			boolean success = receiveXML(conn);
			return String.valueOf(success);
		} catch (Exception e) {
			return url;
		}
	}
	private static String encode(String data) {
		String encoded = Encryption.encrypt(data);
		return encoded;
	}
}
