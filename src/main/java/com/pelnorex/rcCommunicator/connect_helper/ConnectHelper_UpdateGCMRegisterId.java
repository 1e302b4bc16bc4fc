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
	
	private static boolean receiveXML(URLConnection conn) {
		
		InputStream in = null;
		try {
			in = conn.getInputStream();
			StringBuffer txt = new StringBuffer();
			XmlPullParser pulparser = XmlPullParserFactory.newInstance()
					.newPullParser();
			pulparser.setInput(in, "utf-8");
			int last_type_id = pulparser.next();
			while (last_type_id != XmlPullParser.END_DOCUMENT) {
				switch (last_type_id) {
				case XmlPullParser.START_TAG:
					pulparser.getName();

					break;
				case XmlPullParser.END_TAG:
					pulparser.getName();

					break;
				case XmlPullParser.TEXT:
					txt.append(pulparser.getText());

					break;
				}
				last_type_id = pulparser.next();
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
		String result = String.format("un=%s&tk=%s", user_id,
				_device_registration_id);
		result = encode(result);
		String regEndpoint = "http://apps.msgsvc.example:1800/rccRest/updateToken";
		String url = String.format(regEndpoint + "?data=%s", result);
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
