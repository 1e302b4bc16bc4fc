/*
 * Downloads the user's default group contacts and default contact list in the background, then
 * reconciles them with the contacts held by MainApplication. doInBackground fetches both lists
 * into one shared array and retries each up to 3 times with 1-second pauses. Only when both
 * fetches succeed does it write to the local store: it inserts everything on a first run, and
 * otherwise it deletes stale entries and updates or inserts the rest, then rebuilds the cached
 * array. onPostExecute reports any collected error messages, records the refresh time, broadcasts
 * success and finally clears the static flag that makes a refresh started meanwhile return without
 * work.
 */
package com.pelnorex.rcCommunicator.AsyncTask;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelnorex.rcCommunicator.AsyncTask.base.RcOldAsyncTask;
import com.pelnorex.rcCommunicator.Helper.ReportErrorHelper;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.connect_helper.ConnectHelper_GetDefaultContactList;
import com.pelnorex.rcCommunicator.connect_helper.ConnectHelper_GetDefaultGroup;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;
import com.pelnorex.rcCommunicator.rc_object.PersonObj;

import java.util.ArrayList;
import java.util.Date;

public class ContactListRefresh_ConnectTask extends RcOldAsyncTask {

    private static final int NUM_TO_TRY_TO_SEND = 3;
    private static final int SECOND_TO_WAIT = 1;
    /**
     * Class-wide busy flag. It is set by the task that starts a refresh and cleared in that task's
     * onPostExecute. Any task started while it is set returns at once.
     */
    private static boolean _isInUpdateModeStatic = false;
    private ArrayList<String> _errorLog;
    private Context _context;
    private String _userID;
    private String _prefFileName = "PREF_RCCOMM";
    /**
     * True only for the instance that set _isInUpdateModeStatic, so only that instance clears the
     * shared flag afterwards.
     */
    private boolean _isInUpdateMode = false;
    boolean _isResultOK;
    private MainApplication _mainApplication;

    /**
     * Both downloads append into this one list, so it ends up holding the group contacts followed
     * by the default contact list.
     */
    private ArrayList<PersonObj> _arrayOfNewDefaultContact;

    public ContactListRefresh_ConnectTask(Context context, MainApplication mainApplication, String userID) {
        _context = context;
        _mainApplication = mainApplication;
        _userID = userID;
        _arrayOfNewDefaultContact = new ArrayList<PersonObj>();
        _isResultOK = false;
        _errorLog = new ArrayList<String>();
    }

