package com.pelnorex.rcCommunicator;

import android.os.Environment;

/**
 * Server addresses, header names, intent keys and local folders shared by the app.
 */
public class Feeds {

    // Header names of the RcCloud / Mobile Office API key and token
    public static final String API_KEY_PARAMETER = "X-ApiKey";
    public static final String API_TOKEN_PARAMETER = "X-Token";

    // HTTPS JSON APIs (ConnectionHelper_HttpsConnection casts to HttpsURLConnection)
    public static final String URL_GET_USER = "https://apps.service.example/rcUser/v1/users";
    public static final String URL_GET_USER_PERMISSION = "https://apps.service.example/rcUser/v1/permissions";
    public static final String URL_ATTENDANCE = "https://apps.service.example/rcAttendance/v1/attendances";
    public static final String URL_BEACON = "https://apps.service.example/rcAttendance/v1/beacons";
    /** One %s: the user name */
    public static final String URL_GET_SAS = "https://apps.service.example/rcAttendance/v1/sas?userId=%s";
    public static final String URL_OAUTH = "https://oauth-tenant.example/rcOAuth/v1/token";
    /** The client id sent with the OAuth request (placeholder, like the other keys) */
    public static final String URL_OAUTH_SUBSCRIPTION_TOKEN = "YOUR_OAUTH_CLIENT_ID";

    // Extras of an intent that opens the video upload from another app
    public static final String RCC_LAUNCH_FORM_OTHER_APP_KEY = "RCC_LAUNCH_FORM_OTHER_APP";
    public static final String RCC_REFERENCE_ID_KEY = "RCC_REFERENCE_ID";
    public static final String RCC_REFERENCE_TYPE_KEY = "RCC_REFERENCE_TYPE";
    public static final String RCC_ADDRESS_1_KEY = "RCC_ADDRESS_1";
    public static final String RCC_ADDRESS_2_KEY = "RCC_ADDRESS_2";
    public static final String RCC_ADDRESS_3_KEY = "RCC_ADDRESS_3";
    public static final String RCC_ADDRESS_4_KEY = "RCC_ADDRESS_4";

    // Local folders: the app's own folder on external storage (no storage permission needed).
    // Each ends with "/" because file names are appended directly.
    private static final String APP_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Android/data/" + BuildConfig.APPLICATION_ID + "/files";
    public static final String TAKE_PHOTO_DIRECTORY = APP_FOLDER + "/Photos/";
    public static final String MSG_IMAGE_THUMBNAIL_PATH = APP_FOLDER + "/Thumbnails/";
    public static final String STAFF_IMAGE_PATH = APP_FOLDER + "/StaffPhotos/";
    public static final String STAFF_IMAGE_CACHE_PATH = APP_FOLDER + "/StaffPhotosCache/";
    public static final String UPLOAD_FOLDER_PATH = APP_FOLDER + "/Upload/";

    // Where RcCloud downloads are saved; set from the stored choice by RcCloud_SavePath_Helper
    public static String RC_CLOUD_SAVE_FILE_DIRECTORY = null;
    public static String RC_CLOUD_SAVE_FILE_Path = null;
}
