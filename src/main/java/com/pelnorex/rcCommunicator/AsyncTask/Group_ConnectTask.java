/*
 * Runs one group-management request against the server, chosen by taskId: create a group, add
 * members, delete members or quit a group. Each request is attempted up to 3 times with 1-second
 * pauses. After a successful create, the task also stores the group as a local contact and adds
 * the current user as a member. onPostExecute then broadcasts the outcome under an action that
 * matches the task. QUIT_GROUP_TASK sends the same delete-member request as DEL_MEMBER_TASK; only
 * the broadcast action differs.
 */
package com.pelnorex.rcCommunicator.AsyncTask;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;

import com.pelnorex.rcCommunicator.AsyncTask.base.RcOldAsyncTask;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.connect_helper.ConnectHelper_ForGroupManagement;
import com.pelnorex.rcCommunicator.connect_helper.ConnectHelper_SearchGroupDetail;
import com.pelnorex.rcCommunicator.enums.PersonTypeEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;
import com.pelnorex.rcCommunicator.rc_object.PersonObj;

import java.util.ArrayList;

public class Group_ConnectTask extends RcOldAsyncTask {
    ConnectHelper_ForGroupManagement _connectHelper = new ConnectHelper_ForGroupManagement();

    /**
     * Task codes passed as taskId. Any other value makes no request, waits through three 1-second
     * pauses and then broadcasts false on an intent with no action set.
     */
    public static final int ADD_GROUP_TASK = 0;
    public static final int ADD_MEMBER_TASK = 1;
    public static final int DEL_MEMBER_TASK = 2;
    public static final int QUIT_GROUP_TASK = 3;
    private static final int NUM_TRY_TO_CONNECT = 3;
    private static final int SECOND_TO_WAIT = 1;
    private boolean _isResultOK;
    private int _taskId;
    private MainApplication _mainApplication;
    private String _userID;
    private ArrayList<String> _memberArray;
    private String _groupID;
    private String _groupName;
    private String _groupNature;
    private String _groupFounder;
    private String _isOpenToPublic;
    private Context _context;

    public Group_ConnectTask(Context context, int taskId, String userID, ArrayList<String> memberArray, String groupID, String groupName, String groupNature, String groupFounder, String isOpenToPublic, MainApplication mainApplication) {
        _userID = userID;
        _taskId = taskId;
        _memberArray = memberArray;
        _groupID = groupID;
        _groupName = groupName;
        _groupNature = groupNature;
        _groupFounder = groupFounder;
        _isOpenToPublic = isOpenToPublic;
        _mainApplication = mainApplication;
        _context = context;
    }

