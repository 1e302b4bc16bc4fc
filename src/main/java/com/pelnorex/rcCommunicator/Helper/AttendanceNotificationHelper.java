/*
 * Shows and removes the two notifications of the attendance retry queue: an ongoing progress
 * notification and a tappable result notification. Each uses its own fixed id, so a new one
 * replaces the one shown. Both use one low-importance channel, which is created before each post
 * on Android O and later. Tapping the result opens NotificationHandlerActivity with its title and
 * content as extras.
 */
package com.pelnorex.rcCommunicator.Helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.enums.IntentExtraEnum;
import com.pelnorex.rcCommunicator.notification.NotificationHandlerActivity;

public class AttendanceNotificationHelper {


    /**
     * Posting again with the same id replaces the notification shown instead of adding a second
     * one.
     */
    private static final int PROGRESS_NOTIFICATION_ID = 10001;
    private static final int RESULT_NOTIFICATION_ID = 10002;
    private static final String CHANNEL_ID = "CHANNEL_ID";

    public static void showProgressNotification(Context context) {
    //Remove previous result notification
        removeNotification(context, RESULT_NOTIFICATION_ID);


        // Ongoing and not auto-cancelled, so the user cannot swipe it away. It is dropped after
        // 30000 milliseconds if not removed earlier.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon_small_bubble)
                .setContentText(context.getString(R.string.attendance_queue_retry_processing_notification_content))
                .setAutoCancel(false)
                .setOngoing(true)
                .setTimeoutAfter(30000)
                .setContentTitle(context.getString(R.string.attendance_queue_retry_processing_notification_title));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(context.getString(R.string.attendance_queue_retry_processing_notification_title));
        mBuilder.setStyle(bigTextStyle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            // Creating a channel whose id already exists does not reset its importance or the
            // user's settings, so repeating this on every post only updates the name.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, context.getText(R.string.attendance_queue_retry_notification_channel_name), importance);
            if(notificationManager != null){
                notificationManager.createNotificationChannel(notificationChannel);
            }
            mBuilder.setChannelId(CHANNEL_ID);
        }

        if(notificationManager != null)
            notificationManager.notify(PROGRESS_NOTIFICATION_ID, mBuilder.build());
    }

    public static void removeProgressNotification(Context context){
        removeNotification(context, PROGRESS_NOTIFICATION_ID);
    }


    private static void removeNotification(Context context, int id){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null){
            notificationManager.cancel(id);
        }
    }

    /**
     * Uses the default result title. contentText is the collapsed line, and content is the
     * expanded text and the dialog body.
     */
    public static void showResultNotification(Context context, String contentText, String content){
        showResultNotification(context, context.getString(R.string.attendance_queue_retry_result_notification_title), contentText, content);
    }


    public static void showResultNotification(Context context, String title, String contentText, String content){

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon_small_bubble)
                .setContentText(contentText)
                .setAutoCancel(true)
                .setContentTitle(title);

        Intent notificationIntent = new Intent(context, NotificationHandlerActivity.class);
        notificationIntent.putExtra(IntentExtraEnum.ATTENDANCE_NOTIFICATION_ALERT_DIALOG_TITLE.name(), title);
        notificationIntent.putExtra(IntentExtraEnum.ATTENDANCE_NOTIFICATION_ALERT_DIALOG_CONTENT.name(), content);

        // The request code is fixed and FLAG_UPDATE_CURRENT is set, so a newer result overwrites
        // the title and content extras of the earlier pending intent instead of creating a second
        // one.
        PendingIntent intent = PendingIntent.getActivity(context, RESULT_NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        mBuilder.setContentIntent(intent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(content);
        mBuilder.setStyle(bigTextStyle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, context.getText(R.string.attendance_queue_retry_notification_channel_name), importance);
            if(notificationManager != null){
                notificationManager.createNotificationChannel(notificationChannel);
            }
            mBuilder.setChannelId(CHANNEL_ID);
        }

        // When no notification manager is available, nothing is posted and no error is raised.
        if(notificationManager != null)
            notificationManager.notify(RESULT_NOTIFICATION_ID, mBuilder.build());

    }


}
