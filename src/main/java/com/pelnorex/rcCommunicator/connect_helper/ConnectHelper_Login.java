/*
 * Reads a whole XML reply from an HTTP connection and returns all its text nodes joined in
 * document order, ignoring tags and structure. A failure prints the stack trace and yields null.
 * The stream is closed in every case.
 */
package com.pelnorex.rcCommunicator.connect_helper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConnectHelper_Login {	
	/**
	 * Synchronized on the class, so concurrent callers read their replies one at a time.
	 * Whitespace between tags is kept, so <r><a>x</a> <b>y</b></r> gives "x y".
	 */
	public static synchronized String receiveSingleXML(HttpURLConnection urlConnection) {
		InputStream in = null;
		try{
			in = urlConnection.getInputStream();
			StringBuffer sb = new StringBuffer(); 
			
			XmlPullParserFactory parserFactory=XmlPullParserFactory.newInstance();
			XmlPullParser parser=parserFactory.newPullParser();
			parser.setInput(in, "utf-8"); 

			int eventType=parser.next();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch(eventType){
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG: 
						break;
					case XmlPullParser.TEXT: 
						sb.append(parser.getText());
						break;
					case XmlPullParser.END_TAG:
						break;
					default: break; 
				}
				eventType=parser.next();
			}
			return sb.toString();
		} 
		catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
		finally{
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
