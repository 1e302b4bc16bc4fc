/*
 * Fetches one contact's details into a caller-supplied PersonObj. getEachContact sends an
 * Encryption-processed "id=...&supid=..." query with ten-second timeouts. receiveXML maps each
 * element name to a serverEntity, and setPersonData stores its text in the object. After a
 * successful parse, getEachContact sets write permission from the user ID. Any exception is
 * swallowed and returned as false.
 */
package com.pelnorex.rcCommunicator.connect_helper;

import android.util.Log;

import com.pelnorex.rcCommunicator.encryption.Encryption;
import com.pelnorex.rcCommunicator.rc_object.PersonObj;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConnectHelper_SearchIndividualDetail {
	private static int _httpConnectTimeOut = 10 * 1000;
	private static int _httpReadTimeOut = 10 * 1000; 
	
	public ConnectHelper_SearchIndividualDetail() {
		_httpConnectTimeOut = 10 * 1000;
		_httpReadTimeOut = 10 * 1000;
	}
	
	private static boolean receiveXML(URLConnection urlConnection, PersonObj personObj) throws IOException, XmlPullParserException {
		InputStream input = urlConnection.getInputStream();
		try {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); 
		XmlPullParser xpp = factory.newPullParser(); 
		xpp.setInput(input, "utf-8"); 
		int eventType = xpp.next(); 
		// Unlike the group parser, this starts at ChiName, so text arriving before any start tag
		// would go to setChinName. Any start tag other than DefaultContact replaces this initial
		// value.
		serverEntity sEntity = serverEntity.ChiName;
		while (eventType != XmlPullParser.END_DOCUMENT) { 
			if(eventType == XmlPullParser.START_DOCUMENT) { 
		
			}
			else if(eventType == XmlPullParser.START_TAG) { 
				String name = xpp.getName(); 
				if (!name.equals("DefaultContact")) {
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
				setPersonData(personObj, sEntity, xpp.getText());
			}
			else if(eventType == XmlPullParser.END_TAG) { 
				String name = xpp.getName(); 
				// Resetting here keeps whitespace after a closed element out of that element's
				// field.
				sEntity = serverEntity.NULL;
				// Reading stops at the closing list tag. With several contacts, later values
				// overwrite earlier ones in the same object.
				if (name.equals("ArrayOfDefaultContact")) {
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

	public static boolean getEachContact(String contactId, String userId, PersonObj personObj)	{
		String strGetContactURL = String.format("http://apps.messaging-backend.example:1800/rccRest/newinfo?data=%s", encode(String.format("id=%s&supid=%s", contactId, userId)));
		try {
			URL url = new URL(strGetContactURL);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(_httpConnectTimeOut);
			conn.setReadTimeout(_httpReadTimeOut);
			if (receiveXML(conn, personObj) == true) {
				// Write is denied when the user ID contains "broadcast", so "team_broadcast_1"
				// gives false and "alice" gives true.
				personObj.setIsUserAllowWrite(!personObj.getUserID().contains("broadcast"));
				Log.d("Connect", "Individual contact is gotten successfully");
				return true;
			}
		}
		catch (Exception e) {
			// Do Nothing
		}
		
		Log.d("Connect", "Individual contact is failure to be gotten");
		return false;
	}
	
	/**
	 * Pairs XML element names with contact fields. UserName reads "rcContactUsername" into
	 * setUserID, and RcBranchCode reads "rcTeamCode".
	 */
	private enum serverEntity {
		NULL(""), 
		ChiName("rcContactChiName"), 
		Description("rcContactDescription"), 
		ContactID("rcContactID"), 
		ContactName("rcContactName"), 
		ContactPhone("rcContactPhone"), 
		ContactSurname("rcContactSurname"), 
		IsRegistered("isRegistered"), 
		ContactEmail("rcContactEmail"), 
		UserName("rcContactUsername"), 
		IsBlockable("isBlockable"), 
		RcBranchCode("rcTeamCode"); 
		private serverEntity(String value) {
			this._value = value;
		}
		private String _value;
		String getValue() {
			return _value;
		}
	}

	private static void setPersonData(PersonObj obj, serverEntity sEntity, String value) {
		switch (sEntity) {
			case ChiName: obj.setChinName(value);break;
			// Description is the only text field that is trimmed. Flags use Boolean.parseBoolean
			// on trimmed text, so only a case-insensitive "true" gives true.
			case Description: obj.setDescription(value.trim());break;
			case ContactID: obj.setContactID(value);break;
			case ContactName: obj.setName(value);break;
			case ContactPhone: obj.setPhone(value);break;
			case ContactSurname: obj.setLastName(value);break;
			case IsRegistered: obj.setIsRegistered(Boolean.parseBoolean(value.trim()));break;
			case ContactEmail: obj.setEmail(value);break;
			case UserName: obj.setUserID(value);break;
			case IsBlockable: obj.setIsBlockable(Boolean.parseBoolean(value.trim()));break;
			case RcBranchCode: obj.setRcBranchCode(value);break;
		}
	}
	
	private static String encode(String urlStr) {
		return Encryption.encrypt(urlStr); 
	}
}
