package com.pelnorex.rcCommunicator.Helper;

import android.content.Context;

import com.google.gson.Gson;
import com.pelnorex.rcCommunicator.enums.PreferenceKeysEnum;

/**
 * Keeps objects in shared preferences as JSON, each read back as the type its key names.
 */
public class SharePreferencesUtils {

    private static final String PREF_NAME = "PREF_RECORDS";

    public static void saveRecord(Context context, PreferenceKeysEnum key, Object record) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(key.name(), record == null ? null : new Gson().toJson(record)).commit();
    }

    /** null when nothing is stored or the stored JSON cannot be read. */
    public static Object getRecord(Context context, PreferenceKeysEnum key) {
        String json = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key.name(), null);
        if (json == null) return null;
        try {
            return new Gson().fromJson(json, key.getType());
        } catch (Exception e) {
            return null;
        }
    }
}
