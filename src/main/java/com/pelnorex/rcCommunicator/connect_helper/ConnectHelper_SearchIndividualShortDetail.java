/*
 * Fetches one person's short profile from the rccRest shortInfo endpoint and copies it into a
 * PersonObj supplied by the caller. getIndividualShortContact encrypts the "id=" query, opens the
 * connection with the shared timeouts and hands it to receiveXML. receiveXML streams the XML and
 * sends each text node through setPersonData, according to the most recent tag. Any exception ends
 * in a false return. On success, a person of individual type also gets its permission flags set.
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

public class ConnectHelper_SearchIndividualShortDetail {
	/**
	 * Maps XML element names to PersonObj fields; NULL marks text that belongs to no known field.
	 */
	private enum serverEntity {
		NULL(""),
		ChiName("chiname"),
		Description("description"),
		ContactName("name"),
		ContactSurname("lastname"),
		UserName("ID"),
		Type("type"),
		RcBranchCode("rcBranchCode");
		
		private String _value;
		serverEntity(String value) {
			_value=value;
		}
		String getValue() {
			return _value;
		}
	}
	/**
	 * Connect and read timeouts in milliseconds (10 s each); being static, they are shared by
	 * every call.
	 */
	private static int _httpConnectTimeOut=10000;
	private static int _httpReadTimeOut=10000;
	
	public ConnectHelper_SearchIndividualShortDetail() {
		_httpConnectTimeOut=10000;
		_httpReadTimeOut=10000;
	}
	
	private static boolean receiveXML(URLConnection connection, PersonObj person) throws IOException, XmlPullParserException {
		InputStream is = connection.getInputStream();
		try {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(is, "utf-8");
		
		int eventType = xpp.next();
		// Starts as ChiName, so a text node that arrives before any recognised start tag is stored
		// as the Chinese name.
		serverEntity entityPrevious = serverEntity.ChiName;
		while(eventType!=XmlPullParser.END_DOCUMENT) {
			switch(eventType) {
				case XmlPullParser.START_TAG:
					String startTag = xpp.getName();
					// The record wrapper tag leaves the current entity unchanged; any other tag
					// resets it to NULL unless its name matches an entity value.
					if (!startTag.equals("searchResultObj")) {
						entityPrevious=serverEntity.NULL;
						for (serverEntity entity : serverEntity.values())
							if (startTag.equals(entity.getValue())){
								entityPrevious=entity;
								break;
							}
					}
					break;
				case XmlPullParser.TEXT:
					String text = xpp.getText();
					setPersonData(person,entityPrevious,text);
					break;
				case XmlPullParser.END_TAG:
					String endTag = xpp.getName();
					// Resetting here stops whitespace between elements from overwriting the field
					// that just closed.
					entityPrevious=serverEntity.NULL;
					// Reaching the closing root tag ends the loop without reading the rest of the
					// stream.
					if (endTag.equals("ArrayOfsearchResultObj"))
						eventType=XmlPullParser.END_DOCUMENT;
					break;
			}
			if (eventType!=XmlPullParser.END_DOCUMENT)
				eventType = xpp.next();
		}
		// Reached only when parsing finishes; parse and I/O errors leave as exceptions rather than
		// as false.
		return true;
		} finally {
			is.close();
		}
	}

	public static boolean getIndividualShortContact(String id, PersonObj person) {
		String data = String.format("id=%s",id);		
		// The plaintext "id=" query is encrypted before it goes into the data parameter.
		String uri = String.format("http://apps.service.example:1800/rccRest/shortInfo?data=%s",encode(data));
		
		try {
			URL url = new URL(uri);
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(_httpConnectTimeOut);
			connection.setReadTimeout(_httpReadTimeOut);

			Boolean bReturn = receiveXML(connection, person);
			if (bReturn) {
				// Copy and read are granted and write is withheld when the user ID contains
				// "broadcast", so "team_broadcast" yields write false.
				if (person.getType()==PersonTypeEnum.TYPE_INDIVIDUAL) {//assume when the package is successfully received, all the information is readable, except for when the user is sending to broadcast
					person.setIsRegistered(true);
					person.setIsUserAllowCopy(true);
					person.setIsUserAllowRead(true);
					person.setIsUserAllowWrite(!person.getUserID().contains("broadcast"));
				}
				Log.d("Connect","Get Individual SHORT contact is gotten successfully");
				return true;
			}
		} catch (Exception e1) {
		}
		Log.d("Connect","Get Individual SHORT contact is failure to be gotten");
		return false;
	}
	
	private static void setPersonData(PersonObj person, serverEntity entity, String value) {
		switch (entity) {
		case ChiName:
			person.setChinName(value);
			break;
		case Description:
			// Only the description is trimmed; the other fields keep any surrounding whitespace.
			person.setDescription(value.trim());
			break;
		case ContactName:
			person.setName(value);
			break;
		case ContactSurname:
			person.setLastName(value);
			break;
		case UserName:
			person.setUserID(value);
			break;
		case Type:
			// "contact" and "customer" both count as individual; any other value except "group"
			// becomes TYPE_UNKNOWN.
			if (value.equals("contact") || value.equals("customer")) person.setType(PersonTypeEnum.TYPE_INDIVIDUAL); 
			else if (value.equals("group")) person.setType(PersonTypeEnum.TYPE_GROUP);
			else person.setType(PersonTypeEnum.TYPE_UNKNOWN);
			break;
		case RcBranchCode:
			person.setRcBranchCode(value);
			break;
		default: Log.d("Connect", "setPersonData"+entity.toString());
		}
	}
	
	private static String encode(String content){
		return Encryption.encrypt(content);
	}		
}
