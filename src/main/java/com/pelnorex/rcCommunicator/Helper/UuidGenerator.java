package com.pelnorex.rcCommunicator.Helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The id this device registers and logs in with. It is made once (from the Android id when there
 * is one, otherwise at random) and kept, so it stays the same for the installation.
 */
public class UuidGenerator {

    private static final String PREF_NAME = "PREF_DEVICE";
    private static final String PREF_UUID = "PREF_DEVICE_UUID";

    /** null when the id can be neither read nor made (device not supported). */
    public String getStringUUID(Context context) {
        try {
            SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            String uuid = pref.getString(PREF_UUID, null);
            if (uuid == null) {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                uuid = (androidId != null && androidId.length() > 0)
                        ? UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString()
                        : UUID.randomUUID().toString();
                pref.edit().putString(PREF_UUID, uuid).commit();
            }
            return uuid;
        } catch (Exception e) {
            Log.d("runtime", "UuidGenerator getStringUUID error : " + e.getMessage());
            return null;
        }
    }
}
