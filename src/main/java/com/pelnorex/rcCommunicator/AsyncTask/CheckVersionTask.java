/*
 * Sends the installed app's version name and a user ID to ConnectHelper_CheckVersion on a
 * background thread. Nothing is sent when the user ID is null, any exception is discarded, and the
 * task returns null, so callers get no result back.
 */
package com.pelnorex.rcCommunicator.AsyncTask;

import android.content.Context;

import com.pelnorex.rcCommunicator.AsyncTask.base.RcOldAsyncTask;
import com.pelnorex.rcCommunicator.connect_helper.ConnectHelper_CheckVersion;

public class CheckVersionTask extends RcOldAsyncTask {


    String _userID;
    Context _context;

    public CheckVersionTask(String userID, Context context){
        super();

        this._userID = userID;
        this._context = context;
    }

    @Override
    protected String doInBackground(Object... params) {

        try
        {
            if (_userID != null)
                ConnectHelper_CheckVersion.checkVersion(_context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionName, _userID);
        }catch (Exception e){

        }
        return null;

    }
}
