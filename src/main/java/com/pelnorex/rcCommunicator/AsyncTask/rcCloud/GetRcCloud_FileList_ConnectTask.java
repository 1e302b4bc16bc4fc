/*
 * Fetches the RcCloud file list for one account folder on a background thread and broadcasts the
 * outcome. doInBackground tries the request up to three times and keeps the container and a
 * success flag in fields. onPostExecute then runs on the main thread, reads those fields and packs
 * them with the parent and account ids into an Intent.
 */
package com.pelnorex.rcCommunicator.AsyncTask.rcCloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.pelnorex.rcCommunicator.connect_helper.ConnectHelper_RcCloud;
import com.pelnorex.rcCommunicator.enums.IntentExtraEnum;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;
import com.pelnorex.rcCommunicator.rcCloud.object.FileJsonContainer;

public class GetRcCloud_FileList_ConnectTask extends AsyncTask<String, String, String> {

    /**
     * Pause between attempts; it is multiplied by 1000 to give milliseconds for Thread.sleep.
     */
    private static final int SECOND_TO_WAIT = 1;
    private static final int NUM_TO_TRY_TO_SEND = 3;

    private Context _context;
    private String _accountId;
    private long _parentId;
    private String _token;
    private FileJsonContainer fileJsonContainer;
    private boolean _isResultOK;

    public GetRcCloud_FileList_ConnectTask(Context context, String accountId, long parentId, String token) {
        this._accountId = accountId;
        this._parentId = parentId;
        this._token = token;
        this._context = context;
        this._isResultOK = false;
    }

    @Override
    protected String doInBackground(String... text) {
        try{
            // Without a token or account id no request is made, so the broadcast still goes out,
            // with the flag false and no file list.
            if(_token != null && _accountId != null){
                for (int currentTimeToSend = 0; currentTimeToSend < NUM_TO_TRY_TO_SEND; currentTimeToSend++) {
                    // A null container counts as a failed attempt, and the long parent id is
                    // turned into a string for the helper. Every failed attempt, the third
                    // included, is followed by a one-second pause.
                    if ((fileJsonContainer = ConnectHelper_RcCloud.getFileList(_accountId, _parentId + "", _token)) != null) {
                        _isResultOK = true;
                        break;
                    }

                    // An interrupt only cuts the current pause short, and the loop goes on to the
                    // next attempt.
                    try {
                        Thread.sleep(SECOND_TO_WAIT * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }catch(Exception e){
            _isResultOK = false;
        }
        // The result travels through fields, so onPostExecute ignores its argument.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        try{
            Intent i = new Intent();
            i.putExtra(IntentExtraEnum.Is_Result_OK.name(), _isResultOK);
            i.putExtra(IntentExtraEnum.RcCloudParentId.name(), _parentId);
            i.putExtra(IntentExtraEnum.RcCloudAccountId.name(), _accountId);
            // The list extra is absent when every attempt failed.
            if(fileJsonContainer != null)
                i.putExtra(IntentExtraEnum.RcCloudFileList.name(), fileJsonContainer);
            i.setAction(RccBroadcastReceiver.BroadCastType.GET_RCCLOUD_FILE_LIST.getAction());
            _context.sendBroadcast(i);
        }catch(Exception e){
            Toast.makeText(_context, "Error9", Toast.LENGTH_SHORT).show();
        }
    }
}
