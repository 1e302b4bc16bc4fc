/*
 * Resolves a picked Uri to a local file path on a background thread. getPathByUri runs an
 * AsyncTask: onPreExecute signals the start on the UI thread, doInBackground calls resolve, and
 * onPostExecute hands the result back on the UI thread. resolve returns the path of a file Uri or
 * a scheme-less Uri directly. Any other Uri is streamed into a file named by getDisplayName, and
 * any failure yields null.
 */
package com.pelnorex.videoeditortest.helper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked Uri into a readable file path in the background. A file Uri gives its own path;
 * a content Uri is copied into the app's external files folder (the cache folder if there is
 * none) under its display name. The listener hears the start and gets the path, or null when the
 * Uri cannot be read, on the UI thread.
 */
public class RcFileUtils {
    private Context mContext;
    private OnUriProcessListener mListener;

    public interface OnUriProcessListener {
        void onProcessFileStart();

        void onProcessFileFinish(String path);
    }

    public RcFileUtils(Context context, OnUriProcessListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Each call starts its own task on THREAD_POOL_EXECUTOR, so several Uris can be copied at once
     * instead of waiting in the default serial queue.
     */
    public void getPathByUri(Activity activity, final Uri uri) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                if (mListener != null) mListener.onProcessFileStart();
            }

            @Override
            protected String doInBackground(Void... voids) {
                return resolve(uri);
            }

            @Override
            protected void onPostExecute(String path) {
                if (mListener != null) mListener.onProcessFileFinish(path);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private String resolve(Uri uri) {
        if (uri == null)
            return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null)
            return uri.getPath();

        InputStream is = null;
        OutputStream os = null;
        try {
            File dir = mContext.getExternalFilesDir(null);
            // getExternalFilesDir returns null when shared storage is not available, so the copy
            // then goes to internal cache.
            if (dir == null) dir = mContext.getCacheDir();
            File file = new File(dir, getDisplayName(uri));
            is = mContext.getContentResolver().openInputStream(uri);
            // openInputStream may give null for a provider with no stream; no output file has been
            // opened at that point.
            if (is == null)
                return null;
            os = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = is.read(buffer)) != -1)
                os.write(buffer, 0, read);
            // The path is returned only after the input has been read to -1 and every chunk
            // written.
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.d("runtime", "RcFileUtils getPathByUri fail " + e.getMessage());
            return null;
        } finally {
            try {
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (Exception e) {
            }
        }
    }

    private String getDisplayName(Uri uri) {
        String name = null;
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst())
                name = cursor.getString(0);
        } catch (Exception e) {
        } finally {
            if (cursor != null) cursor.close();
        }
        // The name falls back to the current time in milliseconds with .mp4 appended in three
        // cases: the provider has no DISPLAY_NAME row, the value is empty, or the query throws.
        if (name == null || name.length() == 0)
            name = System.currentTimeMillis() + ".mp4";
        // Slashes are replaced so a name like a/b.mp4 becomes a_b.mp4 and the copy stays directly
        // inside the chosen folder.
        return name.replace('/', '_');
    }
}
