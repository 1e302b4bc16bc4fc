package com.pelnorex.rcCommunicator.main;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.pelnorex.rcCommunicator.AsyncTask.RecvMsg_ConnectTask;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.conversation_list.Conversation_Activity;
import com.pelnorex.rcCommunicator.gcm.GcmIntentService;
import com.pelnorex.rcCommunicator.gcm.ServerUtilities;
import com.pelnorex.rcCommunicator.rc_object.PersonObj;
import com.pelnorex.rcCommunicator.sql_helper.Conversation_SqlHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Background service that polls the server for messages on an alarm schedule whenever GCM is not
 * ready, and that posts the unread-message notification. The delay between polls grows along
 * SECONT_TO_RECEIVE_MESSAGE.
 */
public class MainService extends Service {
    
    public class LocalBinder extends Binder {
        MainService getService() {
            return MainService.this;
        }
    }
    // Delays in seconds between successive receive-message alarms
    public static int[] SECONT_TO_RECEIVE_MESSAGE = { 10, 10, 20, 20, 20, 20, 20, 60, 60, 60, 120, 120, 120, 180, 180, 180, 5 * 60, 10 * 60, 15 * 60 };
    /**
     * Index into SECONT_TO_RECEIVE_MESSAGE for the next poll delay. It is reset to 0 whenever
     * faster polling is wanted, such as after a send, a manual request or an open chat.
     */
    private int _currSecondToRecvMsgIndex = 0;
    private Intent _intent;
    private Conversation_SqlHelper _conversationSqlHelper;
    private AlarmManager _alarmManager;
    private PendingIntent _recvMsgIntent;
    
    private MainService_Receiver _mainReceiver;
    private String _userID;
    private String _uuid;
    private MainApplication _mainApplication;
    private NotificationManager _notificationManager;
    
    private static boolean _isCustomSound;
    private static boolean _isCustomVibrate;
    private static ArrayList<PersonObj> _contactCustomVibrateObjList;
    private static int _noOfUnreadMsg = 0;
    
    private final IBinder mBinder = new LocalBinder();
    /**
     * Set once the schedule has reached the last table entry and been handed to a 15-minute
     * inexact repeating alarm. It stops setNextAlarm from registering that repeating alarm a
     * second time.
     */
    private boolean _isInexactRepeatMode = false;
    
    private boolean _isConnected = false;
    private Date _lastReceiveMsgTime = new Date();
    /**
     * Guard so that only one receive task runs at a time. allowNextReceiveMessageRequest clears it
     * once the receive has ended.
     */
    private boolean _isReceivingMessageFromServer = false;
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("MainService", "onstart");
        
        super.onStartCommand(intent, flags, startId);
        _intent = intent;
        
        _mainApplication = (MainApplication) getApplication();
        _isReceivingMessageFromServer = false;
        String userID = _mainApplication.getUserID();
        
        String uuid = _mainApplication.getUUID();
        _conversationSqlHelper = _mainApplication.getConversationDBHelper();
        
        // Without a logged-in user there is nothing to poll for. The service therefore asks not to
        // be restarted and skips registering the receiver and the alarm.
        if (userID == null) {
            return START_NOT_STICKY;
        }
        
        _userID = userID.toLowerCase();
        _uuid = uuid;
        _mainReceiver = new MainService_Receiver(_userID, _uuid, _conversationSqlHelper, this);
        
        _notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        
        // Connectivity must be known before polling starts, because receiveMessageFromServer does
        // nothing while _isConnected is false.
        checkConnectioness();
        initializeSendingMsg();
        registerReceiver();
        // The PendingIntent has to exist before setAlarm runs, since setAlarm cancels and
        // schedules this exact intent.
        setRecvMsgIntent();
        
        _contactCustomVibrateObjList = _mainApplication.getContactCustomVibrateArray();
        
        if (! ServerUtilities.isGCMReady()) {
            setAlarm();
        }
        
        _mainApplication.setHaveUnsendMsg(true);
        
