/*
 * Downloads a cloud file on a background thread and reports the outcome by broadcast.
 * doInBackground calls ConnectHelper_RcCloud.downloadFile up to three times, pausing one second
 * after each failure, and records progress in _state. onPostExecute derives success from _state
 * alone and sends a DOWNLOAD_RCCLOUD_FILE intent with the result, the parent ID and the account
 * ID. The intent carries no file ID, so receivers can only tell downloads apart by folder.
 */
package com.pelnorex.rcCommunicator.AsyncTask.rcCloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.pelnorex.rcCommunicator.connect_helper.ConnectHelper_RcCloud;
import com.pelnorex.rcCommunicator.enums.IntentExtraEnum;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;
import com.pelnorex.rcCommunicator.rcCloud.object.FileJsonContainer;
import com.pelnorex.rcCommunicator.rcCloud.object.FileObject;

public class DownloadRcCloud_File_ConnectTask extends AsyncTask<String, String, String> {

    private static final int NUM_TO_TRY_TO_SEND = 3;
    private static final int SECOND_TO_WAIT = 1;
    private static final String TAG = "DownloadRcCloud_File_ConnectTask";

    private String _accountId;
    private boolean _isResultOK;
    private Context _context;
    private String _token;
    private int _notificationId;

    private FileObject _file;

    private long _parentId;

    /**
     * 0 until an attempt starts, 1 while attempts run, and TASK_COMPLETE_STATE after a success.
     */
    private int _state;
    private static final int TASK_COMPLETE_STATE = 200;
    private String binaryFile;
    private Context _currentContext;
    private FileJsonContainer fileJsonContainer;

    public DownloadRcCloud_File_ConnectTask(Context context, String accountId, long parentId, FileObject file
            , String token, int notificationId, Context currentContext) {
        this._accountId = accountId;
        this._parentId = parentId;
        this._token = token;
        this._context = context;
        this._isResultOK = false;
        this._file = file;
        this._state = 0;
        this._notificationId = notificationId;
        this._currentContext = currentContext;
    }

    @Override
    protected String doInBackground(String... params) {
        try {

            // The account ID is checked here but not passed to the helper. If any of these values
            // is missing, _state stays 0 and the broadcast reports failure.
            if (_token == null || _accountId == null || _file == null) {
                return null;
            }


            for (int i = 0; i < NUM_TO_TRY_TO_SEND; i++) {

                _state = 1;
                // The notification ID and both contexts go to the helper unchanged. The download
                // reads everything it needs from the FileObject and the token.
                _isResultOK = ConnectHelper_RcCloud.downloadFile(_file, _token, _context, _notificationId, _currentContext);
                if (_isResultOK == true) {
                    _state = TASK_COMPLETE_STATE;
                    break;
                } else {
                    try {
                        // A failed third attempt still sleeps one second before the loop ends.
                        Thread.sleep(1000 * SECOND_TO_WAIT);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }


        } catch (Exception ex) {
            // An exception from the helper leaves _state at 1, so the broadcast reports failure.
            _isResultOK = false;
        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {

        try {
            Intent intent = new Intent();
            // Success is read from _state, not from the flag, so the broadcast matches the
            // recorded progress.
            _isResultOK = _state == TASK_COMPLETE_STATE;
            intent.putExtra(IntentExtraEnum.Is_Result_OK.name(), _isResultOK);
            intent.putExtra(IntentExtraEnum.RcCloudParentId.name(), _parentId);
            intent.putExtra(IntentExtraEnum.RcCloudAccountId.name(), _accountId);

            if (_isResultOK == false) {
                // When _state is 0 the message is null, so the log line ends in "null".
                Log.d(TAG, TAG + " " + getErrorMessage(_state));
            }
            intent.setAction(RccBroadcastReceiver.BroadCastType.DOWNLOAD_RCCLOUD_FILE.getAction());
            // The broadcast is sent through _context, not _currentContext.
            _context.sendBroadcast(intent);
        } catch (Exception ex) {
            // If building or sending the broadcast throws, a toast is shown through _context
            // instead.
            Toast.makeText(_context, getErrorMessage(_state), Toast.LENGTH_SHORT).show();
        }

    }

    /******SUPPORT METHOD*******/
    private String getErrorMessage(int tmpState) {
        // Maps a _state value to a message. Only 0, 1 and 200 are set here, so in use 1 gives the
        // connection message and the others give null.
        switch (tmpState) {
            case 0:
                break;
            case 1:
                return "Cannot connect to server";
            case 2:
                return "File invalid";
            case 3:
                return "Cannot save to local";
            case 4:
                return "Cannot save to local";
            default:
                return null;

        }
        return null;

    }
}
