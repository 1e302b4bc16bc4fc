/*
 * Calls ConnectHelper_GetServerTime.getTimeStamp with the context on a background thread and
 * ignores any exception it throws. It returns nothing and broadcasts nothing.
 */
package com.pelnorex.rcCommunicator.AsyncTask;

import android.content.Context;

import com.pelnorex.rcCommunicator.AsyncTask.base.RcOldAsyncTask;
import com.pelnorex.rcCommunicator.connect_helper.ConnectHelper_GetServerTime;

public class GetTimeDiffernenceTask extends RcOldAsyncTask {

    private Context _context;

    public GetTimeDiffernenceTask(Context context) {
        _context = context;
    }

    @Override
    protected String doInBackground(Object... params) {
        try {
            ConnectHelper_GetServerTime.getTimeStamp(_context);
        } catch (Exception e) {
            // do nothing.
        }
        return null;
    }
}
