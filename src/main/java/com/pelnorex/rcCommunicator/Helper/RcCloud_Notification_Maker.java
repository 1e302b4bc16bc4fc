/*
 * Builds and posts RcCloud transfer notifications on one low-importance channel.
 * makeProgressNotification posts an indeterminate bar and returns its builder. updateProgress and
 * progressFinished take that builder and the same id, change it and post again, so each post
 * replaces the previous one. The finishing step makes the notification dismissible and, when given
 * a file Uri, makes a tap open the file.
 */
package com.pelnorex.rcCommunicator.Helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.enums.RcCloudActionEnum;
import com.pelnorex.rcCommunicator.rcCloud.FileOpen;

/**
 * Progress notifications of RcCloud uploads and downloads. Each transfer keeps its own
 * notification id, so its later updates replace the same notification.
 */
public class RcCloud_Notification_Maker {

    /**
     * Every notification is posted on this channel; on Android 8.0 and later, notify creates the
     * channel.
     */
    private static final String CHANNEL_ID = "RcCloud_Channel";

    public static NotificationCompat.Builder makeProgressNotification(Context context, String name, int notificationId, RcCloudActionEnum action) {
        return makeProgressNotification(new NotificationCompat.Builder(context, CHANNEL_ID), context, name, notificationId, action);
    }

    /**
     * Sets the given builder up as an indeterminate progress notification titled with the file
     * name and posts it.
     */
    public static NotificationCompat.Builder makeProgressNotification(NotificationCompat.Builder builder, Context context, String name, int notificationId, RcCloudActionEnum action) {
        // Any action other than UploadFile gets the download icon and text.
        boolean isUpload = action == RcCloudActionEnum.UploadFile;
        builder.setChannelId(CHANNEL_ID)
                .setSmallIcon(isUpload ? android.R.drawable.stat_sys_upload : android.R.drawable.stat_sys_download)
                .setContentTitle(name)
                .setContentText(context.getString(isUpload ? R.string.rccloud_notification_uploading : R.string.rccloud_notification_downloading))
                .setOngoing(true)
                .setAutoCancel(false)
                .setOnlyAlertOnce(true)
                .setContentIntent(null)
                .setProgress(100, 0, true);
        // The notification is posted at once, so it shows before the first progress update.
        notify(context, notificationId, builder);
        return builder;
    }

    public static void updateProgress(NotificationCompat.Builder builder, int total, int done, long remainingMs, Context context, int notificationId, RcCloudActionEnum action) {
        // The product is computed in long because done 30,000,000 times 100 overflows int. For
        // example, done 512 of total 2048 gives 25. A total of 0 or less shows 0 with an
        // indeterminate bar.
        int percent = total > 0 ? (int) (done * 100L / total) : 0;
        builder.setProgress(100, percent, total <= 0)
                .setContentText(String.format(context.getString(R.string.rccloud_notification_progress), percent, remainingMs / 1000));
        notify(context, notificationId, builder);
    }

    /**
     * Ends the progress; a given file Uri makes a tap on the notification open the file.
     */
    public static void progressFinished(NotificationCompat.Builder builder, Context context, int notificationId, Uri fileUri, RcCloudActionEnum action) {
        boolean isUpload = action == RcCloudActionEnum.UploadFile;
        // Max 0 removes the bar, and the notification stops being ongoing and is cleared when
        // tapped.
        builder.setProgress(0, 0, false)
                .setOngoing(false)
                .setAutoCancel(true)
                .setSmallIcon(isUpload ? android.R.drawable.stat_sys_upload_done : android.R.drawable.stat_sys_download_done)
                .setContentText(context.getString(isUpload ? R.string.rccloud_notification_upload_done : R.string.rccloud_notification_download_done));
        if (fileUri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The MIME type is guessed from the Uri's last path segment.
            intent.setDataAndType(fileUri, FileOpen.getMimeType(fileUri.getLastPathSegment()));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Using the notification id as the request code keeps the PendingIntents of different
            // transfers apart. FLAG_UPDATE_CURRENT refreshes the data of an existing one with the
            // same code.
            builder.setContentIntent(PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        notify(context, notificationId, builder);
    }

    private static void notify(Context context, int notificationId, NotificationCompat.Builder builder) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager, nothing is posted and no error is raised.
        if (manager == null)
            return;
        // Creating a channel that already exists does not duplicate it, so this runs on every
        // post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.rccloud_notification_channel_name), NotificationManager.IMPORTANCE_LOW));
        manager.notify(notificationId, builder.build());
    }
}
