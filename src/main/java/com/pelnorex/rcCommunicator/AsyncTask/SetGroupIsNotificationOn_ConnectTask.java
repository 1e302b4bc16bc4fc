/*
 * Sends a group's notification on/off setting for the current user to the server, with up to three
 * attempts one second apart, and on success mirrors it into the local database. doInBackground
 * leaves the outcome in _isResultOK. onPostExecute then updates the database through
 * MainApplication before broadcasting, so receivers that read the database see the new value.
 */
package com.pelnorex.rcCommunicator.AsyncTask;

import android.content.Intent;
import android.util.Log;

import com.pelnorex.rcCommunicator.AsyncTask.base.RcOldAsyncTask;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.connect_helper.ConnectHelper_ForGroupManagement;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;

public class SetGroupIsNotificationOn_ConnectTask extends RcOldAsyncTask{
    
    private static final int NUM_TO_TRY_TO_SEND = 3;
    private static final int SECOND_TO_WAIT = 1;
    private String _groupID;
    private boolean _isNotificationOn;
    private boolean _isResultOK;
    private MainApplication _mainApplication;
    
    
    public SetGroupIsNotificationOn_ConnectTask(MainApplication mainApplication, String groupID, boolean isNotificationOn){
        _mainApplication = mainApplication;
        _groupID = groupID;
        _isNotificationOn = isNotificationOn;
    }

    @Override
    protected String doInBackground(Object... arg0) {
        for(int i = 0; i < NUM_TO_TRY_TO_SEND; i++) {
            // The user ID is read from MainApplication on every attempt. The assignment in the
            // condition already stores the result, so the following line only restates true.
            if(_isResultOK = ConnectHelper_ForGroupManagement.setGroupIsNotificationOn(_groupID, _mainApplication.getUserID(), _isNotificationOn)) {
                _isResultOK = true;
                break;
            }else{
                try {
                    //sleep if result = false 
                    Thread.sleep(SECOND_TO_WAIT * 1000);
                } catch (InterruptedException e) {}
            }
        }
        return null;
    }

    
    @Override
    protected void onPostExecute(Object result) {
        try{
            // On failure only a log line is written; nothing is stored and no broadcast is sent,
            // so listeners hear only of successes.
            if(_isResultOK){
                //if the server response successfully
                //notify the mainApplication to update the db status
                _mainApplication.updateGroupIsNotificationOnInDB(_groupID, _isNotificationOn);
                //notify the other function(s) to use the updated db data via broadcast 
                Intent intent = new Intent();
                // The group-detail action tells listeners to reload the group from the database,
                // and the result extra is always true here.
                intent.setAction(RccBroadcastReceiver.BroadCastType.GET_GROUP_DETAILL.getAction());
                intent.putExtra(RcEnum.INTENT_EXTRA_RESULT_IS_OK, true);
                _mainApplication.sendBroadcast(intent);
                Log.d("SetGroupIsNotificationOn_ConnectTask", "SetGroupIsNotificationOn_ConnectTask OK");
            }else{
                Log.d("SetGroupIsNotificationOn_ConnectTask", "SetGroupIsNotificationOn_ConnectTask Fail");
            }
        }catch(Exception e){
            Log.d("SetGroupIsNotificationOn_ConnectTask", "SetGroupIsNotificationOn_ConnectTask Fail");

        }
    }
}
