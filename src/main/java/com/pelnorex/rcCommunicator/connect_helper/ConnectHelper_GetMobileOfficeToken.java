/*
 * Fetches an app token for a user id and password from the messaging REST service.
 * getMobileOfficeToken encrypts both values into the data parameter and sets 10-second connect and
 * read timeouts. It returns what receiveXML extracts: the first meaningful text of the XML reply,
 * or null when there is none or any step throws.
 */
package com.pelnorex.rcCommunicator.connect_helper;

import com.pelnorex.rcCommunicator.encryption.Encryption;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConnectHelper_GetMobileOfficeToken {

	private static int _httpConnectTimeOut; 
	private static int _httpReadTimeOut; 

	static{
		_httpConnectTimeOut=10000;
		_httpReadTimeOut=10000;
	}
	
	private static String receiveXML(URLConnection conn){
	
		InputStream stream = null;

		
		// Android has an embedded XMLPullParser
		try {
			stream = conn.getInputStream();

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(stream, "utf-8");

			int eventType = parser.next();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.TEXT) {
					String str = parser.getText();
					
					// A text counts when it is non-empty after every "/n" sequence is removed and
					// the result is trimmed. The untrimmed text is what gets returned, so
					// surrounding whitespace stays in the token.
					if(str!=null &&str.replaceAll("/n", "").trim().length()>0 ){
						return str; 
					}
					
				}
				// Advances parser to the next event.
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception ce) {
				}
			}
		}
		
		return null;
	}
	
	public static String getMobileOfficeToken(String userId,String password){
    	String url = String.format("http://apps.messaging.example:1800/rccRest/getAppToken?data=%s",
    			encode(String.format("id=%s&pw=%s", userId,password)));

    	try {
			URL connectURL = new URL(url);
			URLConnection conn = connectURL.openConnection();

			conn.setConnectTimeout(_httpConnectTimeOut);
			conn.setReadTimeout(_httpReadTimeOut);	
			
			return receiveXML(conn);
			
		} catch (Exception en) {
			en.printStackTrace();
		}
		// Reached only when an exception was thrown before receiveXML returned. Errors are
		// printed, not rethrown.
		return null;
	}
	
	
	private static String encode(String str)
	{	
		return Encryption.encrypt(str);
	}
	
}
