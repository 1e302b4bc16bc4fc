/*
 * Sends block and reset requests for a user to the messaging REST service and reads back a single
 * true/false reply. Both public methods put the "id=…&supid=…" string through Encryption.encrypt
 * into the data parameter and issue a GET. A 200 response goes to receiveXML, which turns the XML
 * body into a boolean. Every other outcome gives false, and the connection is disconnected in all
 * cases.
 */
package com.pelnorex.rcCommunicator.connect_helper;

import android.util.Log;

import com.pelnorex.rcCommunicator.encryption.Encryption;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConnectHelper_AuthorizeUser {
	/**
	 * Blocks the user and returns true only for an HTTP 200 whose body reads as true.
	 */
	public static boolean processDeactivateUser(String supid, String id){

     	String url = String.format("http://apps.messaging.example:1800/rccRest/blockuser?data=%s",
	    		encode(String.format("id=%s&supid=%s", id, supid )));

		HttpURLConnection conn = null;
		try{
			URL connectURL = new URL(url);
			conn= (HttpURLConnection)connectURL.openConnection();

        	conn.setRequestMethod("GET");
        	conn.setConnectTimeout(10000);
        	conn.connect();

			int responseCode=conn.getResponseCode();
			// Any status other than 200, such as a redirect or a server error, counts as failure,
			// and the body is not read.
			if(responseCode == HttpURLConnection.HTTP_OK)
			{
				return receiveXML(conn);
			}else{
				return false;
			}
		}catch(Exception e)
		{
			Log.d("Connect","Failed to Deactivate User "+ e.getMessage());
			return false;
		}finally{
			// disconnect runs after success, failure and exception alike, so the connection is
			// released even when receiveXML returns early.
			if(conn != null) conn.disconnect();
		}
	}

    /**
     * Follows the same request flow as processDeactivateUser with the same id/supid payload, sent
     * to the resetuser endpoint.
     */
    public static boolean processResetUser(String supid, String id){

     	String url = String.format("http://apps.messaging.example:1800/rccRest/resetuser?data=%s",
	    		encode(String.format("id=%s&supid=%s", id, supid )));

		HttpURLConnection conn = null;
		try{
			URL connectURL = new URL(url);
			conn= (HttpURLConnection)connectURL.openConnection();

        	conn.setRequestMethod("GET");
        	conn.setConnectTimeout(10000);
        	conn.connect();

			int responseCode=conn.getResponseCode();
			if(responseCode == HttpURLConnection.HTTP_OK)
			{
				return receiveXML(conn);
			}else{
				return false;
			}
		}catch(Exception e)
		{
			Log.d("Connect","Failed to Deactivate User "+ e.getMessage());
			return false;
		}finally{
			if(conn != null) conn.disconnect();
		}
	}


	/**
	 * Joins the text of every TEXT event, trims it and passes it to Boolean.parseBoolean, which
	 * accepts "true" in any letter case and maps all else to false. For example, "<string>\n true
	 * \n</string>" becomes "true", giving true, while "<string>1</string>" gives false. Stream or
	 * parser errors also give false.
	 */
	private static boolean receiveXML(URLConnection conn) {
	//	Ex.
	//		Data = singleTag -> String -> true / false
	//			<?xml version="1.0" encoding="utf-8" ?>
	//			<string>true</string>
		InputStream stream = null;
		StringBuffer stringBf = new StringBuffer();
		String data = "";

		try {
			stream = conn.getInputStream();

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(stream, "utf-8");

			int eventType = parser.next();
	        while (eventType != XmlPullParser.END_DOCUMENT) {

	            switch (eventType) {
	                case XmlPullParser.TEXT:
	                            stringBf.append(parser.getText());                        
	                    break;
	                default:
	            }
	            eventType = parser.next();
	        }            
			data=stringBf.toString().trim();
			
			boolean isAuthorized=Boolean.parseBoolean(data);
			
			return isAuthorized;

		}catch (Exception e) {
			return false;
		}finally {
			if (stream != null) {
				try { stream.close(); } catch (Exception ignored) { }
			}
		}   
	}
	
	/**
	 * Both request strings in this class go through this single call before being placed in the
	 * URL.
	 */
	private static String encode(String str)
	{	
		return Encryption.encrypt(str);
	}
	
}