    @Override
    protected String doInBackground(Object... params) {
        // Another refresh is in progress. This instance leaves _isInUpdateMode false, so its
        // onPostExecute won't clear the other task's flag.
        if (_isInUpdateModeStatic) {
            _isInUpdateMode = false;
            Log.w("ContactListRefresh", "Other refresh Job is running");
            return null;
        }
        _isInUpdateModeStatic = true;
        _isInUpdateMode = true;
        boolean isOk1 = false;
        boolean isOk2 = false;

        // Up to 3 attempts, sleeping 1 second after each failure, so a list that never loads costs
        // about 3 seconds.
        for (int i = 0; i < NUM_TO_TRY_TO_SEND; i++) {

            isOk1 = ConnectHelper_GetDefaultGroup.getDefaultGroupContact(_userID, _arrayOfNewDefaultContact, _errorLog);

            if (isOk1) {
                break;
            } else {
                try {
                    Thread.sleep(SECOND_TO_WAIT * 1000);
                } catch (InterruptedException e) {
                    return null;
                }
            }
        }
        // The second fetch runs even if the first failed. Its data is then discarded, because
        // _isResultOK requires both flags.
        for (int i = 0; i < NUM_TO_TRY_TO_SEND; i++) {
            isOk2 = ConnectHelper_GetDefaultContactList.getDefaultALLContact(_userID, _arrayOfNewDefaultContact, _errorLog);
            if (isOk2) {
                break;
            } else {
                try {
                    Thread.sleep(SECOND_TO_WAIT * 1000);
                } catch (InterruptedException e) {
                    return null;
                }
            }
        }
        _isResultOK = isOk1 && isOk2;
        if (_isResultOK) {
            ArrayList<PersonObj> oldContactList = new ArrayList<PersonObj>();
            oldContactList.addAll(
                    _mainApplication.getContactPersonArray());

            // An empty local list leaves nothing to reconcile, so each downloaded entry is
            // inserted as is.
            if (oldContactList.isEmpty()) {
                // insert all, the first time
                for (PersonObj person : _arrayOfNewDefaultContact) {
                    _mainApplication.insertContactPerson(person);
                }
            } else {
                // Both helpers compare against the snapshot copied above and use the
                // _NoUpdateCache calls, so the cache is rebuilt once by updateContactObjArray
                // afterwards.
                doDeleteOldContactPerson(oldContactList, _arrayOfNewDefaultContact);
                doCheckContactPersonInfoUpdated(oldContactList, _arrayOfNewDefaultContact);
            }
            _mainApplication.updateContactObjArray();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        try {
            // Error lines are joined into one report with a newline after each; for example
            // ["a","b"] gives "a\nb\n".
            if (_errorLog.size() > 0) {
                String totalErrorLogReport = "";
                for (String errorLog : _errorLog) {
                    totalErrorLogReport += errorLog + "\n";
                }
                ReportErrorHelper.reportErrorLog(_context, totalErrorLogReport, _userID);
            }
            // The refresh time is saved and the broadcast sent only on success; a failed refresh
            // broadcasts nothing.
            if (_isResultOK) {
                saveContactRefreshTime();

                /** broadcast result **/
                Intent intent = new Intent();
                intent.setAction(RccBroadcastReceiver.BroadCastType.CONTACT_LIST_REFRESH.getAction());
                intent.putExtra(RcEnum.INTENT_EXTRA_RESULT_IS_OK, _isResultOK);
                _context.sendBroadcast(intent);
                /** End of broadcast result **/
            }
        } catch (Exception e) {
            _isResultOK = false;
            _errorLog.add("Contact list downloaded, fail to broadcast.");
        }

        /** LockingTarget for contact update **/
        if (_isInUpdateMode) {
            _isInUpdateModeStatic = false;
        }
        /** End of LockingTarget **/
    }

    /**
     * Deletes old contacts that are missing from the downloaded list;
     * for source 2 entries only the current user's own entry is deleted.
     *
     * @param oldContactList db view list for this user
     * @param newContactList downloaded contact list
     */
    private void doDeleteOldContactPerson(ArrayList<PersonObj> oldContactList, ArrayList<PersonObj> newContactList) {

        for (PersonObj oldPerson : oldContactList) {
            // Source 2 entries are judged only by owner, whatever the downloaded list holds. Other
            // entries are removed when their user ID is absent from the downloaded list.
            if (oldPerson.getSource() == 2) {
                if (oldPerson.getUserID().equals(_userID)) {
                    _mainApplication.deleteContactPerson_NoUpdateCache(_userID);
                }
            } else {
                // Searches _arrayOfNewDefaultContact, the same list passed in as newContactList.
                // Each lookup is linear, so the whole pass costs old × new comparisons.
                if (getContactPersonFromList(_arrayOfNewDefaultContact, oldPerson.getUserID()) == null) {
                    _mainApplication.deleteContactPerson_NoUpdateCache(oldPerson.getUserID());
                }
            }
        }
    }

    /**
     * This method is for updating contact info
     *
     * @param oldContactList db view list for this user
     * @param newContactList downloaded contact list
     */
    private void doCheckContactPersonInfoUpdated(ArrayList<PersonObj> oldContactList, ArrayList<PersonObj> newContactList) {
        // Every downloaded entry is written: it is updated when its user ID exists in the old
        // snapshot and inserted otherwise.
        for (PersonObj index : newContactList) {
            PersonObj targetPerson = getContactPersonFromList(oldContactList, index.getUserID());
            // Any user ID containing "broadcast" is marked not writable before the write, so its
            // stored entry never allows writing.
            if (index.getUserID().contains("broadcast"))
                index.setIsUserAllowWrite(false);
            if (targetPerson != null) {
                _mainApplication.updateContact_NoUpdateCache(index);
            } else
                _mainApplication.insertContactPerson_NoUpdateCache(index);
        }
    }

    /**
     * This method will return the target person
     *
     * @param targetList
     * @param targetPersonUserId
     * @return NULL indicate there is no such person
     */
    private PersonObj getContactPersonFromList(ArrayList<PersonObj> targetList, String targetPersonUserId) {
        // Returns the first exact, case-sensitive match; later duplicates are ignored.
        for (PersonObj targetPerson : targetList) {
            if (targetPerson.getUserID().equals(targetPersonUserId))
                return targetPerson;
        }
        return null;
    }

    /**
     * Stores the current time, formatted by RcEnum.SAVE_FORMAT, under
     * PREF_CONTACT_LIST_LAST_REFRESH_TIME in the PREF_RCCOMM preferences. commit writes
     * synchronously. onPostExecute ignores the returned flag.
     */
    private boolean saveContactRefreshTime() {
        boolean isResult = false;

        try {
            SharedPreferences sharedPref = _mainApplication.getSharedPreferences(_prefFileName, Context.MODE_PRIVATE);

            SharedPreferences.Editor sharedEdit = sharedPref.edit();
            sharedEdit.putString("PREF_CONTACT_LIST_LAST_REFRESH_TIME", RcEnum.SAVE_FORMAT.format(new Date()));
            sharedEdit.commit();
            isResult = true;
        } catch (Exception ex) {
            // Return false if it fails
        }
        return isResult;
    }
}
