/*
 * Reads one of four fixed external RSS news feeds and appends one NewsObj per item to the caller's
 * list. getNotRcNews picks the feed by index and passes the connection to receiveXML. receiveXML
 * tracks the current item and the element whose text is arriving, and setNewsData stores that text
 * in the matching NewsObj field. Each item is marked as read when it is created.
 */
package com.pelnorex.rcCommunicator.connect_helper;

import android.util.Log;

import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.rc_object.NewsObj;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConnectHelper_GetNotRcNews {

	/**
	 * Maps RSS element names to NewsObj fields; NULL is used for every other element.
	 */
	private enum ENTITY {

		TITLE("title"), 
		CONTENT("description"), 
		Link("link"),
		SOURCE("source"),
		DATE("pubDate"), 
		NULL("null");

		String _value;

		ENTITY(String val) {
			this._value = val;
		}

		String getValue() {
			return _value;
		}
	}
	
	/**
	 * Indexed by getNotRcNews, so the valid indexes are 0 to 3.
	 */
	private static String[] notRcNewsUrlArray = {
		"https://hk.news.yahoo.com/rss/property",
		"https://hk.news.yahoo.com/rss/international-business",
		"https://hk.news.yahoo.com/rss/hong-kong",
		"https://hk.news.yahoo.com/rss/china"
	};
	
	private static boolean receiveXML(URLConnection conn, ArrayList<NewsObj> newsObjects) throws IOException, XmlPullParserException {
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
		ENTITY tag_name=null;
		NewsObj newsObj=null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String tag = parser.getName();

				// The item element itself also goes through the lookup below and gets NULL, so
				// only its child elements store text.
				if(tag.equals("item")){
					newsObj =new NewsObj();
					newsObj.setIsRead(true);
				}
			
				tag_name=ENTITY.NULL;
				for(ENTITY h : ENTITY.values()){
					if(tag.equals(h.getValue())){
						 tag_name=h;
						 break;
					}
				}
				
				
			} else if (eventType == XmlPullParser.TEXT) {
				String str = parser.getText();
				// Text before the first item, such as the channel-level title and description, is
				// skipped because no NewsObj exists yet.
				if(newsObj!=null)
				setNewsData(newsObj,tag_name,str);
				
			} else if (eventType == XmlPullParser.END_TAG) {
				String tag = parser.getName();
				tag_name=ENTITY.NULL;
				if(tag.equals("item")){
					newsObjects.add(newsObj);
				}
				
				if(tag.equals("ArrayOfNewsObj"))
				break;

			}
			// Advances parser to the next event.
			eventType = parser.next();
		}

		} finally {
			stream.close();
		}
		return true;
	}

	public static boolean getNotRcNews(ArrayList<NewsObj> newsList,int index){
    	
    	// This line is outside the try, so an index outside 0 to 3 throws
    	// ArrayIndexOutOfBoundsException to the caller instead of returning false.
    	String url = notRcNewsUrlArray[index];
    	
    	try{
    		URL connectURL = new URL(url);
    		URLConnection conn = connectURL.openConnection();
    		
    		if(receiveXML(conn,newsList)){
    			Log.d("Connect","NotRcNews is gotten successfully");
    			return true;
    		}
		}catch (Exception e) 
		{
			Log.d("Connect","NotRcNews is failed to be gotten : "+ e.getMessage());
		}
    	  	return false;
	}

	public static void setNewsData(NewsObj newsObj, ENTITY entity, String strText) {
		switch (entity) {
			case Link:
				newsObj.setLink(strText);
				break;
			case TITLE:
				newsObj.setTitle(strText);
				break;
			case CONTENT:
				newsObj.setContent(strText);
				break;
			case SOURCE:
				newsObj.setAuthor(strText);
				break;
			// Publication dates are parsed with RcEnum.NOT_RCNEWS_FORMAT. Text that fails to parse
			// sets the current time instead.
			case DATE:
				try {
					Date date=RcEnum.NOT_RCNEWS_FORMAT.parse(strText);
					newsObj.setCreateDate(date);					
				} catch (Exception e) {
					newsObj.setCreateDate(new Date());	
				}
				break;
			default:
				break;
		}
	}
	
}
