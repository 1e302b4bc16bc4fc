/*
 * Downloads a user's news and appends one NewsObj to a caller-supplied list for each <NewsObj>
 * element. getNews builds the request from an Encryption-processed "id=..." query and hands the
 * connection to receiveXML. receiveXML tracks the open child tag in eType, and setNewsData copies
 * each text event into the current object according to that tag. Any exception is swallowed and
 * reported as false, and items appended before the failure stay in the list.
 */
package com.pelnorex.rcCommunicator.connect_helper;

import android.util.Log;

import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.encryption.Encryption;
import com.pelnorex.rcCommunicator.rc_object.NewsObj;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConnectHelper_GetRcNews {
	
	/**
	 * The list is changed in place, so after a failure midway it holds the items whose closing tag
	 * was already reached.
	 */
	private static boolean receiveXML(URLConnection urlConnection, ArrayList<NewsObj> newsList) throws IOException, XmlPullParserException {
		InputStream input = urlConnection.getInputStream();
		try {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); 
		XmlPullParser xpp = factory.newPullParser(); 
		xpp.setInput(input, "utf-8");
		int eventType = xpp.next();
		NewsObj news = new NewsObj();
		ENTITY eType = null;
		ENTITY[] entities = ENTITY.values();
		
		while (eventType != XmlPullParser.END_DOCUMENT) { 
			if(eventType == XmlPullParser.START_DOCUMENT) { 
			}
			else if(eventType == XmlPullParser.START_TAG) { 
				String name = xpp.getName(); 
				// A fresh object with isRead false is started for each <NewsObj>. It joins the
				// list only at the matching end tag.
				if (name.equals("NewsObj")) {
					news = new NewsObj();
					news.setIsRead(false);
				}
				// Tag names not found in ENTITY map to NULL, which setNewsData ignores, so
				// container and unknown tags drop their text. For example, <title> maps to TITLE.
				eType = ENTITY.NULL;
				for (ENTITY type : entities) {
					if (name.equals(type.getValue())) {
						eType = type;
						break;
					}
				}
			}
			else if(eventType == XmlPullParser.TEXT) { 
				setNewsData(news, eType, xpp.getText());
			}
			else if(eventType == XmlPullParser.END_TAG) { 
				String name = xpp.getName(); 
				if (name.equals("NewsObj")) {
					newsList.add(news);
				}
				// Reading stops at the closing list tag, without consuming the rest of the stream.
				if (name.equals("ArrayOfNewsObj"))
					break;
				// Resetting after each end tag keeps whitespace between sibling elements from
				// overwriting the field that just closed.
				eType = ENTITY.NULL;
			}	
			eventType = xpp.next(); 
		} 
		
		return true;
		} finally {
			// The stream is closed on both the success and failure paths, while exceptions still
			// propagate to getNews.
			input.close();
		}
	}	

	public static boolean getNews(String userId, ArrayList<NewsObj> newsList) {
		String strGetRcNews = String.format("http://apps.messaging-backend.example:1800/rccRest/getNews?data=%s", encode(String.format("id=%s", userId)));
		try {
			URL url = new URL(strGetRcNews);
			URLConnection conn = url.openConnection();
			if (receiveXML(conn, newsList) == true) {
				Log.d("Connect", "News is gotten successfully");
				return true;
			}
		}
		catch (Exception e) {
			// Do Nothing
		}
		
		Log.d("Connect", "News is failed to be gotten");
		return false;
	}
	
	private static String encode(String urlStr) {
		return Encryption.encrypt(urlStr); 
	}
	
	public static void setNewsData(NewsObj news, ENTITY type, String text) {
		switch (type) {
			case CREATE_DATE: 
				try {
					// A date that RcEnum.SAVE_FORMAT cannot parse falls back to the current time
					// rather than leaving the field unset.
					news.setCreateDate(RcEnum.SAVE_FORMAT.parse(text));
				} catch (ParseException e) {
					news.setCreateDate(new Date());
				}
				break;
			case CHILD_LEVEL: news.setChildLevel(text);break;
			case AUTHOR: news.setAuthor(text);break;
			case NEWS_ID: news.setNewsID(text);break;
			case PARENT_LEVEL: news.setParentLevel(text);break;
			case TITLE: news.setTitle(text);break;
			case CONTENT: news.setContent(text);break;
		}
	}
	
	/**
	 * Maps XML element names to news fields, and NULL marks text to ignore. NEWS_ID matches the
	 * tag "ID", not "NEWS_ID".
	 */
	private enum ENTITY {
		PARENT_LEVEL("parentLevel"), 
		TITLE("title"), 
		CREATE_DATE("createDate"), 
		CHILD_LEVEL("childLevel"), 
		AUTHOR("author"), 
		NEWS_ID("ID"), 
		CONTENT("content"),
		NULL("null");
		
		String _value;
		ENTITY(String vaule) {
			_value = vaule;
		}
		String getValue() {
			return _value;
		}
	}
}
