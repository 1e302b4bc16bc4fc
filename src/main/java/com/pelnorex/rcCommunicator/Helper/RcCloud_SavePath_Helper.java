package com.pelnorex.rcCommunicator.Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.pelnorex.rcCommunicator.Feeds;

import java.io.File;

/**
 * Keeps the local folder that downloaded RcCloud files are saved under. The folder is stored in
 * shared preferences and mirrored into Feeds.RC_CLOUD_SAVE_FILE_DIRECTORY and
 * Feeds.RC_CLOUD_SAVE_FILE_Path, which the download code reads.
 */
public class RcCloud_SavePath_Helper {

    private static final String PREF_NAME = "PREF_RCCLOUD";
    private static final String PREF_SAVE_PATH = "PREF_RCCLOUD_SAVE_PATH";
    private static final String SAVE_FOLDER = "/pelnorex_Cloud/";

    /**
     * True when a folder was stored before; the stored folder is then loaded into Feeds.
     */
    public static boolean checkHaveSavePath(Context context) {
        String path = getPreferences(context).getString(PREF_SAVE_PATH, null);
        if (path == null || path.length() == 0)
            return false;
        Feeds.RC_CLOUD_SAVE_FILE_DIRECTORY = path;
        Feeds.RC_CLOUD_SAVE_FILE_Path = path;
        return true;
    }

    /**
     * Stores Feeds.RC_CLOUD_SAVE_FILE_DIRECTORY, or the default folder when none is set, and
     * creates the folder.
     */
    public static void setSavePath(Context context) {
        String path = Feeds.RC_CLOUD_SAVE_FILE_DIRECTORY;
        if (path == null || path.length() == 0)
            path = getDefaultSavePath(context);
        new File(path).mkdirs();
        Feeds.RC_CLOUD_SAVE_FILE_DIRECTORY = path;
        Feeds.RC_CLOUD_SAVE_FILE_Path = path;
        getPreferences(context).edit().putString(PREF_SAVE_PATH, path).apply();
    }

    /**
     * The stored folder, or the default folder when nothing is stored yet.
     */
    public static String getSavePath(Context context) {
        String path = getPreferences(context).getString(PREF_SAVE_PATH, null);
        return (path == null || path.length() == 0) ? getDefaultSavePath(context) : path;
    }

    static String getDefaultSavePath(Context context) {
        File root = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (root == null)
            root = context.getFilesDir();
        return root.getAbsolutePath() + SAVE_FOLDER;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
