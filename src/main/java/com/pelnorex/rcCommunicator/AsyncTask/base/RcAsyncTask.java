/*
 * Runs an RcSpecification's work on a background thread and hands its result to a ProcessCallback
 * on the UI thread. doInBackground returns whatever onAsyncProcess gives, or null if it throws.
 * onPostExecute turns that value into the callback's success flag and status code.
 */
package com.pelnorex.rcCommunicator.AsyncTask.base;

import android.content.Context;
import android.util.Log;

import com.pelnorex.rcCommunicator.AsyncTask.base.process.ProcessCallback;
import com.pelnorex.rcCommunicator.AsyncTask.base.specification.RcSpecification;
import com.pelnorex.rcCommunicator.connect_helper.responseHolders.ResponseHolder;

public class RcAsyncTask extends RcOldAsyncTask {


    private Context mContext;
    private RcSpecification mProcess;
    private ProcessCallback mCallback;

    public RcAsyncTask(Context context, RcSpecification process, ProcessCallback callback) {
        mContext = context;
        mProcess = process;
        mCallback = callback;
    }


    @Override
    protected Object doInBackground(Object... objects) {
        try {
            return mProcess.onAsyncProcess();
        }catch (Exception ex)
        {
            Log.d("runtime", "");
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (mCallback != null) {
            // A null result, whether returned by the process or caused by an exception, reports
            // failure with status 0. A ResponseHolder supplies its own response code, and any
            // other object reports 200. isLocal is always false here.
            if (o == null) {
                mCallback.onProcessFinish(false, 0, false, null);
            }else if(o instanceof ResponseHolder){
                ResponseHolder holder = ((ResponseHolder) o);
                mCallback.onProcessFinish(true, holder.responseCode, false , o);
            } else{
                mCallback.onProcessFinish(true, 200, false   , o);
            }
        }
    }
}
