package com.pelnorex.rcCommunicator.AsyncTask;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.pelnorex.rcCommunicator.connect_helper.ConnectHelper_SendOrRecieveMsg;
import com.pelnorex.rcCommunicator.main.MainApplication;

import java.util.ArrayList;
import java.util.Iterator;

//report the received _msgIDs to the server
public class ReportReceivedMsg_ConnectTask extends AsyncTask{
    
    /**
     * At most 3 report attempts, with a 1-second pause after each failed one, so a run that fails
     * every time takes about 3 seconds.
     */
    private static final int NUM_TO_TRY_TO_SEND = 3;
    private static final int SECOND_TO_WAIT = 1;
    private boolean _isResultOK;
    private MainApplication _mainApplication;
    private ArrayList<String> _msgIDs;

    //receive a argument by using constructor 
    public ReportReceivedMsg_ConnectTask(MainApplication mainApplication, ArrayList<String> msgIDs){
        _mainApplication = mainApplication;
        _msgIDs = msgIDs;
    }

    
    // run through server 1) report the msg IDs by using ConnectHelper_SendOrRecieveMsg
    // 2) sleep 1 SECOND if fail in 1
    @Override
    protected String doInBackground(Object... arg0) {
        //parse the received messages and form into a string 
        String msgIDsString = parseMsgsIDs(_msgIDs);
        //report the msg IDs
        for(int i = 0; i < NUM_TO_TRY_TO_SEND; i++) {
            // The assignment keeps the last attempt's result, and onPostExecute reads that field.
            if(_isResultOK = ConnectHelper_SendOrRecieveMsg.reportReceivedMsg(msgIDsString)) {
                //reporting is ok 
                break;
            }else{
                try {
                    //sleep if false 
                    Thread.sleep(SECOND_TO_WAIT * 1000);
                } catch (InterruptedException e) {}
            }
        }
        return null;
    }
    
    /* notify MainApplication of the reporting result 
     * null object indicates that there are no msg IDs left to report 
     */
    protected void onPostExecute(Object result) {
        try{
            // A null argument means nothing is left to report, while a failure hands the same list
            // back to MainApplication.
            if(_isResultOK){
                //the msg IDs are reported 
                Log.d("ReportReceived", "Report Received " + _msgIDs.size() + " msg");
                //send the result back 
                _mainApplication.reportReceivedMsgIDs(null);
            }else{
                //send the result back 
                _mainApplication.reportReceivedMsgIDs(_msgIDs);
            }
        }catch(Exception e){
            // Any exception from the log line or the callback is caught here and shown only as a
            // toast.
            Toast.makeText(_mainApplication, "Error9.1", Toast.LENGTH_SHORT).show();
        }

    }

    //parse the received messages and form into a string separated by ;  
    private String parseMsgsIDs(ArrayList<String> msgIDs){
        // Every ID is followed by ";", so ["a","b"] gives "a;b;" and an empty list gives "".
        Iterator<String> it = msgIDs.iterator();
        String sendStr = "";
        while(it.hasNext()){
            sendStr = sendStr + it.next() + ";";
        }
        return sendStr;
    }
}
