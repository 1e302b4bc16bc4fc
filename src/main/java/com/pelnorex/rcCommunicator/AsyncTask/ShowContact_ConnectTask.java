/*
 * Fetches one of three things from the server by task ID: a person's detail, a group's detail or a
 * group's member list. It makes up to three attempts one second apart, then broadcasts the result
 * under an action matching the task. Detail tasks fill the caller's PersonObj in place during
 * doInBackground. The member list is gathered in a private list and copied into the caller's list
 * only in onPostExecute, after a success.
 */
package com.pelnorex.rcCommunicator.AsyncTask;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelnorex.rcCommunicator.AsyncTask.base.RcOldAsyncTask;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.connect_helper.ConnectHelper_SearchGroupDetail;
import com.pelnorex.rcCommunicator.connect_helper.ConnectHelper_SearchIndividualDetail;
import com.pelnorex.rcCommunicator.connect_helper.ConnectHelper_SearchUser;
import com.pelnorex.rcCommunicator.enums.PersonTypeEnum;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;
import com.pelnorex.rcCommunicator.rc_object.PersonObj;

import java.util.ArrayList;

public class ShowContact_ConnectTask extends RcOldAsyncTask {
	
	public static final int GET_PERSON_DETAIL_TASK = 0;
	public static final int GET_GROUP_DETAILL_TASK = 1;
	public static final int GET_GROUP_MEMBER_TASK = 3;

	private static final int NUM_TO_TRY_TO_CONNECT = 3;
	private static final int SECOND_TO_WAIT = 1;
	
	private int _taskID;
	
	private String _contactPersonID;
	private String _userID;
	private Context _context;
	private boolean _isResultOK;
	private PersonObj _person;
	private ArrayList<PersonObj> _arrayOfGroupMember, _tmpArrayOfGroupMember; 

	
	public ShowContact_ConnectTask(Context context, String contactPersonID, String userID, int taskID, PersonObj person, ArrayList<PersonObj> objFromCaller) {
		_context = context;
		_contactPersonID = contactPersonID;
		_taskID = taskID;
		_userID = userID;
		_person = person;
		_arrayOfGroupMember = objFromCaller; 
		_tmpArrayOfGroupMember = new ArrayList<PersonObj>();
	}

	@Override
	protected String doInBackground(Object... params) {
		for(int i = 0; i < NUM_TO_TRY_TO_CONNECT; i++) {
			
	        if (_taskID == GET_PERSON_DETAIL_TASK){

	        	// Type, source and registered flag are set before each fetch, so the caller's
	        	// object is marked even when every attempt fails.
	        	_person.setType(PersonTypeEnum.TYPE_INDIVIDUAL);
	        	_person.setSource(PersonObj.SOURCE_CUSTOM_ADD);
	        	_person.setIsRegistered(true);
				if (_isResultOK = ConnectHelper_SearchIndividualDetail.getEachContact(_contactPersonID,_userID, _person)){
					break;
				}
				
	        }else if(_taskID == GET_GROUP_DETAILL_TASK){
	        	_person.setType(PersonTypeEnum.TYPE_GROUP);
	        	_person.setSource(PersonObj.SOURCE_CUSTOM_ADD);
	        	_person.setIsRegistered(true);
				if (_isResultOK = ConnectHelper_SearchGroupDetail.getGroupContact(_contactPersonID, _person, _userID)){
					break;
				}
				
			}else if(_taskID == GET_GROUP_MEMBER_TASK){
				
				// Results go to the private list during background work, so the caller's list is
				// only changed on the main thread, under its lock.
				if(_isResultOK = ConnectHelper_SearchUser.getGroupMember(_contactPersonID,_tmpArrayOfGroupMember)){
					break;
				}
			}
			
			try {
				Thread.sleep(SECOND_TO_WAIT * 1000);
			} catch (InterruptedException e) {
				
			}
		}
		return null;
	}
	
	protected void onPostExecute(Object result) {
	    try{
			Intent intent = new Intent();
			
			switch (_taskID){
				case GET_PERSON_DETAIL_TASK:
					intent.setAction(RccBroadcastReceiver.BroadCastType.GET_PERSON_DETAIL.getAction());
					break;
				case GET_GROUP_DETAILL_TASK:
					intent.setAction(RccBroadcastReceiver.BroadCastType.GET_GROUP_DETAILL.getAction());
					break;
				case GET_GROUP_MEMBER_TASK:
				    // On failure the caller's list keeps its old contents. On success it is
				    // cleared and refilled under its own lock, so another task locking the same
				    // list does not see it half filled.
				    if(_isResultOK){
	                    synchronized(_arrayOfGroupMember){
	                        _arrayOfGroupMember.clear();
	                        for(int i=0;i<_tmpArrayOfGroupMember.size();i++){
	                            _arrayOfGroupMember.add(_tmpArrayOfGroupMember.get(i));
	                        }
	                    }
				    }
					intent.setAction(RccBroadcastReceiver.BroadCastType.GET_GROUP_MEMBER.getAction());
					break;
			}
			
			// The result extra is sent for every task, and a task ID other than the three
			// constants leaves the intent without an action.
			intent.putExtra(RcEnum.INTENT_EXTRA_RESULT_IS_OK, _isResultOK);
			_context.sendBroadcast(intent);
	    }catch(Exception e){
	        Log.d("Error", "ShowContact_ConenctTask");
	    }

	}
	
}