    @Override
    protected String doInBackground(Object... params) {
        for (int i = 0; i < NUM_TRY_TO_CONNECT; i++) {
            try {
                if (_taskId == ADD_GROUP_TASK) {
                    _isResultOK = _connectHelper.addNewGroup(_groupID, _groupName, _groupNature, _groupFounder, _isOpenToPublic);

                    if (_isResultOK)
                        break;
                } else if (_taskId == ADD_MEMBER_TASK) {
                    // The member list is locked during the request, so other code synchronizing on
                    // the same list waits. The break releases the lock as it leaves the loop.
                    synchronized (_memberArray) {
                        _isResultOK = _connectHelper.addGroupMember(_memberArray, _groupID);

                        if (_isResultOK)
                            break;
                    }
                } else if (_taskId == DEL_MEMBER_TASK) {
                    synchronized (_memberArray) {
                        _isResultOK = _connectHelper.deleteGroupMember(_memberArray, _groupID);

                        if (_isResultOK)
                            break;
                    }
                } else if (_taskId == QUIT_GROUP_TASK) {
                    synchronized (_memberArray) {
                        _isResultOK = _connectHelper.deleteGroupMember(_memberArray, _groupID);

                        if (_isResultOK)
                            break;
                    }
                }

                // Reached only after a failure, since every success breaks out first. The last
                // failed attempt still sleeps, so three failures take about 3 seconds.
                try {
                    Thread.sleep(SECOND_TO_WAIT * 1000);
                } catch (InterruptedException e) {
                }
            } catch (SQLException e) {
                // Rethrowing leaves the exception to escape doInBackground just as if it were not
                // caught; other exceptions are not caught at all.
                throw e;
            }
        }
        // The new group is stored and its founder added here, off the UI thread (Android refuses
        // network calls in onPostExecute).
        if (_taskId == ADD_GROUP_TASK && _isResultOK) {
            // The group is stored locally before the founder is added, so it stays stored even if
            // the member request below fails.
            insertGroupIntoDb(_groupID, _groupName, _groupNature, _groupFounder, _isOpenToPublic);

            // Replaces the caller's list with one holding only the current user, so this request
            // never touches the list passed in.
            _memberArray = new ArrayList<String>();
            _memberArray.add(_userID);

            for (int i = 0; i < NUM_TRY_TO_CONNECT; i++) {
                // The outcome of this call overwrites _isResultOK. The create broadcast therefore
                // reports false when the group was made but adding the user failed.
                _isResultOK = _connectHelper.addGroupMember(_memberArray, _groupID);

                if (_isResultOK)
                    break;

                try {
                    Thread.sleep(SECOND_TO_WAIT * 1000);
                } catch (Exception ex) {
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        try {
            Intent intent = new Intent();

            switch (_taskId) {
                case ADD_GROUP_TASK:
                    intent.setAction(RccBroadcastReceiver.BroadCastType.CREATE_NEW_GROUP.getAction());

                    break;
                case ADD_MEMBER_TASK:
                    intent.setAction(RccBroadcastReceiver.BroadCastType.ADD_GROUP_MEMBER.getAction());
                    break;
                case DEL_MEMBER_TASK:
                    intent.setAction(RccBroadcastReceiver.BroadCastType.DELETE_GROUP_MEMBER.getAction());
                    break;
                case QUIT_GROUP_TASK:
                    intent.setAction(RccBroadcastReceiver.BroadCastType.QUIT_GROUP.getAction());
                    break;
            }

            intent.putExtra(RcEnum.INTENT_EXTRA_RESULT_IS_OK, _isResultOK);
            // The broadcast is sent for every task. An exception while building or sending it is
            // swallowed, so listeners then hear nothing.
            _context.sendBroadcast(intent);
        } catch (Exception ex) {

        }
    }

    private void insertGroupIntoDb(String groupID, String groupName, String groupNature, String groupFounder, String isOpenToPublic) {
        // When the search succeeds, no local object is built and null is passed to
        // insertContactPerson. Only a failed search builds an entry from the creation arguments.
        boolean isAble2SearchThisContact = ConnectHelper_SearchGroupDetail.getGroupContact(groupID, null, _userID);
        PersonObj person = null;

        if (!isAble2SearchThisContact) {
            person = createNewGroup(groupID, groupName, groupNature, groupFounder, isOpenToPublic);
        }
        _mainApplication.insertContactPerson(person);
    }

    private PersonObj createNewGroup(String groupID, String groupName,
                                     String groupNature, String groupFounder, String isOpenToPublic) {
        // The creator gets admin, read and write rights with notifications on; the founder is
        // stored as group owner and the nature as the description.
        PersonObj person = new PersonObj();
        person.setType(PersonTypeEnum.TYPE_GROUP);
        person.setUserID(groupID);
        person.setName(groupName);
        person.setDescription(groupNature);
        person.setGroupOwner(groupFounder);
        person.setIsUserAllowAdmin(true);
        person.setIsUserAllowRead(true);
        person.setIsUserAllowWrite(true);
        person.setIsRegistered(true);
        // Only "true", in any letter case, makes the group public; null or any other text gives
        // false.
        person.setIsOpenToPublic(Boolean.parseBoolean(isOpenToPublic));
        person.setIsNotificationOn(true);
        return person;
    }
}
