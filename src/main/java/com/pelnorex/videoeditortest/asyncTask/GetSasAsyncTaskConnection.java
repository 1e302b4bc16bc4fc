/*
 * Asks the server for upload permission by calling Connection.getContent with mUrl, the response
 * class name and a template URL. It tries up to three times with a one-second pause between tries.
 * The parsed response, or null after three failures, goes to the listener on the main thread.
 */
package com.pelnorex.videoeditortest.asyncTask;

import android.os.AsyncTask;
import android.util.Log;

import com.pelnorex.videoeditortest.connection.Connection;
import com.pelnorex.videoeditortest.data.UploadFilePermissionResponse;

public class GetSasAsyncTaskConnection extends AsyncTask<Object, Object, Object> {
	
	protected Object mResult;
	private Object mObject;
	private OnFinishListener mListener;
	protected String mUrl;
	private final int NUM_TO_TRY_TO_SEND=3;
	private final int TIME_WAIT=1000;
	
	public GetSasAsyncTaskConnection(String mUrl,Object obj,OnFinishListener listener){
		mListener=listener;
		mObject=obj;
		this.mUrl=mUrl;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		 for (int i = 0; i < NUM_TO_TRY_TO_SEND; i++) {
			 // Template with a %s slot for the user id, passed unchanged as getContent's third
			 // argument.
			 String urlTemplate="https://upload-api.example/rcPostVideo/v1/postVideos/grantFileUploadPermission?userId=%s";
			 // The response overwrites mObject, so the constructor's object is lost, and after
			 // three failed tries mObject holds null.
			 if((mObject=new Connection().getContent(mUrl,UploadFilePermissionResponse.class.getName(), urlTemplate))!=null){
				mResult=true;
	        	break;
			 }else{
				 try {
					Thread.sleep(TIME_WAIT);
				 } catch (InterruptedException e) {
					e.printStackTrace();
				 }
				
			 }
		}
	    return null;
	}

    @Override
    protected void onPostExecute(Object result) {
    	try{
    		// The listener gets the raw response object or null and has to cast it itself.
    		mListener.onProcessFinish(mObject);
    	}catch(Exception e){
    		Log.d("Tag", "");
    	}
    }
    
    public void execute(){
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
    
    public interface OnFinishListener{
		void onProcessFinish(Object result);
	}
}