        return START_STICKY;
    }
    
    @Override
    public void onDestroy() {
        // Both fields stay null when onStartCommand returned early for a missing user, so each one
        // is checked before use.
        if (_alarmManager != null && _recvMsgIntent != null) {
            _alarmManager.cancel(_recvMsgIntent);
        }
        if (_mainReceiver != null) {
            unregisterReceiver(_mainReceiver);
        }
        super.onDestroy();
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MainService_Receiver.GCM_RECEIVE_MESSAGE);
        filter.addAction(MainService_Receiver.ACTION_ALARM_RECEIVE_MSG);
        filter.addAction(MainService_Receiver.ACTION_MESSAGE_RECEIVED);
        filter.addAction(MainService_Receiver.ACTION_MESSAGE_SENT);
        filter.addAction(MainService_Receiver.ACTION_DETECT_NETWORK_CONNECTION);
        filter.addAction(MainService_Receiver.ACTION_CONVERSATION_SHOW_MESSAGE);
        filter.addAction(MainService_Receiver.ACTION_CONVERSATION_MANUAL_RECEIVE_MSG);
        // The receiver is registered as not exported so that only this app can deliver these
        // actions, including the alarm action.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) registerReceiver(_mainReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(_mainReceiver, filter);
    }
    
    /**
     * Restarts the poll schedule from its shortest delay. With the table as it stands, the first
     * alarm fires 10 seconds from now. No alarm is set while the device is offline; the
     * connectivity broadcast calls this method again once a network is back.
     */
    private void setAlarm() {
        if (_alarmManager == null) {
            _alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        }
        
        synchronized (this) {
            _currSecondToRecvMsgIndex = 0;
            
            _isInexactRepeatMode = false;
            
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo() != null) {
                
                if (cm.getActiveNetworkInfo().isConnected()) {
                    // Reads entry 0 and leaves the index at 1.
                    long lengthInSecond = SECONT_TO_RECEIVE_MESSAGE[_currSecondToRecvMsgIndex++];
                    long lengthInMillisecond = lengthInSecond * 1000;
                    long triggerTime = SystemClock.elapsedRealtime() + lengthInMillisecond;
                    
                    // Any pending alarm is dropped first so that only one receive alarm is ever
                    // outstanding.
                    _alarmManager.cancel(_recvMsgIntent);
                    
                    _alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, _recvMsgIntent);
                }
            }
        }
    }
    
    /**
     * Schedules the next poll after each one. While no chat is open the delay steps further up the
     * table; with a chat open it drops back to the shortest delay.
     */
    void setNextAlarm() {
        synchronized (this) {
            synchronized (this) {
                
                if (! _isConnected && ! ServerUtilities.isGCMReady()) {
                    _alarmManager.cancel(_recvMsgIntent);
                }
                
                String userWhoIsChatingWith = _mainApplication.getUserWhoIsChatingWith();
                
                if (userWhoIsChatingWith == null || "".equals(userWhoIsChatingWith)) {
                    // The index stops at the last entry rather than running past the end of the
                    // array.
                    if (_currSecondToRecvMsgIndex + 1 < SECONT_TO_RECEIVE_MESSAGE.length) {
                        _currSecondToRecvMsgIndex++;
                    }
                } else {
                    _currSecondToRecvMsgIndex = 0; // to be faster
                }
            
            // Every entry except the last is used as a one-shot delay. Once the index reaches the
            // last entry, polling switches to a repeating alarm every 15 minutes.
            if (!(_currSecondToRecvMsgIndex + 1 == SECONT_TO_RECEIVE_MESSAGE.length)) {
                long lengthInSecond = SECONT_TO_RECEIVE_MESSAGE[_currSecondToRecvMsgIndex];
                long lengthInMillisecond = lengthInSecond * 1000;
                long triggerTime = SystemClock.elapsedRealtime() + lengthInMillisecond;
                
                _alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, _recvMsgIntent);
            } else {
                
                if (! _isInexactRepeatMode) {
                    // The first repeat comes 15 minutes from now and then every 15 minutes after
                    // that. The system may batch these, so the times are not exact.
                    _alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_FIFTEEN_MINUTES, _recvMsgIntent);
                    _isInexactRepeatMode = true;
                    
                    Log.d("AlarmManager", "Start Repeart in Inexact Repeat Mode");
                }
            }
            }
        }
    }
    
    private void setRecvMsgIntent() {
        try {
            Intent intent = new Intent();
            intent.setAction(MainService_Receiver.ACTION_ALARM_RECEIVE_MSG);
            // Request code 0 with the same action always produces the same PendingIntent. That is
            // what lets cancel() elsewhere match the alarm that was set.
            _recvMsgIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } catch (Exception e) {
            Log.d("Error", "MainService-setRecvMsgIntent()");
        }
    }
    
    synchronized void receiveMessageFromServer() {
        // A new receive starts only while connected, and only if none is running or the last one
        // began more than 5 seconds ago. The 5-second check keeps a receive that never reported
        // back from blocking polling forever.
        if (_isConnected && (_isReceivingMessageFromServer == false || checkIs5SAfterLastReceiveTime())) {
            Log.w("MainService", "1. MainService starts receiving Message From Server");
            
            _isReceivingMessageFromServer = true;
            RecvMsg_ConnectTask recvMsgConnectTask = new RecvMsg_ConnectTask(this, _mainApplication, _userID, _uuid, null, _conversationSqlHelper, null);
            recvMsgConnectTask.execute();
            
            // The start time is recorded here so that checkIs5SAfterLastReceiveTime can measure
            // against it.
            _lastReceiveMsgTime = new Date();
        }
        else {
            Log.w("MainService", "2. New request is neglected. MainService is receiving Message From Server");
        }
    }
    
    synchronized void sendImageInQueue(){
        try{
            _mainApplication.sendImagePathInWaitingList();
        } catch (Exception e) {
            Log.d("Error", "MainService-checkMessageStatus");
        }
    }
    
    synchronized void resendNotSentMsg() {
        try {
            _conversationSqlHelper.resendNotSentMsg();
        } catch (Exception e) {
            Log.d("Error", "MainService-checkMessageStatus");
        }
    }
    
    private void initializeSendingMsg() {
        synchronized (this) {
            synchronized (this) {
                if (_conversationSqlHelper != null) {
                    Log.d("MainService", "initializeSendingMsg() ");
                    _conversationSqlHelper.initializeSendingMsg();
                }
            }
        }
    }
    
    /**
     * Called on a connectivity change. On the offline-to-online edge it restarts the poll schedule
     * and resends queued messages. On the online-to-offline edge it cancels the poll alarm.
     */
    synchronized void checkConnectionChangeByAlarm() {
        
        // The previous state is copied before checkConnectioness overwrites _isConnected, so that
        // the edge between the two states can still be detected.
        boolean preIsConnected = _isConnected;
        
        boolean isConnectedNow = checkConnectioness();
        
        if (preIsConnected == false && isConnectedNow == true) {
            if (! ServerUtilities.isGCMReady()) {
                setAlarm();
            }
            resendNotSentMsg();
        }
        else if (preIsConnected == true && isConnectedNow == false) {
            if ((_recvMsgIntent != null) && (_alarmManager != null)) {
                _alarmManager.cancel(_recvMsgIntent);
            }
        }
        
    }
    
    /**
     * Shows notification 1 with the given text. The method returns without doing anything when the
     * text is null or blank.
     */
    synchronized void makeUnreadNotification(String multiSentmsg) {
        
        ArrayList<String> msgArray = null;
        
        if (multiSentmsg != null && multiSentmsg.trim().length() > 0) {
            // Splitting on ':' only serves as a presence check here; the notification shows the
            // whole trimmed string.
            msgArray = new ArrayList<String>(Arrays.asList(multiSentmsg.split(":")));
        }
        
        if (msgArray == null) {
            return;
        }
        
        _notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainTab.class), PendingIntent.FLAG_MUTABLE);
        
        Intent intent = new Intent(this, MainTab.class);
        intent.putExtra(RcEnum.INTENT_EXTRA_TAB_INDEX, 0);
        intent.putExtra(RcEnum.INTENT_EXTRA_IS_STAFF_USER, true);
        intent.putExtra(RcEnum.INTENT_EXTRA_GCM_RECEIVED_MSG, true);
        // This replaces the PendingIntent built just above. Both use request code 0, so the extras
        // of the intent built last are the ones that take effect.
        pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                                                                                                 
        String ticker = this.getResources().getString(R.string.NewMsg_Notification_TickerText);
        String title = this.getResources().getString(R.string.NewMsg_Notification_Title);
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.app_icon_small_bubble)
            .setTicker(ticker)
            .setWhen(System.currentTimeMillis())
            .setContentTitle(title)
            .setContentText(multiSentmsg.trim())
            .setContentIntent(pendingIntent)
            .setAutoCancel(true);
        
        SharedPreferences settings = getSharedPreferences("PREF_RCCOMM", MODE_PRIVATE);
        boolean isVibrate = settings.getBoolean("PREF_SETTING_VIBRATE", true);
        boolean isSoundEnable = settings.getBoolean("PREF_SETTING_SOUND", true);
        
        // While the conversation screen is in front, the notification never plays sound. It only
        // vibrates or lights, depending on the user's settings.
        if (_mainApplication != null && isConversationActivityOnScreen()) {
            try {
                
                if (isVibrate) {
                    builder.setDefaults(Notification.DEFAULT_VIBRATE);
                } else {
                    builder.setDefaults(Notification.DEFAULT_LIGHTS);
                }
            } catch (Exception e) {
            }
        } else {
            // Sound and vibration follow the two stored preferences. Both default to on when they
            // have never been set.
            if (isVibrate && isSoundEnable) {
                builder.setDefaults(Notification.DEFAULT_ALL);
            } else if ((isVibrate && !isSoundEnable)) {
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
            } else if ((!isVibrate && isSoundEnable)) {
                builder.setDefaults(Notification.DEFAULT_SOUND);
            } else {
                builder.setDefaults(Notification.DEFAULT_LIGHTS);
            }
        }
        
        // ID 1 is shared with removeNotifcation, and each new message replaces the previous
        // notification.
        _notificationManager.notify(GcmIntentService.NOTIFICATION_ID, builder.build());
    }
    
    // Intentionally does nothing
    synchronized void makeUnreadNotification(ArrayList<String> msgFromSenderNameArray) {
        
    }
    
    void resetCurrSecondToRecvMsgIndex() {
        synchronized (this) {
            synchronized (this) {
                _currSecondToRecvMsgIndex = 0;
            }
        }
    }
    
    synchronized void allowNextReceiveMessageRequest(){
        _isReceivingMessageFromServer = false;
        Log.w("MainService", "3. MainService receive Message From Server ends");
    }
    
    /**
     * Shows notification 0 with a progress bar at 0. After 5 seconds a background thread marks it
     * complete. The caller receives the builder so it can push updates through updateProgress.
     */
    synchronized NotificationCompat.Builder makeDownloadProgressNotification(){
        final NotificationManager mNotifyManager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder mBuilder =
        new NotificationCompat.Builder(this);
        mBuilder.setContentTitle("Picture Download")
                                .setContentText("Download in progress")
                                .setSmallIcon(R.drawable.icon);
        // Start a lengthy operation in a background thread
        new Thread(new Runnable() {
            
            public void run() {
                mBuilder.setProgress(100, 0, false);
                // Displays the progress bar for the first time.
                mNotifyManager.notify(0, mBuilder.build());
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    Log.d("MAIN Service", "sleep failure");
                }
                // When the wait is finished, updates the notification
                mBuilder.setContentText("Download complete")
                // Removes the progress bar
                .setProgress(0,0,false);
                mNotifyManager.notify(0, mBuilder.build());
            }
        }
        // Starts the thread by calling the run() method in its Runnable
        ).start();
        return mBuilder;
    }
    
    synchronized void updateProgress(NotificationCompat.Builder notification, int progress){
        final NotificationManager mNotifyManager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Sets the progress indicator to a max value, the
        // current completion percentage, and "indeterminate"
        // state
        notification.setProgress(100, progress, true);
        // Displays the updated progress bar.
        mNotifyManager.notify(0, notification.build());
        
    }
    
    private boolean isConversationActivityOnScreen() {
        try {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Looks only at the single top task to find out whether the conversation screen is
            // what the user sees.
            List<android.app.ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if (!taskInfo.isEmpty()) {
                ComponentName topActivity = taskInfo.get(0).topActivity;
                if (topActivity.getPackageName().equals(this.getPackageName()) && (topActivity.getClassName().equals(Conversation_Activity.class.getName()))) {
                    return true;
                } else {
                    return false;
                }
                
            } else {
                return false;
            }
        } catch (Exception e) {
            Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
        }
        return false;
    }
    
    private boolean checkIs5SAfterLastReceiveTime() {
        Date _5sAfter = new Date(_lastReceiveMsgTime.getTime() + 5 * 1000);
        Date currentTime = new Date();
        if (currentTime.after(_5sAfter)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Updates _isConnected as a side effect and returns it. If the check throws, the previous
     * value is left unchanged.
     */
    private boolean checkConnectioness() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                _isConnected = true;
                
            } else {
                _isConnected = false;
            }
            Log.d("MainService", "Check Connectivity = " + _isConnected);
            return _isConnected;
        } catch (Exception e) {
            Log.d("Error", "MainService-setConnectioness()");
        }
        return _isConnected;
    }
    
    public void removeNotifcation(){
        NotificationManager mNotifyManager =
        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears the message notification posted by makeUnreadNotification, which uses the same ID
        // 1.
        mNotifyManager.cancel(GcmIntentService.NOTIFICATION_ID);
    }
    
}
