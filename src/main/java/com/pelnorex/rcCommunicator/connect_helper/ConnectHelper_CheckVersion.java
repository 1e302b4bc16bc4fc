/*
 * Asks the messaging REST service whether an app version is acceptable for a user id and returns
 * its boolean verdict. checkVersion encrypts "ver=…&id=…", applies the class's 10-second connect
 * and read timeouts and lets receiveXML scan the XML reply for a text node equal to "true".
 * Anything else gives false, including any exception.
 */
package com.pelnorex.rcCommunicator.connect_helper;

import com.pelnorex.rcCommunicator.encryption.Encryption;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConnectHelper_CheckVersion {

	private static int _httpConnectTimeOut=10000; 
	private static int _httpReadTimeOut=10000; 

	
	
	/**
	 * Reassigns the static timeouts to their initial values; the static methods work without ever
	 * creating an instance.
	 */
	public ConnectHelper_CheckVersion(){
		_httpConnectTimeOut=10000;
		_httpReadTimeOut=10000;
	}
	
	private static boolean receiveXML(URLConnection conn){
		InputStream stream = null;
		boolean isValid=false;

		// Android has an embedded XMLPullParser
		try {
			stream = conn.getInputStream();

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(stream, "utf-8");
			
			// The method next() advances the parser to the next event
			int eventType = parser.next();
			// if parser has no more events i.e. the document end has been
			// reached
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// The match is exact and case-sensitive, with no trimming. "true" returns at once,
				// while " true" or "True" are skipped and the scan continues to the end of the
				// document.
				if (eventType == XmlPullParser.TEXT) {
					String str=parser.getText();
					
					if(str.equals("true"))
					{
						isValid=true;
						return isValid;
					}
				}
				// Advances parser to the next event.
				eventType = parser.next();
			}
		} catch (Exception e) {
		} finally {
			if (stream != null) try { stream.close(); } catch (Exception e) {}
		}
		return isValid;
	}

	public static boolean checkVersion(String ver,String id)
	{
    	String url = String.format("http://apps.messaging.example:1800/rccRest/version?data=%s",
    			encode(String.format("ver=%s&id=%s", ver, id)));
		
		try {
			URL connectURL = new URL(url);
			// There is no explicit connect call, because getInputStream inside receiveXML opens
			// the connection.
			URLConnection conn = connectURL.openConnection();
			
			conn.setConnectTimeout(_httpConnectTimeOut);
			conn.setReadTimeout(_httpReadTimeOut);
			
	        if(receiveXML(conn)) return true;
		} catch (Exception en) {
		}
		return false;
	}
	
	private static String encode(String str)
	{	
		return Encryption.encrypt(str);
	}
	
}
