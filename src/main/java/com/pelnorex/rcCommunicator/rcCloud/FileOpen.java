/*
 * Starts a viewer for a local file. It turns the file into a URI and guesses the MIME type from
 * the file name. When no app handles the view intent, it falls back to a toast.
 */
package com.pelnorex.rcCommunicator.rcCloud;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.enums.MimeType;

import java.io.File;

/**
 * Opens a downloaded file in an app that can view its type.
 */
public class FileOpen {

    public static void openFile(final Context context, File file) {
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, "com.pelnorex.rcCommunicator.fileProvider", file)
                : Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, getMimeType(file.getName()));
        // The read permission lets the viewer open the content URI; NEW_TASK lets a context that
        // is not an Activity start the activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Called from the download thread, so the toast is posted to the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, context.getString(R.string.rccloud_message_no_app_to_open), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * MIME type from the file name's extension; any type when the extension is unknown.
     */
    public static String getMimeType(String fileName) {
        if (fileName != null && fileName.lastIndexOf('.') >= 0) {
            // The extension keeps its dot, so "Report.PDF" gives ".pdf" for MimeType, while the
            // platform map gets "pdf" without the dot.
            String extension = fileName.substring(fileName.lastIndexOf('.')).toLowerCase();
            MimeType mimeType = MimeType.fromExtension(extension);
            if (mimeType != null)
                return mimeType.getType();
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1));
            if (type != null)
                return type;
        }
        return "*/*";
    }
}
