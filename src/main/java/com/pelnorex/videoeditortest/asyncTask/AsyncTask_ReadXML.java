/*
 * Parses an XML document from a stream or a file in the background and keeps the category elements
 * whose refType matches one of the selected groups, or all of them when no group list is given.
 * Each kept category becomes a map entry whose key is the text of its first cname and whose value
 * is the text of each later cname. The map, or null if anything fails, is handed to the listener
 * on the main thread.
 */
package com.pelnorex.videoeditortest.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AsyncTask_ReadXML extends AsyncTask{

	private OnAsyncProcessListener mListener;
	private InputStream mStreamData;
	private Context mContext;
	private ArrayList<String> mSelectedGroups;
	private boolean mOwnsStream;
	
	public AsyncTask_ReadXML(Context con,InputStream inputStream,ArrayList<String> selectedGroups,OnAsyncProcessListener listener){
		mContext=con;
		mStreamData=inputStream;
		mListener=listener;
		mSelectedGroups=selectedGroups;
	}
	
	/**
	 * If the file cannot be opened, mStreamData stays null, so parsing throws in doInBackground,
	 * the error is logged and the listener receives null.
	 */
	public AsyncTask_ReadXML(Context con,File xmlFile,ArrayList<String> selectedGroups,OnAsyncProcessListener listener){
		try{
			mStreamData=new FileInputStream(xmlFile);
			mOwnsStream=true;
		}catch(Exception e){
			Log.d("runtime", "");
		}
		mContext=con;
		mListener=listener;
		mSelectedGroups=selectedGroups;
	}
	
	@Override
	protected Object doInBackground(Object[] arg0) {
		try{
        	
        		Document xmlDoc =DocumentBuilderFactory
                   .newInstance()
                   .newDocumentBuilder()
                   .parse(mStreamData);
        		xmlDoc.getDocumentElement().normalize();
        		NodeList categoryNodes=xmlDoc.getElementsByTagName("category");
        		ArrayList<Element> usefulCategoryNodes=new ArrayList<Element>();
        		
        		int len=categoryNodes.getLength();
        		for(int i=0;i<len;i++){
        			Node nordNode=categoryNodes.item(i);
        			if (nordNode.getNodeType() == Node.ELEMENT_NODE) {
        	            Element element = (Element) nordNode;
        	            String refType=element.getAttribute("refType");
        	            if(refType==null) continue;
        	            if(mSelectedGroups!=null){
        	            	// The trimmed refType must equal a group exactly, and a group listed
        	            	// twice adds the same element twice.
        	            	for(String selectedGroup:mSelectedGroups){
            	            	if(refType.trim().equals(selectedGroup)){//in selected group, hence useful
            	            		usefulCategoryNodes.add(element);
            	            	}
            	            }
        	            }else{	
        	            	usefulCategoryNodes.add(element);
        	            }
        		        
        	        }
        		}
        		
        		HashMap<String,ArrayList<String>> mHashMap=new HashMap<String,ArrayList<String>>();
        		for(Element nordNode:usefulCategoryNodes){
        			NodeList titleNode=nordNode.getElementsByTagName("cname");
        			// getElementsByTagName returns cname descendants in document order, so item 0
        			// is the first cname, and its first child node's value is used as the key.
        			String categoryName=((Element)titleNode.item(0)).getChildNodes().item(0).getNodeValue();
        			// A repeated category name replaces the earlier list, so only the last
        			// category with that name survives.
        			mHashMap.put(categoryName, new ArrayList<String>());
        			int titleNodeLenth=titleNode.getLength();
        			// Example: cname values Food, Rice, Noodle give the entry Food mapped to
        			// [Rice, Noodle]. A category with one cname gives an empty list.
        			for(int j=1;j<titleNodeLenth;j++){//skip the first cname, it is the category name
                   		String tagName=((Element)titleNode.item(j)).getChildNodes().item(0).getNodeValue();
                   		mHashMap.get(categoryName).add(tagName);
                	}
        		}
        		
        		return mHashMap;
        	}catch(Exception e){
        		Log.d("runtime", "read xml error "+e.getMessage());
        	}finally{
        		if(mOwnsStream&&mStreamData!=null){
        			try{
        				mStreamData.close();
        			}catch(Exception ignored){
        			}
        		}
        	}
		return null;
	}
	
	@Override
	protected void onPostExecute(Object result){
		super.onPostExecute(result);
		// result is null when parsing failed, so the listener must handle a null map.
		mListener.onProcessFinish((HashMap)result);
	}
	
	public interface OnAsyncProcessListener{
		void onProcessFinish(Map<String,ArrayList<String>> map);
	}

}
