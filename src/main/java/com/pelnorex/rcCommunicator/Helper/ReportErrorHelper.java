package com.pelnorex.rcCommunicator.Helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.pelnorex.rcCommunicator.BuildConfig;
import com.pelnorex.rcCommunicator.Config;
import com.pelnorex.rcCommunicator.rc_object.MessageObj;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Error reporting: errors are written to the log and to a small error log file in the app's
 * files folder; a registration error is sent by e-mail to the support address by the user.
 */
public class ReportErrorHelper {

    private static final String TAG = "ReportErrorHelper";
    private static final String ERROR_LOG_FILE = "error_log.txt";
    private static final long MAX_LOG_SIZE = 256 * 1024;

    public static void reportErrorLog(Context context, String message, String userID) {
        Log.e(TAG, "user " + userID + ": " + message);
        if (context == null) return;
        try {
            File file = new File(context.getFilesDir(), ERROR_LOG_FILE);
            // The file is started again once it grows too big
            boolean append = file.length() < MAX_LOG_SIZE;
            FileWriter writer = new FileWriter(file, append);
            try {
                writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())
                        + " [" + userID + "] v" + BuildConfig.VERSION_NAME + " " + message + "\n");
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot write the error log: " + e.getMessage());
        }
    }

    public static void reportSendMessageError(Context context, String errorMessage, MessageObj message, String userID) {
        String detail = message == null ? "" : String.format(" (msgID: %s, receiver: %s, type: %s)",
                message.getMsgID(), message.getReceiverID(), message.getSendType());
        reportErrorLog(context, "Send message error: " + errorMessage + detail, userID);
    }

    /** Opens the e-mail app with the error details addressed to the support address. */
    public static void reportRegistrationError(Context context, String content) {
        reportErrorLog(context, "Registration error: " + content, null);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Config.EMAIL_FOR_REPORTING_PROBLEM));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Registration problem (Android " + BuildConfig.VERSION_NAME + ")");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        try {
            context.startActivity(Intent.createChooser(intent, "Email").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            Log.e(TAG, "no e-mail app: " + e.getMessage());
        }
    }
}
