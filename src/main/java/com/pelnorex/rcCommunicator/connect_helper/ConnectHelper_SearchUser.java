/*
 * Runs contact searches against several rccRest endpoints and appends each returned record to a
 * list of PersonObj supplied by the caller. Each public method formats its own query string,
 * encrypts it, opens a connection and passes it to the shared receiveXML. receiveXML creates a new
 * PersonObj at every searchResultObj start tag and fills it through setPersonData as text nodes
 * arrive. It adds the record to the list when that tag closes. Failures of any kind are caught and
 * reported as false.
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
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConnectHelper_SearchUser {
	
	/**
	 * Maps XML element names to PersonObj fields; NULL marks tags that have no matching field.
	 */
	private static enum serverEntity {
		ID("ID"),
		ChiName("chiname"),
		Description("description"),
		ContactSurname("lastname"),
		Name("name"),
		Type("type"),
		RcBranchCode("rcBranchCode"),
		NULL("null");
		String _value;
		serverEntity(String value) {_value=value;}
		String getValue() {return _value;}
	}
	
	/**
	 * Appends to persons without clearing it, so entries from earlier calls stay. If parsing fails
	 * midway, the records already added remain in the list while the caller sees false.
	 */
	private static boolean receiveXML(URLConnection connection, ArrayList<PersonObj> persons) throws IOException, XmlPullParserException {
		InputStream is = connection.getInputStream();
		try {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(is, "utf-8");
		// Stays null until the first searchResultObj start tag creates a record.
		PersonObj person = null;
		int eventType = xpp.next();
		serverEntity entityPrevious=null;		
		while(eventType!=XmlPullParser.END_DOCUMENT) {
			switch(eventType) {
				case XmlPullParser.START_TAG:
					String startTag = xpp.getName();
					if (startTag.equals("searchResultObj")) {
						person = new PersonObj();
						person.setSource(PersonObj.SOURCE_CUSTOM_ADD);
					}
					// Every start tag, including searchResultObj itself, first resets the entity
					// and then looks for a matching name, so text inside an unknown tag is
					// discarded.
					entityPrevious = serverEntity.NULL;
					for (serverEntity entity : serverEntity.values())
						if (startTag.equals(entity.getValue())){
							entityPrevious=entity;
							break;
						}
				break;
				case XmlPullParser.TEXT:
					String text = xpp.getText();
					setPersonData(person,entityPrevious,text);
					break;
				case XmlPullParser.END_TAG:
					String endTag = xpp.getName();
					// Clearing the entity on each end tag keeps whitespace between elements out of
					// the fields.
					entityPrevious = serverEntity.NULL;
					// A record is added only when its closing tag is seen, so one cut off by a
					// parse error is never added.
					if (endTag.equals("searchResultObj")) persons.add(person);
					// If this closing tag never appears, parsing still stops at the end of the
					// document.
					if (endTag.equals("ArrayOfMessageObj")) eventType=XmlPullParser.END_DOCUMENT;
					break;
			}
			if (eventType!=XmlPullParser.END_DOCUMENT) eventType = xpp.next();
		}
		return true;
		} finally {
			is.close();
		}
	}
	
	private static String encode(String content) {
		return Encryption.encrypt(content);
	}
	
	/**
	 * Searches by name on behalf of the given user; for example, searchKey "li" and userId "u1"
	 * give the plaintext "name=li&username=u1" before encryption.
	 */
	public static boolean getSearchContact(String searchKey, String userId, ArrayList<PersonObj> persons) {
		String data = String.format("name=%s&username=%s",searchKey,userId);
		String uri = String.format("http://apps.service.example:1800/rccRest/addresslist?data=%s",encode(data));

		try {
			URL url = new URL(uri);			
			URLConnection connection = url.openConnection();
			
			Boolean bReturn = receiveXML(connection,persons);
			if (bReturn) {
				Log.d("Connect","Contact Search is gotten successfully");
				return true;
			}
		} catch (Exception e1) {
		}
		Log.d("Connect","Contact Search is failed to be gotten");
		return false;
	}
	
	/**
	 * Follows the same flow as getSearchContact but calls the contactlist endpoint and adds the
	 * group id to the query.
	 */
	public boolean searchContactForAddMember(String searchKey, String userId, String groupId, ArrayList<PersonObj> personObjForAdd) {
		String data = String.format("name=%s&username=%s&group=%s", searchKey, userId, groupId);
		String uri = String.format("http://apps.service.example:1800/rccRest/contactlist?data=%s",encode(data));
		
		try {
			URL url = new URL(uri);			
			URLConnection connection = url.openConnection();
			
			Boolean bReturn = receiveXML(connection,personObjForAdd);
			if (bReturn) {
				Log.d("Connect","Contact Search For Adding Member is gotten successfully");
				return true;
			}
		} catch (Exception e1) {
		}
		Log.d("Connect","Contact Search For Adding Member is failed to be gotten");
		return false;
	}
	
	/**
	 * Calls the same shortInfo endpoint as the single-contact helper, but collects the result as
	 * list entries and sets no permission flags.
	 */
	public boolean searchShortInfo(String userId, ArrayList<PersonObj> personObj) {
		String data = String.format("id=%s",userId);		
		String uri = String.format("http://apps.service.example:1800/rccRest/shortInfo?data=%s",encode(data));
		try {
			URL url = new URL(uri);
			URLConnection connection = url.openConnection();

			Boolean bReturn = receiveXML(connection, personObj);
			if (bReturn) {
				Log.d("Connect","Short contact info is gotten successfully");
				return true;
			}
		} catch (Exception e1) {
		}
		Log.d("Connect","Short contact info is failed to be gotten");
		return false;
	}
	
	/**
	 * Fetches the members of the group with the given id, one PersonObj per returned record.
	 */
	public static boolean getGroupMember(String id, ArrayList<PersonObj> personObj) {
		String data = String.format("id=%s",id);
		String uri = String.format("http://apps.service.example:1800/rccRest/groupmember?data=%s",encode(data));
		try {
			URL url = new URL(uri);
			URLConnection connection = url.openConnection();
		
			Boolean bReturn = receiveXML(connection, personObj);
			if (bReturn) {
				Log.d("Connect","Short contact info is gotten successfully");
				return true;
			}
		} catch (Exception e1) {
		}
		Log.d("Connect","Short contact info is failed to be gotten");
		return false;
	}
	
	private static void setPersonData(PersonObj person,serverEntity entity, String value) {
		switch (entity) {
		case ID:
			person.setUserID(value);
			break;
		case ChiName:
			person.setChinName(value);
			break;
		case Description:
			// Unlike in the single-contact helper, the description is stored untrimmed here.
			person.setDescription(value);
			break;
		case ContactSurname:
			person.setLastName(value);
			break;
		case Name:
			person.setName(value);
			break;
		case Type:
			// A type value other than these three leaves the person's type unchanged instead of
			// marking it unknown.
			if (value.equals("contact") || value.equals("customer")) person.setType(PersonTypeEnum.TYPE_INDIVIDUAL);
			else if (value.equals("group")) person.setType(PersonTypeEnum.TYPE_GROUP);
			break;
		case RcBranchCode:
			person.setRcBranchCode(value);
			break;
		// NULL lands here, which drops text that belongs to no known field.
		default:
			break;
		}
	}
	
}
