/*
 * Asks the server for its current time stamp and stores the offset between server and device
 * clock, in whole minutes. The value goes into the "PREF_RCCOMM" preferences under
 * "PREF_TIME_DIFFERENCE_IN_MINUTE". getTimeStamp opens the connection, and receiveXML passes every
 * text event to setTimeDifference. Each numeric value overwrites the stored difference, so the
 * last one read wins. Text that is not a number is only logged.
 */
package com.pelnorex.rcCommunicator.connect_helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConnectHelper_GetServerTime {

	private static boolean receiveXML(Context context, URLConnection urlConnection) {
		InputStream input = null;
		try {
			String data=null; 
			input = urlConnection.getInputStream();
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
					data = xpp.getText(); 
					// Every text node is tried, including whitespace. Non-numeric text fails in
					// parseLong and leaves the stored value unchanged.
					setTimeDifference(context, data);
				}
				else if(eventType == XmlPullParser.END_TAG) { 
					String name = xpp.getName(); 
				}	
				eventType = xpp.next(); 
			} 
			// True only means the document was read to the end. It does not confirm that a time
			// stamp was stored.
			return true;
		} catch (Exception e) {
			return false; 
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
					// Do Nothing
				}
			}
		} 
	}	

	public static boolean getTimeStamp(Context context) {
		try {
			URL url = new URL("http://apps.messaging-backend.example:1800/rccRest/timeStamp");
			URLConnection conn = url.openConnection();
			if (receiveXML(context, conn) == true) {
				return true;
			}
		}
		catch (Exception e) {
			// Do Nothing
		}
		
		return false;
	}
	
	private static void setTimeDifference(Context context, String timeStamp) {
		try {
			Long currentTime = new Date().getTime();
			// Server time stamp is in seconds
			Long serverTime = Long.parseLong(timeStamp) * 1000;
			// Integer division truncates toward zero. A server 90 seconds ahead gives 90000 /
			// 60000 = 1, and 90 seconds behind gives -1.
			int differentInMin = (int)((serverTime-currentTime) / (60 * 1000));
			storeTimeDifference(context, differentInMin);
		}
		catch (Exception e) {
			Log.d("GetServerTime", "Error: "+e.getMessage());
		}
	}
	
	private static void storeTimeDifference(Context context, int timeDiffInMin) {
		SharedPreferences sharedPref = context.getSharedPreferences("PREF_RCCOMM", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("PREF_TIME_DIFFERENCE_IN_MINUTE", timeDiffInMin);
		// commit() writes synchronously and blocks the calling thread until the preference is
		// saved.
		editor.commit();
	}
}
