package com.pelnorex.rcCommunicator.AsyncTask;

import android.content.Context;
import android.content.Intent;

import com.pelnorex.rcCommunicator.AsyncTask.base.RcOldAsyncTask;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.connect_helper.ConnectHelper_SearchUser;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;
import com.pelnorex.rcCommunicator.rc_object.PersonObj;

import java.util.ArrayList;

/**
 * task for searchUser or SearchUserForAddingMember in Connect Helpers 
 */
public class SearchUser_ConnectTask extends RcOldAsyncTask{

    private static final int NUM_TO_TRY_TO_SEND = 3;
    private static final int SECOND_TO_WAIT = 1;

    /**
     * Allowed values for taskID. Any other value makes no request and still broadcasts false with
     * no action set.
     */
    public static final int SEARCH_TASK = 0;
    public static final int SEARCH_GROUP_ADD_MEMBER_TASK = 1;

    private boolean _isResultOK;
    private String _userID;
    private String _searchKey;
    private String _groupID;
    private ArrayList<PersonObj> _arrayListFromCaller;
    private ArrayList<PersonObj> _tmpArrayList;
    private Context _context;
    private int _taskID;
    private ConnectHelper_SearchUser _connectHelper;

    public SearchUser_ConnectTask(Context context, String userID, String groupID, String searchKey, int taskID, ArrayList<PersonObj> objFromCaller) {
        _groupID = groupID;
        _context = context;
        _userID = userID;
        _arrayListFromCaller = objFromCaller;
        // The results are collected in a private list first, so the caller's list is only touched
        // on the main thread after success.
        _tmpArrayList = new ArrayList<PersonObj>();
        _searchKey = searchKey;
        _taskID = taskID;
    }
    
    
    @Override
    protected String doInBackground(Object... params) {
        //try multiple times if fail communicating 
        for(int i = 0; i < NUM_TO_TRY_TO_SEND; i++) {

            //Check which search method is needed 
            //first case found
            if (_taskID == SEARCH_TASK){
                // The search is retried up to 3 times with a 1-second wait between tries. A taskID
                // outside the two known values still sleeps on each pass, about 3 seconds in all.
                _connectHelper = new ConnectHelper_SearchUser();
                //get the list of searched results 
                if(_isResultOK = ConnectHelper_SearchUser.getSearchContact(_searchKey, _userID, _tmpArrayList)) {
                    break;
                }
            //second case found
            }else if(_taskID == SEARCH_GROUP_ADD_MEMBER_TASK){
                _connectHelper = new ConnectHelper_SearchUser();
                //get the list of searched results 
                if(_isResultOK = _connectHelper.searchContactForAddMember(_searchKey, _userID, _groupID, _tmpArrayList)) {
                    break;
                }
            }
            
            //(default case)  
            //wait before trying to communicate to the server again 
            try {
                Thread.sleep(SECOND_TO_WAIT * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            
        }
        return null;
    }
    
    /*
     * add _tmpArrayList to the _arrayListFromCaller 
     * after that notify the caller 
     * the allowed IDs are SEARCH_TASK && SEARCH_GROUP_ADD_MEMBER_TASK  
     */
    protected void onPostExecute(Object result) {
        try{
            //success 
            if(_isResultOK){
                // The caller's list is replaced only on success and is otherwise left as it was.
                if (_taskID == SEARCH_TASK || _taskID == SEARCH_GROUP_ADD_MEMBER_TASK){
                    //lock the list in case the other tasks compete for modifying the list
                    synchronized (_arrayListFromCaller){
                        // Clear first so that repeated searches replace the old results instead of
                        // adding to them.
                        _arrayListFromCaller.clear();
                        for(PersonObj p:_tmpArrayList){
                            _arrayListFromCaller.add(p);
                        }
                    }
                }
            }
            
            //broadcast the result with the action matching the _taskID
            Intent intent = new Intent();
    
    
            // The action is chosen by taskID, and an unknown taskID leaves the intent with no
            // action.
            switch(_taskID){
            case SEARCH_TASK:
                intent.setAction(RccBroadcastReceiver.BroadCastType.SEARCH_USER.getAction());
                break;
            case SEARCH_GROUP_ADD_MEMBER_TASK:
                intent.setAction(RccBroadcastReceiver.BroadCastType.SEARCH_USER_FOR_ADDING_INTO_GROUP.getAction());
                break;                    
            }

    
            intent.putExtra(RcEnum.INTENT_EXTRA_RESULT_IS_OK, _isResultOK);
            _context.sendBroadcast(intent);
    }catch(Exception e){
        }
    }
}
