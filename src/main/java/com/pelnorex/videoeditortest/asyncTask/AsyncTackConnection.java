/*
 * Sends mObject to mUrl through Connection on a pool thread, trying up to three times with a
 * one-second pause between tries. Success is stored in mResult, and the listener gets it as a
 * boolean on the main thread.
 */
package com.pelnorex.videoeditortest.asyncTask;

import android.os.AsyncTask;
import android.util.Log;

import com.pelnorex.videoeditortest.connection.Connection;

public class AsyncTackConnection extends AsyncTask<Object, Object, Object> {
	
	protected Object mResult;
	private Object mObject;
	private OnFinishListener mListener;
	protected String mUrl;
	private final int NUM_TO_TRY_TO_SEND=3;
	private final int TIME_WAIT=1000;
	
	public AsyncTackConnection(String mUrl,Object obj,OnFinishListener listener){
		mListener=listener;
		mObject=obj;
		this.mUrl=mUrl;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		 for (int i = 0; i < NUM_TO_TRY_TO_SEND; i++) {
			 // Any non-null response counts as success, so the response itself is thrown away and
			 // mResult becomes true.
			 if((mResult=new Connection().postContent(mUrl, mObject, null))!=null){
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
	    // The outcome travels through the mResult field, not through this return value.
	    return null;
	}

    @Override
    protected void onPostExecute(Object result) {
    	try{
    		mListener.onProcessFinish(Boolean.TRUE.equals(mResult));
    	}catch(Exception e){
    		Log.d("Tag", "");
    	}
    }
    
    /**
     * Running on THREAD_POOL_EXECUTOR lets several tasks run side by side instead of waiting in
     * the default serial queue.
     */
    public void execute(){
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
    
    public interface OnFinishListener{
		void onProcessFinish(boolean isSuccess);
	}
}
