/*
 * Fetches a token for a user by calling a service endpoint and reading its XML reply with a pull
 * parser. getPhotoUploaderToken passes an "id=...&pw=..." string through Encryption and puts the
 * result in the query, then sets ten-second connect and read limits. receiveXML walks the parse
 * events and returns the first text node that is not blank. Null comes back when the reply has no
 * such text or when any exception is thrown along the way.
 */
package com.pelnorex.rcCommunicator.connect_helper;

import com.pelnorex.rcCommunicator.encryption.Encryption;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConnectHelper_GetPhotoUploaderToken {
	/**
	 * Both limits are in milliseconds: 10 * 1000 = 10 seconds.
	 */
	private static int _httpConnectTimeOut = 10 * 1000;
	private static int _httpReadTimeOut = 10 * 1000; 
	
	private static String receiveXML(URLConnection urlConnection) {
		try (InputStream input = urlConnection.getInputStream()) {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); 
			XmlPullParser xpp = factory.newPullParser(); 
			xpp.setInput(input, "utf-8"); 
			int eventType = xpp.next(); 
			
			while (eventType != XmlPullParser.END_DOCUMENT) { 
				if(eventType == XmlPullParser.START_DOCUMENT) { 

				}
				else if(eventType == XmlPullParser.START_TAG) { 
					String name = xpp.getName();
				}
				else if(eventType == XmlPullParser.TEXT) { 
					String data = xpp.getText();
					// The first non-blank text node is the token
					if(data != null && data.replaceAll("/n", "").trim().length() > 0)		
						return data;
				}
				else if(eventType == XmlPullParser.END_TAG) { 
					String name = xpp.getName(); 
				}	
				eventType = xpp.next(); 
			} 
		} catch (Exception e) {
			// Any parse or I/O error is printed and falls through to the null return. By then the
			// try-with-resources has already closed the stream.
			e.printStackTrace();
		}
		return null; 
	}

	public static String getPhotoUploaderToken(String userId, String password) {
		String ret = null;
		
		String strGetPhotoUploaderToken = 
				String.format("http://apps.messaging-backend.example:1800/rccRest/getPhoneServiceToken?data=%s", 
						encode(String.format("id=%s&pw=%s", userId, password)));

		try {
			URL url = new URL(strGetPhotoUploaderToken);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(_httpConnectTimeOut);
			conn.setReadTimeout(_httpReadTimeOut);
			ret = receiveXML(conn);
			
			// ret can be null even after a completed request, when the reply holds no non-blank
			// text.
			return ret;
		}
		catch (Exception e) {
			
		}
		return ret;
	}
	
	private static String encode(String urlStr) {
		return Encryption.encrypt(urlStr); 
	}
}
