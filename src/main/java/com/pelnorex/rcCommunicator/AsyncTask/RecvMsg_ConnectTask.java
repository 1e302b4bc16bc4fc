/*
 * Pulls a batch of messages for a user and group from the server, stores the new ones and
 * broadcasts MESSAGE_RECEIVED. doInBackground registers the device ID once, then requests messages
 * newer than the retrieval time kept in shared preferences. Unknown contacts from each message are
 * looked up on the server, and each message is marked as image or emoji. A message is then
 * inserted into the conversation database, or dropped from the batch when the application has seen
 * its ID before. onPostExecute saves the newest retrieval time, hands the batch and sender IDs to
 * the application and adds a notification line from the last message.
 */
package com.pelnorex.rcCommunicator.AsyncTask;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelnorex.rcCommunicator.AsyncTask.base.RcOldAsyncTask;
import com.pelnorex.rcCommunicator.Helper.UserInfoHelper;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.connect_helper.ConnectHelper_SearchGroupDetail;
import com.pelnorex.rcCommunicator.connect_helper.ConnectHelper_SearchIndividualShortDetail;
import com.pelnorex.rcCommunicator.connect_helper.ConnectHelper_SendOrRecieveMsg;
import com.pelnorex.rcCommunicator.emoji.EmojiSet;
import com.pelnorex.rcCommunicator.emoji.EmojiUtils;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;
import com.pelnorex.rcCommunicator.rc_object.MessageObj;
import com.pelnorex.rcCommunicator.rc_object.PersonObj;
import com.pelnorex.rcCommunicator.sql_helper.Conversation_SqlHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class RecvMsg_ConnectTask extends RcOldAsyncTask {

    /**
     * Boxed, so it is null until a request runs; an exception in doInBackground sets it false.
     */
    private Boolean _isResultOK;
    private Boolean _isNewContactAdded = false;
    private boolean _haveNewMessage = false;
    /**
     * Once true, later attempts skip the device update; a failed update is tried again on the next
     * attempt.
     */
    private boolean _isAlreadyDoDeviceUpdate = false;

    private Context _context;
    private String _userID;
    private String _groupID;
    private String _deviceUUID;
    private Conversation_SqlHelper _conversationSqlHelper;
    private MainApplication _mainApplication;

    private ArrayList<MessageObj> _tmpArrayList;
    private ArrayList<String> _arrayOfSenderID;
    /**
     * Send time of the last new message in the batch; stays null when nothing new arrives, so the
     * stored time is kept.
     */
    private Date _lastRetrivalTime = null;

    /**
     * With zero seconds the sleeps below pause for no time, and with one attempt the request is
     * made once.
     */
    private static final int SECOND_TO_WAIT = 0;
    private static final int NUM_TO_TRY_TO_SEND = 1;

    public RecvMsg_ConnectTask(Context context, MainApplication mainApplication, String userID, String deviceUUID, String groupID, Conversation_SqlHelper conversationSqlHelper, ArrayList<String> arrayfSenderIDList) {

        Log.d("RecvMsg", "Receive batch message start");
        _mainApplication = mainApplication;
        _context = context;
        _userID = userID;
        _deviceUUID = deviceUUID;
        _groupID = groupID;

        _conversationSqlHelper = conversationSqlHelper;
        _tmpArrayList = new ArrayList<MessageObj>();
        _arrayOfSenderID = arrayfSenderIDList;

        // A null list is replaced so sender IDs can always be added.
        if (null == _arrayOfSenderID) {
            _arrayOfSenderID = new ArrayList<String>();
        }
    }

    @Override
    protected String doInBackground(Object... arg0) {

        try {
            // Try for maximum
            for (int numberOfRepetitions = 0; numberOfRepetitions < NUM_TO_TRY_TO_SEND; numberOfRepetitions++) {
                String lastRetrivalTime = getLastRetrivalTime();

                if (_isAlreadyDoDeviceUpdate == false) {
                    // Reads the stored username and password through UserInfoHelper; the update
                    // result only decides whether it is tried again.
                    UserInfoHelper.UserInfo userInfo = UserInfoHelper.getDecrytedStoredUserInfo(_mainApplication, false);
                    boolean updateDeviceIdResult = ConnectHelper_SendOrRecieveMsg.updateDeviceId(userInfo.username, userInfo.password, _deviceUUID);
                    Log.d("runtime", "updateDeviceId is success : " + updateDeviceIdResult);
                    if (updateDeviceIdResult) {
                        _isAlreadyDoDeviceUpdate = true;
                    }
                }

                _isResultOK = ConnectHelper_SendOrRecieveMsg.receiveMsg(_userID, _deviceUUID, _groupID, lastRetrivalTime, _tmpArrayList);

                if (_isResultOK) {
                    break;
                } else {
                    try {
                        Thread.sleep(SECOND_TO_WAIT * 1000);
                    } catch (InterruptedException e) {
                    }
                }
            }

            for (int i = 0; i < _tmpArrayList.size(); i++) {

                String contactID;

                // The contact is the other party: the sender when this user received the message,
                // otherwise the receiver.
                if (_tmpArrayList.get(i).getReceiverID().equals(_userID)) {
                    contactID = _tmpArrayList.get(i).getSenderID();
                } else {
                    contactID = _tmpArrayList.get(i).getReceiverID();
                }

                /**
                 * This contact does not exist locally, so try to look it up on the server.
                 */
                if (_mainApplication.getContactByPersonID(contactID) == null) {
                    if (searchUnknownPersonWithID(contactID) == true) {
                        _isNewContactAdded = true;
                    }
                }

                MessageObj newMsgObj = _tmpArrayList.get(i);
                final String CHAT_MESSAGE = newMsgObj.getContent();

                /**
                 * check if it is a image
                 */
                final boolean isImageURL = CHAT_MESSAGE.contains("ImageStore/") && CHAT_MESSAGE.contains("http://apps.chatserver.example");
                // A message counts as an image only when its content contains both "ImageStore/"
                // and the server host prefix.
                if (isImageURL) {
                    newMsgObj.setIsImage(true);
                }

                /**
                 * Convert emoji tags in the content to emoji characters
                 */
                if (EmojiUtils.hasTags(CHAT_MESSAGE)) {
                    newMsgObj.setHasEmoji(true);
                    // Old-style emoji are replaced first, then tags are converted using the
                    // EmojiSet character and source tables.
                    String chars = EmojiUtils.replaceOldEmojiWithImageSrc(CHAT_MESSAGE);
                    chars = EmojiUtils.covertTags(chars, EmojiSet.getEmojiCharacters(), EmojiSet.getEmojiScrs());
                    newMsgObj.setContent(chars);
                } else {
                    newMsgObj.setHasEmoji(false);
                }

                /**
                 * Message might receive repeatly, so need to check whether this message is receive or not.
                 */
                if (!_mainApplication.checklastReceiveMsgIsReceivedBefore(newMsgObj.getMsgID())) {
                    // Only messages whose ID the application has not seen reach here; duplicates
                    // are removed so the broadcast and notification cover new messages only.
                    _haveNewMessage = true;
                    _arrayOfSenderID.add(newMsgObj.getSenderID());
                    _conversationSqlHelper.insertMsgIntoDb(_tmpArrayList.get(i), -1);
                    // Overwritten on each new message, so it ends as the send time of the last new
                    // one in list order.
                    _lastRetrivalTime = _tmpArrayList.get(i).getSendOrRevTime();
                } else {
                    _tmpArrayList.remove(newMsgObj);
                    // Steps back after removal so the element that moved into slot i is checked;
                    // e.g. with size 3, removing at i=1 sets i to 0, the loop raises it to 1, now
                    // holding the former third message.
                    i--;
                }
            }
        } catch (Exception e) {
            Log.e("RecvMsg", "Receive batch message failed", e);
            _isResultOK = false;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {

        Intent intent = new Intent();
        try {
            intent.putExtra(RcEnum.INTENT_EXTRA_RESULT_IS_OK, _isResultOK);

            _mainApplication.reportReceivedMsgIDs(null);

            // Stored only when something new was inserted.
            if (_lastRetrivalTime != null) {
                storeLastRetrivalTime(_lastRetrivalTime);
            }

            // The sender list may also hold entries passed in by the caller; it is forwarded only
            // when this batch had a new message.
            if (_haveNewMessage == true && _arrayOfSenderID.size() > 0) {
                _mainApplication.setLastReceiveMsgArray(_groupID, _tmpArrayList, _arrayOfSenderID);
                intent.putStringArrayListExtra(RcEnum.INTENT_EXTRA_ARRAY_OF_SENDER_NAME, _arrayOfSenderID);
            }

            intent.putExtra(RcEnum.INTENT_EXTRA_IS_NEW_CONTACT_ADDED, _isNewContactAdded);

            // After duplicate removal, the last remaining message supplies the notification text:
            // its sender name, ": ", then its content or the localized image phrase.
            if (_tmpArrayList != null && _tmpArrayList.size() >= 1) {
                String message = _tmpArrayList.get(_tmpArrayList.size() - 1).getIsImage() ? _context.getResources().getString(R.string.sent_you_an_image) : _tmpArrayList.get(_tmpArrayList.size() - 1).getContent();

                intent.putExtra(RcEnum.INTENT_EXTRA_NOTIFCATION_MSG, _tmpArrayList.get(_tmpArrayList.size() - 1).getSenderName() + ": " + message);
            }

            intent.setAction(RccBroadcastReceiver.BroadCastType.MESSAGE_RECEIVED.getAction());
            _context.sendBroadcast(intent);

        } catch (Exception e) {
            // Still broadcasts MESSAGE_RECEIVED, carrying whatever extras were added before the
            // failure.
            Log.e("RecvMsg", "Post-processing of received messages failed", e);
            intent.setAction(RccBroadcastReceiver.BroadCastType.MESSAGE_RECEIVED.getAction());
            _context.sendBroadcast(intent);
        }
    }

    /**
     * Get the last time message retrieval happened.
     */
    private String getLastRetrivalTime() {
        SharedPreferences sharedPreferences =
                _context.getSharedPreferences("PREF_RCCOMM", Context.MODE_PRIVATE);

        // Returns "(null)" when no time has been stored, and that string is passed to receiveMsg
        // unchanged.
        return sharedPreferences.getString("lastRetrivalTime", "(null)");
    }

    /**
     * Store the last time message retrieval happened to local.
     */
    private void storeLastRetrivalTime(Date date) {
        // Stored as whole seconds: a getTime of 90500 ms gives "90".
        Long timeStampLong = date.getTime() / 1000;

        String timeStampStr = Long.toString(timeStampLong);

        SharedPreferences sharedPreferences =
                _context.getSharedPreferences("PREF_RCCOMM", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("lastRetrivalTime", timeStampStr);

        // commit writes synchronously, here on the UI thread where onPostExecute runs.
        editor.commit();
    }

    private boolean searchUnknownPersonWithID(String uuid) {
        boolean result = false;

        // A value that parses as a UUID is looked up as a group, anything else as an individual.
        boolean isNomalUUID = false;
        try {
            UUID.fromString(uuid);
            isNomalUUID = true;
        } catch (Exception e) {

        }

        try {
            PersonObj tmpContactObj = new PersonObj();
            tmpContactObj.setSource(PersonObj.SOURCE_DEFAULT_CONTACT);
            tmpContactObj.setIsRegistered(true);

            // Up to three lookups; the first success stores the contact in the application and
            // returns true, while three failures or an exception return false.
            for (int numOfRepetitions = 0; numOfRepetitions < 3; numOfRepetitions++) {
                /**
                 * It might be Group person
                 */
                if (isNomalUUID) {
                    if (ConnectHelper_SearchGroupDetail.getGroupContact(uuid, tmpContactObj, _userID)) {
                        _mainApplication.insertContactPerson(tmpContactObj);
                        return true;
                    } else {
                        try {
                            Thread.sleep(SECOND_TO_WAIT * 1000);
                        } catch (InterruptedException e) {
                        }
                    }
                } else {
                    if (ConnectHelper_SearchIndividualShortDetail.getIndividualShortContact(uuid, tmpContactObj)) {
                        _mainApplication.insertContactPerson(tmpContactObj);
                        return true;
                    } else {
                        try {
                            Thread.sleep(SECOND_TO_WAIT * 1000);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }

        } catch (Exception e) {
            Log.e("Error", "ContactList_SqlHelper - searchUnknownPersonWithID");
        }

        return result;
    }
}
