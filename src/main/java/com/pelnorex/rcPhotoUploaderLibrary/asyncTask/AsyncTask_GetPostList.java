/*
 * Loads the posts of one PostTypeEnum in the background, sorts them and stores them on
 * PhotoUploaderController. Up to three attempts ask ConnectHelper_GetPostList to fill the list
 * made in onPreExecute. The first successful attempt is sorted and passed to setPostList on the
 * worker thread. onPostExecute then reports the success flag through GetPostListAsyncTaskDone.
 */
package com.pelnorex.rcPhotoUploaderLibrary.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.pelnorex.rcPhotoUploaderLibrary.connectHelper.ConnectHelper_GetPostList;
import com.pelnorex.rcPhotoUploaderLibrary.main.PhotoUploaderController;
import com.pelnorex.rcPhotoUploaderLibrary.rcObjects.PostObject;
import com.pelnorex.rcPhotoUploaderLibrary.rcObjects.PostTypeEnum;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AsyncTask_GetPostList extends AsyncTask<String, String, String>
{
	private Context _context;
	private String _token;
	private PostTypeEnum _postType;
	private ArrayList<PostObject> _postList;
	private boolean _isResultOK = false;

	private PhotoUploaderController _photoUploader;
	
	public AsyncTask_GetPostList(PhotoUploaderController photoUploader, Context context, String token, PostTypeEnum postType) 
	{
		_context = context;
		_token = token;
		_photoUploader = photoUploader;
		_postType = postType;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		
		_postList = new ArrayList<PostObject>();
	}

	@Override
	protected String doInBackground(String... params)
	{
		for(int i = 0; i < 3; i++)
		{
			ConnectHelper_GetPostList connectHelp = new ConnectHelper_GetPostList();
			
			try 
			{
				_isResultOK = connectHelp.GetPostList(_token, _postType, _postList);
				
				// Unlike the image-description task, an empty list is accepted here as long as the
				// helper reports success.
				if (_isResultOK && _postList != null)
				{
					sortPostList(_postList);
					_photoUploader.setPostList(_postList);
					break;
				}
				else
				{
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException e) {
					}
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		
		_photoUploader.GetPostListAsyncTaskDone(_isResultOK);
	}
	
	private void sortPostList(ArrayList<PostObject> l){
        if (l!=null){
        	// Posts are ordered case-insensitively, first by estate and then by address1, or by
        	// property when both posts have no estate; ties then fall to YAxis and then XAxis.
        	// Nulls compare as empty strings, so they sort first. For example, estates null and
        	// "B" compare as "" and "B", which puts the post with no estate ahead.
        	Collections.sort(l, new Comparator<PostObject>() {
				   public int compare (PostObject o1, PostObject o2){
					   int m,a;
					   // Property decides only when both estates are null. If just one is null,
					   // the estate branch runs with that side read as the empty string, and
					   // property is never compared.
					   if(o1.getE_estate() == null && o2.getE_estate() == null){
						   a = replaceNullString(o1.getE_property()).compareToIgnoreCase(replaceNullString(o2.getE_property()));
						   if(a!=0)
							   return a;
					   }
					   else{
						   m = replaceNullString(o1.getE_estate()).compareToIgnoreCase(replaceNullString(o2.getE_estate()));
						   if(m!=0)
							   return m;
						   a =  replaceNullString(o1.getAddress1()).compareToIgnoreCase(replaceNullString(o2.getAddress1()));
						   if(a!=0)
							   return a;
					   }
					   			   				   		
					   a =  replaceNullString(o1.getYAxis()).compareToIgnoreCase(replaceNullString(o2.getYAxis()));				
					   if(a!=0)
						   return a;
					   return replaceNullString(o1.getXAxis()).compareToIgnoreCase(replaceNullString(o2.getXAxis()));			  
			   	  }
        	});
 
        }
	}
	private String replaceNullString(String s){
		if(s==null)
			return "";
		return s;
	}
	
	
}
