package com.pelnorex.rcCommunicator.Helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnorex.rcCommunicator.encryption.Decryption;
import com.pelnorex.rcCommunicator.main.MainApplication;

/**
 * Keeps the signed-in user's credentials. The user name is stored as it is and the password only
 * in its encrypted form (as Login_Activity sends it); the decrypted copy is cached in memory.
 */
public class UserInfoHelper {

    private static final String PREF_NAME = "PREF_USER_INFO";
    private static final String PREF_USERNAME = "PREF_USERNAME";
    private static final String PREF_PASSWORD = "PREF_PASSWORD";
    private static final String STAFF_ID_PATTERN = "^[a-zA-Z]+[A-Za-z0-9-_.]*$";

    // the last stored password decrypted, and the stored form it came from
    private static String _plainPassword;
    private static String _decryptedFrom;

    public static class UserInfo {
        public String username;
        public String password;

        public UserInfo(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

    /** Stores the user name and the already encrypted password. */
    public static void storeUserInfo(Context context, String username, String encryptedPassword) {
        getPreferences(context).edit().putString(PREF_USERNAME, username)
                .putString(PREF_PASSWORD, encryptedPassword).commit();
    }

    /** The stored user name and encrypted password (fields are null when nothing is stored). */
    public static UserInfo getEncryptedStoredUserInfo(Context context) {
        SharedPreferences pref = getPreferences(context);
        return new UserInfo(pref.getString(PREF_USERNAME, null), pref.getString(PREF_PASSWORD, null));
    }

    /**
     * The stored user name and plain password. The decrypted password is kept in memory while
     * the stored one stays the same; reload decrypts it again.
     */
    public static synchronized UserInfo getDecrytedStoredUserInfo(Context context, boolean reload) {
        UserInfo stored = getEncryptedStoredUserInfo(context);
        if (reload || _decryptedFrom == null || !_decryptedFrom.equals(stored.password)) {
            _plainPassword = Decryption.decrypt(stored.password);
            _decryptedFrom = stored.password;
        }
        return new UserInfo(stored.username, _plainPassword);
    }

    /** Credentials for the intranet's HTTP authentication: the signed-in user's. */
    public static UserInfo getRcIntranetUserInfo() {
        return getDecrytedStoredUserInfo(MainApplication.getInstance(), false);
    }

    /** Staff ids start with letters (e.g. "rc.chantm"); public users sign in with a phone number. */
    public static boolean isStaffUser(String userId) {
        return userId != null && userId.matches(STAFF_ID_PATTERN);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
