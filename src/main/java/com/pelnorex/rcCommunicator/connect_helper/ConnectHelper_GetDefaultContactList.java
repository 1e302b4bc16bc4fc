/*
 * Downloads a user's default contacts from the messaging REST service and appends one PersonObj
 * per DefaultContact element to a list supplied by the caller. getDefaultALLContact encrypts the
 * id into the request and sets the timeouts. receiveXML walks the parser events, tracking the
 * current contact and the field whose text is expected next, and setPersonData copies each text
 * into that field. Errors are added to the caller's errorList, and contacts parsed before an error
 * stay in the list.
 */
package com.pelnorex.rcCommunicator.connect_helper;

import android.util.Log;

import com.pelnorex.rcCommunicator.encryption.Encryption;
import com.pelnorex.rcCommunicator.rc_object.PersonObj;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConnectHelper_GetDefaultContactList {

	private static int _httpConnectTimeOut=10000; 
	private static int _httpReadTimeOut=10000; 

	
	/**
	 * Reassigns the static timeouts to their initial 10-second values; the static methods do not
	 * need an instance.
	 */
	public ConnectHelper_GetDefaultContactList(){
		_httpConnectTimeOut=10000;
		_httpReadTimeOut=10000;
	}
	
	/**
	 * Maps XML element names to contact fields. NULL, whose name is empty, marks text that is to
	 * be ignored.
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
		UserID("rcContactUsername"),
		RcBranchCode("rcBranchCode"),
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
		// tag_name holds the field that the next text belongs to, and prsObject_temp holds the
		// contact being filled.
		serverEntity tag_name=serverEntity.ChiName;
		PersonObj prsObject_temp=new PersonObj();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if (tag.equals("DefaultContact")) {
					prsObject_temp = new PersonObj();
					prsObject_temp.setSource(PersonObj.SOURCE_DEFAULT_CONTACT);
				}
				else{
					// An unknown element name leaves tag_name at NULL, so its text falls into the
					// default branch of setPersonData and is dropped.
					tag_name=serverEntity.NULL;
					for(serverEntity h : serverEntity.values()){
						if(tag.equals(h.getValue())){
							 tag_name=h;
							 break;
						}
					}
				}
			} else if (eventType == XmlPullParser.TEXT) {
				setPersonData(prsObject_temp,tag_name,parser.getText());
			} else if (eventType == XmlPullParser.END_TAG) {
				String tag = parser.getName();
				// Resetting on every closing tag stops whitespace between elements from
				// overwriting the last field.
				tag_name=serverEntity.NULL;
				if (tag.equals("DefaultContact")) 
				{
					// A contact whose user id contains "broadcast", such as "broadcast_01", is
					// marked read-only; every other contact is marked writable.
					if(prsObject_temp.getUserID().contains("broadcast"))
						prsObject_temp.setIsUserAllowWrite(false);
					else
						prsObject_temp.setIsUserAllowWrite(true);
					
					prsObjects.add(prsObject_temp);
				}
				
				// Stops at the closing list element instead of waiting for END_DOCUMENT. The
				// method returns true whenever no exception occurs, even when no contacts were
				// found.
				if(tag.equals("ArrayOfDefaultContact"))
					break;
				
			}
			// Advances parser to the next event.
			eventType = parser.next();
		}

		return true;
		} finally {
			stream.close();
		}
	}

	public static boolean getDefaultALLContact(String userId, ArrayList<PersonObj> prsObjects,ArrayList<String> errorList){
    	String url = String.format("http://apps.messaging.example:1800/rccRest/alldefault?data=%s",
    			encode(String.format("id=%s", userId)));
    	
    	Log.d("Connecthelper_GetDefaultContact", url);
    	try{
    		URL connectURL = new URL(url);
    		URLConnection conn = connectURL.openConnection();

			conn.setConnectTimeout(_httpConnectTimeOut);
			conn.setReadTimeout(_httpReadTimeOut);	
    		
    		if(receiveXML(conn, prsObjects)){
    			Log.d("Connect","Default contact is gotten successfully");
    			return true;
    		}
		}catch (Exception e) 
		{
    		// Each error entry has three lines: a fixed message, the request URL and the exception
    		// message.
    		errorList.add(String.format("%s\n%s\n%s\n",
    				"Default contact is failed to be gotten",
    				url, 
    				e.getMessage())); 			
		}
		Log.d("Connect","Default contact is failed to be gotten");
    	return false;
    }

	private static void setPersonData(PersonObj prsObject_temp,serverEntity entity,String strText) {
		switch(entity){
		case ChiName:
			prsObject_temp.setChinName(strText);
			break;
		case Description:
			prsObject_temp.setDescription(strText);
			break;
		case ContactID:
			prsObject_temp.setContactID(strText);
			break;
		case ContactName:
			prsObject_temp.setName(strText);
			break;			
		case ContactPhone:
			prsObject_temp.setPhone(strText);
			break;
		case ContactSurname:
			prsObject_temp.setLastName(strText);
			break;
		// Only the exact text "true" marks the contact as registered; "True" or " true" leave it
		// unregistered.
		case IsRegistered:
			if(strText.equals("true"))
				prsObject_temp.setIsRegistered(true);
			else
				prsObject_temp.setIsRegistered(false);
			break;						
		case ContactEmail:
			prsObject_temp.setEmail(strText);
			break;			
		case UserID:
			prsObject_temp.setUserID(strText);
			break;		
		case RcBranchCode:
			prsObject_temp.setRcBranchCode(strText);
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
