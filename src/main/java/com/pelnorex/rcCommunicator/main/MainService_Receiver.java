/*
 * Routes the message service's broadcasts to the matching MainService action by comparing the
 * intent's action string against the constants declared here. The constructor keeps the user ID,
 * uuid and owning service, and onReceive drops every broadcast while the user ID is null. When
 * ServerUtilities reports GCM as not ready, several branches fall back to alarm-driven polling by
 * scheduling the next alarm or checking the connection. All handling runs under a lock on this
 * receiver, so one instance handles one broadcast at a time.
 */
package com.pelnorex.rcCommunicator.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.gcm.ServerUtilities;
import com.pelnorex.rcCommunicator.sql_helper.Conversation_SqlHelper;

import java.util.ArrayList;

public class MainService_Receiver extends BroadcastReceiver {
    
    // GCM
    public static final String GCM_RECEIVE_MESSAGE = RccBroadcastReceiver.BroadCastType.GCM_RECEIVE_MESSAGE.getAction();
    
    // Alarm
    public static final String ACTION_ALARM_RECEIVE_MSG = "ACTION_ALARM_RECEIVE_MSG";
    
    // Message
    public static final String ACTION_MESSAGE_RECEIVED = RccBroadcastReceiver.BroadCastType.MESSAGE_RECEIVED.getAction();
    public static final String ACTION_MESSAGE_SENT = RccBroadcastReceiver.BroadCastType.MESSAGE_SENT.getAction();
    
    // NetworkDetection
    public static final String ACTION_DETECT_NETWORK_CONNECTION = "android.net.conn.CONNECTIVITY_CHANGE";
    
    // ConversationShowMsg
    public static final String ACTION_CONVERSATION_SHOW_MESSAGE = RccBroadcastReceiver.BroadCastType.CONVERSATION_SHOW_MESSAGE.getAction();
    
    // Manual receive request from a conversation
    public static final String ACTION_CONVERSATION_MANUAL_RECEIVE_MSG = RcEnum.INTENT_EXTRA_CONVERSATION_MANUAL_RECEIVE_MSG;
    
    /**
     * _userID is the gate checked first in onReceive: while it is null, every broadcast is
     * ignored.
     */
    private String _userID, _uuid;
    private MainService _mainService;
    
    /**
     * Package-private, so only code in this package builds the receiver; a failure while storing
     * the arguments shows a short toast with the service as context instead of throwing.
     */
    MainService_Receiver(String userID, String uuid, Conversation_SqlHelper db, MainService mainService) {
        try {
            _userID = userID;
            _uuid = uuid;
            
            _mainService = mainService;
            
        } catch (Exception e) {
            Toast.makeText(mainService, "Error", Toast.LENGTH_SHORT).show();
            
        }
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Serialises onReceive on this instance so two broadcasts cannot drive the service's
        // receive and alarm state at once.
        synchronized (this) {
            if (_userID == null) {
                return;
            }
            
            Log.v("MainService_Receiver", intent.getAction());
            
            // A GCM push and a polling alarm both lead to the same pull from the server.
            if (intent.getAction().equals(GCM_RECEIVE_MESSAGE) ||
                intent.getAction().equals(ACTION_ALARM_RECEIVE_MSG)
            )
            {
                _mainService.receiveMessageFromServer();
                // Without GCM, each alarm re-arms the next one, so polling continues as a chain of
                // alarms.
                if (! ServerUtilities.isGCMReady()) {
                    _mainService.setNextAlarm();
                }
            } else if (intent.getAction().equals(ACTION_MESSAGE_SENT)) {// Sending Message
                // After a send, the receive-interval index is reset and the next queued image is
                // sent.
                _mainService.resetCurrSecondToRecvMsgIndex();
                _mainService.sendImageInQueue();
            } else if (intent.getAction().equals(ACTION_MESSAGE_RECEIVED)) {
                // Lets the service issue another receive request now that the last one has
                // completed.
                _mainService.allowNextReceiveMessageRequest();
                if (! ServerUtilities.isGCMReady()) {
                    String backgroundNewMsg = intent.getStringExtra(RcEnum.INTENT_EXTRA_NOTIFCATION_MSG);
                    // A single notification text takes priority; only when it is absent is the
                    // list of sender names used.
                    if (backgroundNewMsg != null) {
                        
                        _mainService.makeUnreadNotification(backgroundNewMsg);
                    } else {
                        ArrayList<String> newMessageFromSenderOnListArray = intent.getStringArrayListExtra(RcEnum.INTENT_EXTRA_ARRAY_OF_SENDER_NAME);
                        
                        _mainService.makeUnreadNotification(newMessageFromSenderOnListArray);
                    }
                }
            } else if (intent.getAction().equals(ACTION_DETECT_NETWORK_CONNECTION)) {
                // Connectivity changes matter only while polling, since GCM delivers pushes on its
                // own.
                if (! ServerUtilities.isGCMReady()) {
                    _mainService.checkConnectionChangeByAlarm();
                }
            } else if (intent.getAction().equals(ACTION_CONVERSATION_SHOW_MESSAGE)) {
                if (! ServerUtilities.isGCMReady()) {
                    _mainService.setNextAlarm();
                }
                // Opening a conversation clears the unread notification; without GCM the next poll
                // alarm is armed first.
                _mainService.removeNotifcation();
            } else if (intent.getAction().equals(ACTION_CONVERSATION_MANUAL_RECEIVE_MSG)) {
                // A manual receive from a conversation only resets the receive-interval index
                // here.
                _mainService.resetCurrSecondToRecvMsgIndex();
            }
        }
    }
    
}
