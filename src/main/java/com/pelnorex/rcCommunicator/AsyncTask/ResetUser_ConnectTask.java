/*
 * Asks the server to reset a target user on behalf of a user, off the main thread, then reports
 * the outcome by broadcast. doInBackground stores the success flag in _isResultOK, and
 * onPostExecute reads it to fill the broadcast's result extra.
 */
package com.pelnorex.rcCommunicator.AsyncTask;

import android.content.Context;
import android.content.Intent;

import com.pelnorex.rcCommunicator.AsyncTask.base.RcOldAsyncTask;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.connect_helper.ConnectHelper_AuthorizeUser;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;

public class ResetUser_ConnectTask extends RcOldAsyncTask {
	String _userID;
	String _targetUserID;
	boolean _isResultOK;
	Context _context;
	
	public ResetUser_ConnectTask(String userID, String targetUserID, Context context) {
		_userID = userID;
		_targetUserID = targetUserID;
		_context = context;
	}
	
	@Override
	protected String doInBackground(Object... arg0) {
		try {
			// If either ID is null, no request is made and _isResultOK stays false, so the
			// broadcast still goes out and reports failure.
			if ((_userID != null) &&
					(_targetUserID != null)) {

				_isResultOK = ConnectHelper_AuthorizeUser.processResetUser(_userID, _targetUserID);				
			}
		} catch (Exception exception) {
			_isResultOK = false;
		}
		return null;
	}
	
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        Intent intent = new Intent();
    	intent.setAction(RccBroadcastReceiver.BroadCastType.GET_PERSON_RESET_USER.getAction());
    	intent.putExtra(RcEnum.INTENT_EXTRA_RESULT_IS_OK, _isResultOK);
        _context.sendBroadcast(intent);
    }

}
