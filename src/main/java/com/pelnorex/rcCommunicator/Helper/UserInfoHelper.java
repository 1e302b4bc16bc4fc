package com.pelnorex.rcCommunicator.Helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnorex.rcCommunicator.encryption.Decryption;
import com.pelnorex.rcCommunicator.encryption.Encryption;

/**
 * Keeps the signed-in user's credentials. The user name is stored as it is and the password only
 * in its encrypted form (as Login_Activity sends it); the decrypted copy is cached in memory.
 */
public class UserInfoHelper {

    private static final String PREF_NAME = "PREF_USER_INFO";
    private static final String PREF_USERNAME = "PREF_USERNAME";
    private static final String PREF_PASSWORD = "PREF_PASSWORD";
    private static final String STAFF_ID_PATTERN = "^[a-zA-Z]+[A-Za-z0-9-_.]*$";

    private static UserInfo _decryptedUserInfo;

    public static class UserInfo {
        public String username;
        public String password;

        public UserInfo(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

    /** Stores the user name and the already encrypted password. */
    public static synchronized void storeUserInfo(Context context, String username, String encryptedPassword) {
        getPreferences(context).edit().putString(PREF_USERNAME, username)
                .putString(PREF_PASSWORD, encryptedPassword).commit();
        _decryptedUserInfo = null;
    }

    /** Stores the user name and a plain password, which is encrypted first. */
    public static void storePlainUserInfo(Context context, String username, String plainPassword) {
        storeUserInfo(context, username, Encryption.encrypt(plainPassword));
    }

    /** The stored user name and encrypted password (fields are null when nothing is stored). */
    public static UserInfo getEncryptedStoredUserInfo(Context context) {
        SharedPreferences pref = getPreferences(context);
        return new UserInfo(pref.getString(PREF_USERNAME, null), pref.getString(PREF_PASSWORD, null));
    }

    /**
     * The stored user name and plain password. The decrypted copy is kept in memory; reload reads
     * the stored values again.
     */
    public static synchronized UserInfo getDecrytedStoredUserInfo(Context context, boolean reload) {
        if (_decryptedUserInfo == null || reload) {
            UserInfo stored = getEncryptedStoredUserInfo(context);
            _decryptedUserInfo = new UserInfo(stored.username, Decryption.decrypt(stored.password));
        }
        return new UserInfo(_decryptedUserInfo.username, _decryptedUserInfo.password);
    }

    /**
     * Credentials for the intranet's HTTP authentication: the signed-in user's, as last read by
     * getDecrytedStoredUserInfo (empty fields before that).
     */
    public static synchronized UserInfo getRcIntranetUserInfo() {
        if (_decryptedUserInfo == null) return new UserInfo("", "");
        return new UserInfo(_decryptedUserInfo.username, _decryptedUserInfo.password);
    }

    /** Staff ids start with letters (e.g. "rc.chantm"); public users sign in with a phone number. */
    public static boolean isStaffUser(String userId) {
        return userId != null && userId.matches(STAFF_ID_PATTERN);
    }

    public static synchronized void clearUserInfo(Context context) {
        getPreferences(context).edit().clear().commit();
        _decryptedUserInfo = null;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
