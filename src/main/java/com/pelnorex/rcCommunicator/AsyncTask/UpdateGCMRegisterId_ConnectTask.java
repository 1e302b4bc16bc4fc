/*
 * Sends a user ID and push token to the server through ConnectHelper_UpdateGCMRegisterId. It tries
 * up to three times, pausing one second after each failure. The outcome stays in fields and
 * onPostExecute does nothing with it, so no result reaches the caller.
 */
package com.pelnorex.rcCommunicator.AsyncTask;

import android.content.Context;

import com.pelnorex.rcCommunicator.AsyncTask.base.RcOldAsyncTask;
import com.pelnorex.rcCommunicator.connect_helper.ConnectHelper_UpdateGCMRegisterId;

public class UpdateGCMRegisterId_ConnectTask extends RcOldAsyncTask {
    private static final int NUM_TO_TRY_TO_SEND = 3;
    private static final int SECOND_TO_WAIT = 1;

    private Context _context;
    private boolean _isResultOK;
    private String _result;

    private String _userID;
    private String _token;

    public UpdateGCMRegisterId_ConnectTask(String userID, String token, Context context) {
        this._userID = userID;
        this._token = token;
        this._context = context;
        this._isResultOK = false;
    }

    @Override
    protected String doInBackground(Object... params) {
        try {

            // If either value is missing, nothing is sent.
            if (_userID == null || _token == null) {
                return null;
            }

            for (int i = 0; i < NUM_TO_TRY_TO_SEND; i++) {

                _result = ConnectHelper_UpdateGCMRegisterId.updateGCMRegisterId(_userID, _token);

                // Only the exact reply "true" counts as success; "false" or any other string is a
                // failure and is retried. A null reply throws here, and the outer catch ends all
                // attempts as a failure.
                if (_result.equals(Boolean.TRUE.toString())) {
                    _isResultOK = true;
                } else if (_result.equals(Boolean.FALSE.toString())) {
                    _isResultOK = false;
                } else {
                    _isResultOK = false;
                }

                if (_isResultOK) break;

                try {
                    // This also runs after the third failure, delaying the end by one second.
                    Thread.sleep(SECOND_TO_WAIT * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            _isResultOK = false;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
    }
}
