/*
 * Deletes a file from a cloud account on a background thread and reports the outcome by broadcast.
 * doInBackground calls ConnectHelper_RcCloud.deleteFile up to three times, pausing one second
 * after each failure, and records progress in _state. onPostExecute derives success from _state
 * alone and sends a REMOVE_RCCLOUD_FILE intent with the result, the account ID and the file ID.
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

public class DeleteRcCloud_File_ConnectTask extends AsyncTask<String, String, String>  {


    private static final int NUM_TO_TRY_TO_SEND = 3;
    private static final int SECOND_TO_WAIT = 1;
    private static final String TAG = "EditRcCloud_File_ConnectTask";

    private String _accountId;
    private String _fileId;
    private boolean _isResultOK;
    private Context _context;
    private String _token;

    /**
     * 0 until an attempt starts, 1 while attempts run, and TASK_COMPLETE_STATE after a success.
     */
    private int _state;
    private static final int TASK_COMPLETE_STATE = 200;

    public DeleteRcCloud_File_ConnectTask(Context context, String accountId, String fileId , String token){
        this._accountId = accountId;
        this._fileId = fileId;
        this._token = token;
        this._context = context;
        this._isResultOK = false;
        this._state = 0;

    }

    @Override
    protected String doInBackground(String... params) {
        try{

            // If the token, account or file ID is missing, nothing is deleted; _state stays 0 and
            // the broadcast reports failure.
            if(_token == null || _accountId == null || _fileId == null){
                return null;
            }

            for(int i =0;i < NUM_TO_TRY_TO_SEND; i++){

                _state = 1;


                _isResultOK = ConnectHelper_RcCloud.deleteFile(_accountId, _fileId, _token, _context);
                if (_isResultOK == true){
                    _state = TASK_COMPLETE_STATE;
                    break;
                }else {
                    try{
                        // A failed third attempt still sleeps one second before the loop ends.
                        Thread.sleep(1000 * SECOND_TO_WAIT);
                    }catch(InterruptedException e){
                        e.printStackTrace();
                    }
                }

            }


        }catch(Exception ex){
            // An exception from the helper leaves _state at 1, so the broadcast reports failure.
            _isResultOK = false;
        }

        return null;
    }




    @Override
    protected void onPostExecute(String s) {

        try{
            Intent intent = new Intent();
            // Success is read from _state, not from the flag, so the broadcast matches the
            // recorded progress.
            _isResultOK = _state == TASK_COMPLETE_STATE;
            intent.putExtra(IntentExtraEnum.Is_Result_OK.name(), _isResultOK);
            intent.putExtra(IntentExtraEnum.RcCloudAccountId.name(), _accountId);
            intent.putExtra(IntentExtraEnum.RcCloudFileId.name(), _fileId);


            if (_isResultOK == false) {
                // When _state is 0 the message is null, so the log line ends in "null".
                Log.d(TAG, TAG + " " + getErrorMessage(_state));
            }
            intent.setAction(RccBroadcastReceiver.BroadCastType.REMOVE_RCCLOUD_FILE.getAction());
            _context.sendBroadcast(intent);
        }catch (Exception ex){
            // If building or sending the broadcast throws, a toast is shown instead.
            Toast.makeText(_context, getErrorMessage(_state), Toast.LENGTH_SHORT ).show();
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
