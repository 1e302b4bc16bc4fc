/*
 * Performs group administration calls against the messaging REST service: switching notifications,
 * creating a group, and adding or removing members. Each call encrypts its query string into the
 * data parameter. receiveXML then opens the connection, applies 10-second connect and read
 * timeouts and decides success from the first text node of the XML reply. The member methods send
 * one request per username and stop at the first failure.
 */
package com.pelnorex.rcCommunicator.connect_helper;

import android.util.Log;

import com.pelnorex.rcCommunicator.encryption.Encryption;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConnectHelper_ForGroupManagement {
	/**
	 * Timeouts must be set before getInputStream, because that call opens the connection. Only the
	 * first TEXT event decides: exactly "true" gives true, any other text gives false, and a reply
	 * with no text gives false. IO and parser errors propagate to the caller.
	 */
	private static boolean receiveXML(URLConnection conn) throws IOException, XmlPullParserException {
		InputStream stream;

		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		// Android has an embedded XMLPullParser
		stream = conn.getInputStream();
		try {

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(stream, "utf-8");
		int eventType = parser.next();
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.TEXT) {
				String str = parser.getText();

				if(str.equals("true")){
					stream.close();
					return true;
				}else{
					stream.close();
					return false;
				}
			}
			eventType = parser.next();
		}

		stream.close();
		return false;
		} finally {
			stream.close();
		}
	}
	
	/**
	 * isOn is formatted with %s, so the payload carries "true" or "false". This method is static,
	 * while the other public methods need an instance.
	 */
	public static boolean setGroupIsNotificationOn(String groupId, String username, boolean isOn) {
		String url = String.format("http://apps.messaging.example:1800/rccRest/updateGroupPref?data=%s", 
				encode(String.format("id=%s&un=%s&notify=%s", groupId, username, isOn))); 
   	
		try {
			URL connectURL = new URL(url);
			URLConnection conn = connectURL.openConnection();
	        if(receiveXML(conn))
	        {
				Log.d("Connect","Group IsNotify is updated successfully");
				return true;
	        }
		} catch (Exception e) {
		}
			Log.d("Connect","Group IsNotify is failed to be updated ");
		return false;
	}

	/**
	 * isOpenToPublic is sent exactly as given. Exceptions are logged with their stack trace,
	 * followed by the common failure log.
	 */
	public boolean addNewGroup(String groupId, String groupName, String groupNature, String groupMaster, String isOpenToPublic) 
	{	
    	String url = String.format("http://apps.messaging.example:1800/rccRest/creategroup?data=%s",
    			encode(String.format("id=%s&groupname=%s&groupnature=%s&groupadmin=%s&public=%s",
    			groupId, groupName, groupNature, groupMaster, isOpenToPublic)));

	    try {
				URL connectURL = new URL(url);
				URLConnection conn = connectURL.openConnection();
		        if(receiveXML(conn))
		        {
					Log.d("Connect","New group is added successfully");
					return true;
		        }
	    } catch (Exception e) {
			Log.d("Connect","New group creation error", e);
	    }
			Log.d("Connect","New group is failed to be added ");
			return false;
	}

	/**
	 * Sends one addmember request per username, in list order. The first rejection or exception
	 * returns false, and requests already made for earlier users stay in effect. An empty list
	 * sends nothing and returns true. The logs report users.size(), not the number that succeeded.
	 */
	public boolean addGroupMember(ArrayList<String> users,String groupId)
	{ 
		for (String username : users) {
	    	String url = String.format("http://apps.messaging.example:1800/rccRest/addmember?data=%s",
	    			encode(String.format("id=%s&groupid=%s", username, groupId)));
		
			try{
				URL connectURL = new URL(url);
				URLConnection conn = connectURL.openConnection();
		        if(!receiveXML(conn))
		        {
					Log.d("Connect",users.size()+" Group Mebmer is failed to be added");
					return false;
		        } 
		    } catch (Exception e) {
				Log.d("Connect",users.size()+" Group Mebmer is failed to be added");
		    	return false;
		    }
		}
		Log.d("Connect",users.size()+" Group Mebmer is added successfully");
		
		return true;
	}	

	/**
	 * Mirrors addGroupMember using the delmember endpoint: it stops at the first failure and
	 * returns true for an empty list.
	 */
	public boolean deleteGroupMember(ArrayList<String> users,String groupId)
	{    
		for (String username : users) {
	    	String url = String.format("http://apps.messaging.example:1800/rccRest/delmember?data=%s",
	    			encode(String.format("id=%s&groupid=%s", username, groupId)));
				
			try{
				URL connectURL = new URL(url);
				URLConnection conn = connectURL.openConnection();
		        if(!receiveXML(conn))
		        {
					Log.d("Connect","Group Mebmer is failed to be deleted");
					return false;
		        } 
		    } catch (Exception e) {
				Log.d("Connect","Group Mebmer is failed to be deleted");
		    	return false;
		    }
		}
		Log.d("Connect",users.size()+" Group Mebmer is deleted successfully");
		
		return true;
		
	}
	
	private static String encode(String str)
	{	
		return Encryption.encrypt(str);
	}	
	
}
