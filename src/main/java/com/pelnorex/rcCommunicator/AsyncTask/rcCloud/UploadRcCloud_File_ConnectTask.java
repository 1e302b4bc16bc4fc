/*
 * Uploads one file into an RcCloud folder in the background, with up to three attempts, and
 * broadcasts whether it worked. doInBackground records progress in _state. onPostExecute derives
 * the final result from that state alone, then sends it with the account and parent ids under the
 * UPLOAD_RCCLOUD_FILE action. The context and notification id are passed on to the upload helper
 * along with the file and access right.
 */
package com.pelnorex.rcCommunicator.AsyncTask.rcCloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.pelnorex.rcCommunicator.connect_helper.ConnectHelper_RcCloud;
import com.pelnorex.rcCommunicator.enums.IntentExtraEnum;
import com.pelnorex.rcCommunicator.enums.RcCloudRightEnum;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;

import java.io.File;

public class UploadRcCloud_File_ConnectTask extends AsyncTask<String, String, String> {

    private static final String TAG = "UploadRcCloud_File_ConnectTask";

    private static final int SECOND_TO_WAIT = 1;
    private static final int NUM_TO_TRY_TO_SEND = 3;

    private Context _context;
    private String _accountId;
    private long _parentId;
    private String _token;
    private boolean _isResultOK;
    private RcCloudRightEnum _right;
    File _file;

    /**
     * 0 until an attempt starts, 1 while an attempt runs or after it fails, TASK_COMPLETE_STATE
     * once an upload succeeds.
     */
    private int _state;
    private int _notificationId;
    private static final int TASK_COMPLETE_STATE = 200;

    public UploadRcCloud_File_ConnectTask(Context context, String accountId, long parentId, File file, RcCloudRightEnum right, String token, int notificationId) {
        this._accountId = accountId;
        this._parentId = parentId;
        this._token = token;
        this._context = context;
        this._isResultOK = false;
        this._file = file;
        this._state = 0;
        this._notificationId = notificationId;
        this._right  = right;
    }

    @Override
    protected String doInBackground(String... text) {
        try {
            if(_token != null && _accountId != null && _file != null){
                for (int currentTimeToSend = 0; currentTimeToSend < NUM_TO_TRY_TO_SEND; currentTimeToSend++) {
                    _state = 1;
                    // The assignment inside the condition stores each attempt's outcome, and a
                    // true return ends the loop at once.
                    if (_isResultOK = ConnectHelper_RcCloud.uploadFileC(_accountId, _parentId + "", _token, _right, _file, _context, _notificationId)) {
                        _state = TASK_COMPLETE_STATE;
                        break;
                    }

                    try {
                        Thread.sleep(SECOND_TO_WAIT * 1000); // wait 1 second before retrying
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e){
            _isResultOK = false;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        try{
            Intent i = new Intent();
            // Recomputed from the state, so the broadcast flag is true only when an attempt
            // reached TASK_COMPLETE_STATE. A skipped upload leaves state 0 and reports false.
            _isResultOK = (_state == TASK_COMPLETE_STATE);
            i.putExtra(IntentExtraEnum.Is_Result_OK.name(), _isResultOK);
            i.putExtra(IntentExtraEnum.RcCloudParentId.name(), _parentId);
            i.putExtra(IntentExtraEnum.RcCloudAccountId.name(), _accountId);
            // Failures are logged with the state's message. State 0, from a missing token, account
            // or file, has no message, so the log shows the text null.
            if(!_isResultOK) Log.d(TAG, TAG + " " +getErrorMessage(_state));
            i.setAction(RccBroadcastReceiver.BroadCastType.UPLOAD_RCCLOUD_FILE.getAction());
            _context.sendBroadcast(i);
        }catch(Exception e){
            // If building or sending the broadcast throws, the state's message is shown as a toast
            // instead.
            Toast.makeText(_context, getErrorMessage(_state), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Maps a state code to text: 1 gives the connection message, 2 the invalid-file one, and 3 or
     * 4 the local-save one. Any other code, 0 and 200 included, gives null.
     */
    private String getErrorMessage(int _state) {
        String errorMessage = null;
        switch (_state) {
            case 1:
                errorMessage = "Cannot connect to server";
                break;
            case 2:
                errorMessage = "File invalid";
                break;
            case 3:
            case 4:
                errorMessage = "Cannot save to local";
                break;
        }
        return errorMessage;
    }
}
