/*
 * Downloads the user's default groups from the messaging REST service and appends one PersonObj of
 * type TYPE_GROUP per DefaultGroup element to the caller's list. getDefaultGroupContact builds the
 * encrypted request and sets 10-second timeouts. receiveXML tracks the current group and the field
 * awaiting text, and setPersonData converts each text into the matching property. Failures are
 * recorded in the caller's errorList, and groups parsed before a failure stay in the list.
 */
package com.pelnorex.rcCommunicator.connect_helper;

import android.util.Log;

import com.pelnorex.rcCommunicator.encryption.Encryption;
import com.pelnorex.rcCommunicator.enums.PersonTypeEnum;
import com.pelnorex.rcCommunicator.rc_object.PersonObj;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConnectHelper_GetDefaultGroup {

	private static int _httpConnectTimeOut = 10000; 
	private static int _httpReadTimeOut = 10000; 

	
	/**
	 * Reassigns the static timeouts to their initial values.
	 */
	public ConnectHelper_GetDefaultGroup(){
		_httpConnectTimeOut=10000;
		_httpReadTimeOut=10000;
	}
	
	/**
	 * Maps group XML element names to PersonObj properties. NULL, whose name is empty, means the
	 * current text is ignored.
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
		NotificationIsOn("notificationIsOn"),
		DistrictName("DistrictName"),
		AreaName("AreaName");
		
		private String _value;
		serverEntity(String value){ _value = value; }
		String getValue(){return _value;}
	};

	private static boolean receiveXML(URLConnection conn, ArrayList<PersonObj> prsObjects) throws IOException, XmlPullParserException {
		InputStream stream;

		// Android has an embedded XMLPullParser
		stream = conn.getInputStream();
		try {

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(stream, "utf-8");
		
		// The method next() advances the parser to the next event
		// if parser has no more events i.e. the document end has been reached
		int eventType = parser.next();
		serverEntity tag_name=serverEntity.NULL;
		PersonObj prsObject_temp=new PersonObj();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if (tag.equals("DefaultGroup")) 
				{
					// Each group starts as a new object that is already flagged as registered and
					// has its source set to default contact.
					prsObject_temp = new PersonObj();
					prsObject_temp.setSource(PersonObj.SOURCE_DEFAULT_CONTACT);
					prsObject_temp.setIsRegistered(true);
				}
				else{
					tag_name=serverEntity.NULL;
					for(serverEntity h : serverEntity.values()){
						if(tag.equals(h.getValue())){
							 tag_name=h;
							 break;
						}
					}
				}
			} else if (eventType == XmlPullParser.TEXT) {
					String str = parser.getText();
					setPersonData(prsObject_temp,tag_name,str);
			} else if (eventType == XmlPullParser.END_TAG) {
				String tag = parser.getName();
				// Cleared on every closing tag, so whitespace after an element is not written into
				// the previous field.
				tag_name=serverEntity.NULL;

				if (tag.equals("DefaultGroup")) 
				{
					// The type is set and the object is added only when the group element closes.
					// A group whose closing tag is never reached, for example because of an
					// exception, is never added.
					prsObject_temp.setType(PersonTypeEnum.TYPE_GROUP);
					prsObjects.add(prsObject_temp);
				}
				else if (tag.equals("ArrayOfDefaultGroup")) {
					break;
				}
			}
			// Advances parser to the next event.
			eventType = parser.next();
		}

		} finally {
			stream.close();
		}
		return true;
	}

	public static boolean getDefaultGroupContact(String userId,ArrayList<PersonObj> prsObjects,ArrayList<String> errorList){
    	String url = String.format("http://apps.messaging.example:1800/rccRest/defaultGroup?data=%s",
    			encode(String.format("id=%s", userId)));
    	
    	Log.d("Connecthelper_GetDefaultGroup", url);
    	try{
    		URL connectURL = new URL(url);
    		URLConnection conn = connectURL.openConnection();

			conn.setConnectTimeout(_httpConnectTimeOut);
			conn.setReadTimeout(_httpReadTimeOut);	
    		
    		if(receiveXML(conn,prsObjects))
    		{
    			Log.d("Connect","Default group is gotten successfully");
    			return true;
    		}
		}catch (SocketTimeoutException e) {
    		errorList.add(String.format("%s\n%s\n%s\n",
    				"Default group is failed to be gotten, Timeout",
    				url, 
    				e.getMessage())); 			
		}
    	catch (Exception e) {
    		// Any other exception is recorded and returns false at once, skipping the failure log.
    		errorList.add(String.format("%s\n%s\n%s\n",
    				"Default group is failed to be gotten",
    				url, 
    				e.getMessage())); 		
        	return false;
		}
		Log.d("Connect","Default group is failed to be gotten");
    	return false;
    }

	private static void setPersonData(PersonObj prsObject_temp,serverEntity entity,String strText) {
		switch(entity){
		case Description:
			prsObject_temp.setDescription(strText);
			break;
		case GroupID:
			// GroupID is stored as the object's user id, so groups and contacts share one
			// identifier field.
			prsObject_temp.setUserID(strText);
			break;
		case ContactName:
			prsObject_temp.setName(strText);
			break;
		case ContactMaster:
			prsObject_temp.setGroupOwner(strText);
			break;
		case GroupOpenToPublic:
			// Boolean fields are trimmed and then parsed case-insensitively: " True\n" becomes
			// true, and any other text becomes false.
			prsObject_temp.setIsOpenToPublic(Boolean.parseBoolean(strText.trim())); 
			break;
		case AllowAdmin:
			prsObject_temp.setIsUserAllowAdmin(Boolean.parseBoolean(strText.trim()));
			break;
		case AllowWrite:
			prsObject_temp.setIsUserAllowWrite(Boolean.parseBoolean(strText.trim()));
			break;
		case AllowRead:
			prsObject_temp.setIsUserAllowRead(Boolean.parseBoolean(strText.trim()));
			break;
		case AllowCopy:
			prsObject_temp.setIsUserAllowCopy(Boolean.parseBoolean(strText.trim()));
			break;			
		case CorpGroup:
			prsObject_temp.setIsCorpGroup(Boolean.parseBoolean(strText.trim()));
			break;						
		case NoOfGroupMember:
			// This value is not trimmed. "12" sets 12, but "12 " or empty text throws
			// NumberFormatException, which ends the whole parse and is handled by the general
			// catch in getDefaultGroupContact.
			prsObject_temp.setNoOfGroupMember(Integer.parseInt(strText)); 
			break;						
		case NotificationIsOn:
			prsObject_temp.setIsNotificationOn(Boolean.parseBoolean(strText.trim()));
			break;			
		case DistrictName:
			prsObject_temp.setDistrictName(strText);
			break;		
		case AreaName:
			prsObject_temp.setAreaName(strText);
			break;									
		default:
			break;
		}
	}			

	private static String encode(String str)
	{	
		return Encryption.encrypt(str);
	}
	
	
}
