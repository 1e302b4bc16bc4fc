/*
 * Asks the server to deactivate a target user on behalf of the current user and broadcasts the
 * outcome. The result flag starts false, so a null ID or an exception in the request is broadcast
 * as failure.
 */
package com.pelnorex.rcCommunicator.AsyncTask;

import android.content.Context;
import android.content.Intent;

import com.pelnorex.rcCommunicator.AsyncTask.base.RcOldAsyncTask;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.connect_helper.ConnectHelper_AuthorizeUser;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;

public class DeactivateUser_ConnectTask extends RcOldAsyncTask {

    String _userID;
    String _targetUserID;
    Context _context;
    boolean _isResultOK;

    public DeactivateUser_ConnectTask(String userID, String targetUserID,
                                      Context context) {
        _userID = userID;
        _targetUserID = targetUserID;
        _context = context;
    }

    @Override
    protected String doInBackground(Object... params) {
        try {
            // If either ID is null, no request is made and _isResultOK keeps its default false.
            if (_userID != null && _targetUserID != null) {
                _isResultOK = ConnectHelper_AuthorizeUser.processDeactivateUser(_userID, _targetUserID);
            }
        } catch (Exception ex) {
            _isResultOK = false;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // The broadcast is sent whatever the outcome and carries the success flag under
        // RcEnum.INTENT_EXTRA_RESULT_IS_OK.
        super.onPostExecute(result);
        /** broadcast result **/
        Intent intent = new Intent();
        intent.setAction(RccBroadcastReceiver.BroadCastType.GET_PERSON_DEACTIVATE_USER.getAction());
        intent.putExtra(RcEnum.INTENT_EXTRA_RESULT_IS_OK, _isResultOK);
        _context.sendBroadcast(intent);
        /** End of broadcast result **/
    }

}
