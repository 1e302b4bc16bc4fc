/*
 * Loads one group's details into a caller-supplied PersonObj. getGroupContact sends an
 * Encryption-processed "id=...&myid=..." query with ten-second timeouts. receiveXML marks the
 * object as a registered group, then maps each element name to a serverEntity and hands its text
 * to setGroupData, which parses and stores it. Parsing stops at the closing list element. Any
 * failure, such as a non-numeric member count, is swallowed and reported as false, and fields set
 * before it keep their values.
 */
package com.pelnorex.rcCommunicator.connect_helper;

import android.util.Log;

import com.pelnorex.rcCommunicator.encryption.Encryption;
import com.pelnorex.rcCommunicator.enums.PersonTypeEnum;
import com.pelnorex.rcCommunicator.rc_object.PersonObj;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConnectHelper_SearchGroupDetail {
	/**
	 * Both timeouts are static and in milliseconds, shared by all calls. The constructor only
	 * resets them to the same 10 seconds.
	 */
	private static int _httpConnectTimeOut = 10 * 1000;
	private static int _httpReadTimeOut = 10 * 1000; 
	
	public ConnectHelper_SearchGroupDetail() {
		_httpConnectTimeOut = 10 * 1000;
		_httpReadTimeOut = 10 * 1000;
	}
	
	private static boolean receiveXML(URLConnection urlConnection, PersonObj groupObj) throws IOException, XmlPullParserException {
		InputStream input = urlConnection.getInputStream();
		try {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); 
		XmlPullParser xpp = factory.newPullParser(); 
		xpp.setInput(input, "utf-8"); 
		int eventType = xpp.next(); 
		// Starting at NULL means any text before the first known tag is ignored.
		serverEntity sEntity = serverEntity.NULL;
		
		// Type and registration are set before parsing, so they stay set even if parsing later
		// fails.
		groupObj.setType(PersonTypeEnum.TYPE_GROUP);
		groupObj.setIsRegistered(true);
		
		while (eventType != XmlPullParser.END_DOCUMENT) { 
			if(eventType == XmlPullParser.START_DOCUMENT) { 
			}
			else if(eventType == XmlPullParser.START_TAG) { 
				String name = xpp.getName(); 
				// The per-item wrapper tag leaves the current field as it is. Every other tag
				// replaces it, and unknown names map to NULL.
				if (!name.equals("DefaultGroup")) {
					sEntity = serverEntity.NULL;
					for (serverEntity entity : serverEntity.values()) {
						if (name.equals(entity.getValue())) {
							sEntity = entity;
							break;
						}
					}
				}
			}
			else if(eventType == XmlPullParser.TEXT) { 
				setGroupData(groupObj, sEntity, xpp.getText());
			}
			else if(eventType == XmlPullParser.END_TAG) { 
				String name = xpp.getName(); 
				// The reset keeps trailing whitespace out of the field. In
				// "<GroupName>A</GroupName>\n<GroupOwner>", only "A" reaches the name and the
				// newline goes to NULL.
				sEntity = serverEntity.NULL;
				// If the reply lists several groups, later values overwrite earlier ones in the
				// same object.
				if (name.equals("ArrayOfDefaultGroup")) {
					break;
				}
			}	

			eventType = xpp.next(); 
		} 
		} finally {
			input.close();
		}
		return true;
	}	

	public static boolean getGroupContact(String groupId, PersonObj groupObj, String userId) {
		String urlString = String.format("http://apps.messaging-backend.example:1800/rccRest/groupdetails?data=%s", encode(String.format("id=%s&myid=%s", groupId, userId)));
		try {
			URL url = new URL(urlString);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(_httpConnectTimeOut);
			conn.setReadTimeout(_httpReadTimeOut);
			if (receiveXML(conn, groupObj) == true) {
				Log.d("Connect", "Group Contact is gotten successfully");
				return true;
			}
		}
		catch (Exception e) {
			// Do Nothing
		}
		
		Log.d("Connect", "Group Contact is failed to be gotten");
		return false;
	}
	
	/**
	 * Pairs XML element names with group fields. The constant names differ from the tags:
	 * ContactName reads "GroupName" and NoOfGroupMember reads "numOfMember". The empty value of
	 * NULL can never equal a real tag name.
	 */
	private enum serverEntity {
		NULL(""),
		Description("GroupNature"), 
		GroupID("GroupID"), 
		ContactName("GroupName"), 
		ContactMaster("GroupOwner"), 
		GroupOpenToPublic("GroupOpenToPublic"), 
		CorpGroup("isCorpGroup"), 
		NoOfGroupMember("numOfMember"), 
		AllowAdmin("allowAdmin"), 
		AllowRead("allowRead"), 
		AllowWrite("allowWrite"), 
		AllowCopy("allowCopy"), 
		NotificationIsOn("notificationIsOn"); 
		private serverEntity(String value) {
			this._value = value;
		}
		private String _value;
		String getValue() {
			return _value;
		}
	}

	/**
	 * Booleans are trimmed and parsed with Boolean.parseBoolean, so "TRUE" gives true and anything
	 * else, such as "1", gives false. The member count is not trimmed, so " 5" throws
	 * NumberFormatException, and the whole fetch returns false. Text fields are stored untrimmed.
	 */
	private static void setGroupData(PersonObj obj, serverEntity sEntity, String value) {
		switch (sEntity) {
			case GroupID: obj.setUserID(value);break;
			case Description: obj.setDescription(value);break;
			case ContactName: obj.setName(value);break;
			case GroupOpenToPublic: obj.setIsOpenToPublic( Boolean.parseBoolean(value.trim()));break;
			case AllowAdmin: obj.setIsUserAllowAdmin( Boolean.parseBoolean(value.trim()));break;
			case AllowRead: obj.setIsUserAllowRead( Boolean.parseBoolean(value.trim()));break;
			case AllowWrite: obj.setIsUserAllowWrite( Boolean.parseBoolean(value.trim()));break;
			case AllowCopy: obj.setIsUserAllowCopy( Boolean.parseBoolean(value.trim()));break;
			case CorpGroup: obj.setIsCorpGroup( Boolean.parseBoolean(value.trim()));break;
			case ContactMaster: obj.setGroupOwner(value);break;
			case NoOfGroupMember: obj.setNoOfGroupMember(Integer.parseInt(value));break;
			case NotificationIsOn: obj.setIsNotificationOn(Boolean.parseBoolean(value.trim()));break;
		}
	}
	
	private static String encode(String urlStr) {
		return Encryption.encrypt(urlStr); 
	}
}
