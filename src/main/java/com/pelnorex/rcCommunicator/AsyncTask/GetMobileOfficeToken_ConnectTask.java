/*
 * Fetches a mobile office token for a user ID and password in the background and broadcasts it
 * with a success flag. doInBackground tries up to 3 times and pauses 1 second after each null
 * reply. onPostExecute sends the token, which is still null on failure, under the
 * GET_MOBILEOFFICE_TOKEN action.
 */
package com.pelnorex.rcCommunicator.AsyncTask;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pelnorex.rcCommunicator.AsyncTask.base.RcOldAsyncTask;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.connect_helper.ConnectHelper_GetMobileOfficeToken;
import com.pelnorex.rcCommunicator.enums.IntentExtraEnum;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;

public class GetMobileOfficeToken_ConnectTask extends RcOldAsyncTask {

    private String _userID;
    private Context _context;
    private String _pw;
    private String _token;
    private static final int NUM_TO_TRY_TO_SEND = 3;
    private static final int SECOND_TO_WAIT = 1;

    private boolean _isResultOK;

    public GetMobileOfficeToken_ConnectTask(String userID, String pw, Context context) {
        _userID = userID;
        _pw = pw;
        _token = null;
        _context = context;
        _isResultOK = false;
    }

    @Override
    protected String doInBackground(Object... params) {
        try {
            // A missing user ID or password means no request is made; the broadcast then reports
            // failure with a null token.
            if (_userID != null && _pw != null) {
                for (int index = 0; index < NUM_TO_TRY_TO_SEND; index++) {
                    _token = ConnectHelper_GetMobileOfficeToken.getMobileOfficeToken(_userID, _pw);
                    // A non-null token is the success signal, and the loop stops at the first one.
                    // An interrupted sleep is only logged, and the next attempt runs anyway.
                    if (_token != null) {
                        _isResultOK = true;
                        break;
                    } else {
                        try {
                            java.lang.Thread.sleep(SECOND_TO_WAIT * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // An exception from the helper also skips any remaining attempts.
            _isResultOK = false;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        try {
            /** broadcast result **/
            Intent intent = new Intent();
            intent.putExtra(RcEnum.INTENT_EXTRA_RESULT_IS_OK, _isResultOK);
            // Receivers read the token by the MobileOffice_Token enum name; a null token is still
            // put as an extra.
            intent.putExtra(IntentExtraEnum.MobileOffice_Token.name(), _token);
            intent.setAction(RccBroadcastReceiver.BroadCastType.GET_MOBILEOFFICE_TOKEN.getAction());
            _context.sendBroadcast(intent);
            /** End of broadcast result **/
        } catch (Exception ex) {
            // If building or sending the broadcast throws, only a short toast is shown and no
            // listener is told.
            Toast.makeText(_context,"Error9",Toast.LENGTH_SHORT).show();
        }
    }
}
