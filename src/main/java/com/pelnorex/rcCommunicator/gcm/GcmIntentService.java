/*
 * Processes intents handed over by GcmBroadcastReceiver on IntentService's worker thread. A
 * registration intent passes its new ID to ServerUtilities; any other intent only records the
 * application and unparcels its extras, and in both cases the receiver's wake lock is released.
 * Helpers post a new-message notification whose sound and vibration follow stored preferences and
 * the screen in front, broadcast a message-received signal, and compare a sender with the current
 * chat partner.
 */
package com.pelnorex.rcCommunicator.gcm;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.conversation_list.Conversation_Activity;
import com.pelnorex.rcCommunicator.login.SplashSscreen_Activity;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.MainService_Receiver;

import java.util.List;

public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	private static final String TAG = "GcmIntentService";
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	/**
	 * Set only on the non-registration path of onHandleIntent; sendNotification treats null as the
	 * conversation screen not being in front.
	 */
	private MainApplication _application;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();

		// A registration intent is handled before the extras are touched and returns early,
		// releasing the wake lock first.
		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			String registration = intent.getStringExtra("registration_id");
			Log.d(TAG, "gcm receive new registration id: " + registration);
			// ServerUtilities ignores an ID equal to the one it already holds; otherwise it stores
			// the ID and reruns registration.
			new ServerUtilities((MainApplication)getApplication(), registration);
			WakefulBroadcastReceiver.completeWakefulIntent(intent);
			return;
		}
		_application = (MainApplication)getApplication();
		extras.isEmpty(); // has effect of unparcelling Bundle
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	private void sendNotification(String gcmContent) {
		String[] msgDetails = null;
		// Null or blank content leaves msgDetails null and ends the method without a notification;
		// the split parts serve only this check.
		if (gcmContent != null && gcmContent.trim().length() > 0) {
			msgDetails = gcmContent.split(":");
		}
		
		if (msgDetails == null) return;
		
		mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		Intent goto_intent = new Intent(this, SplashSscreen_Activity.class);
		goto_intent.putExtra(RcEnum.INTENT_EXTRA_TAB_INDEX, 0);
		goto_intent.putExtra(RcEnum.INTENT_EXTRA_IS_STAFF_USER, true);
		goto_intent.putExtra(RcEnum.INTENT_EXTRA_GCM_RECEIVED_MSG, true);
		
		// Tapping the notification reopens the splash screen on tab 0 with flags for a staff user
		// and a received GCM message.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, goto_intent, PendingIntent.FLAG_IMMUTABLE);

		String contentTitle = getResources().getString(R.string.NewMsg_Notification_TickerText);
		String title = getResources().getString(R.string.NewMsg_Notification_Title);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.app_icon_small_bubble)
		.setTicker(contentTitle)
		.setWhen(System.currentTimeMillis())
		.setContentTitle(title)
		.setContentText(gcmContent.trim())
		.setContentIntent(contentIntent)
		.setAutoCancel(true);
		SharedPreferences prefs = getSharedPreferences("PREF_RCCOMM", Context.MODE_PRIVATE);
		// Missing vibrate and sound settings both default to true.
		boolean isVibrate = prefs.getBoolean("PREF_SETTING_VIBRATE", true);
		boolean isSound = prefs.getBoolean("PREF_SETTING_SOUND", true);
		// While the conversation screen is in front, sound is never requested: only vibration, or
		// lights when vibration is off.
		if (_application != null && isConversationActivityOnScreen()) {
			try {
				if (isVibrate) {
					builder.setDefaults(Notification.DEFAULT_VIBRATE);
				} else {
					builder.setDefaults(Notification.DEFAULT_LIGHTS);
				}
			} catch (Exception e) {	}
		} else {
			// Example: vibrate on and sound off gives DEFAULT_VIBRATE; both off falls back to
			// DEFAULT_LIGHTS.
			if (isVibrate && isSound) {
				builder.setDefaults(Notification.DEFAULT_ALL);
			} else if (isVibrate) {
				builder.setDefaults(Notification.DEFAULT_VIBRATE);
			} else if (isSound) {
				builder.setDefaults(Notification.DEFAULT_SOUND);
			} else {
				builder.setDefaults(Notification.DEFAULT_LIGHTS);
			}
		}

		// A fixed ID makes each new notification replace the previous one rather than stack.
		mNotificationManager.notify(NOTIFICATION_ID, builder.build());

	}

	private void receiveMessage(String gcmContent) {
		Log.d("GCM Service", "GCM Service  MainService_Receiver.GCM_RECEIVE_MESSAGE " + gcmContent);
		// Only the action is broadcast; the message content is logged but not attached.
		Intent intent = new Intent();
		intent.setAction(MainService_Receiver.GCM_RECEIVE_MESSAGE);
		this.sendBroadcast(intent);
	}

	private boolean isConversationActivityOnScreen()
	{
		try
		{
			ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
			// Only the topmost task is inspected; the result is true when its top activity is
			// Conversation_Activity in this package, and an exception shows an error toast and
			// yields false.
			List<ActivityManager.RunningTaskInfo> lstActivityOnScreen = am.getRunningTasks(1);
			return (!lstActivityOnScreen.isEmpty()) && getPackageName().equals(lstActivityOnScreen.get(0).topActivity.getPackageName()) && Conversation_Activity.class.getName().equals(lstActivityOnScreen.get(0).topActivity.getClassName());
		}
		catch (Exception e)
		{
			Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	private boolean isSenderNotChatingWith(String sender)
	{
		// True only when a chat partner is set and differs from sender; with no partner it is
		// false. Example: partner bob, sender amy gives true.
		boolean result = false;
		String userWhoIsChatingWith = _application.getUserWhoIsChatingWith();
		if (userWhoIsChatingWith != null && userWhoIsChatingWith.length() > 0)
		{
			result = !sender.equals(userWhoIsChatingWith);
		}
		return result;
	}
}
