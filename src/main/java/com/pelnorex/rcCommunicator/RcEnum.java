/*
 * Holds the app's shared string keys and numeric codes: Intent extra names, activity request
 * codes, preference names, result codes for login, registration, resend and activation, SMS listen
 * modes, date formats and connection retry settings. It has no behaviour of its own; changing a
 * value changes which stored preferences and Intent extras other code finds.
 */
package com.pelnorex.rcCommunicator;

import java.text.SimpleDateFormat;

public class RcEnum {

    /**
     * Extra keys are static fields, not final constants; an extra is found only when sender and
     * receiver use the same key string.
     */
    public static String INTENT_EXTRA_RECEIVER_ID = "receiverID";
    public static String INTENT_EXTRA_GROUP_ID = "groupID";
    public static String INTENT_EXTRA_SENDER_ID = "senderID";
    public static String INTENT_EXTRA_MESSAGE_ID = "messageID";
    public static String INTENT_EXTRA_POSTID = "postid";
    public static String INTENT_EXTRA_IS_RECEIVER_A_GROUP = "_isReceiverAGroup";
    public static String INTENT_EXTRA_IS_STAFF_USER = "isStaffUser";
    public static String INTENT_EXTRA_CONTACT_PERSON_ID = "contactPersonID";
    public static String INTENT_EXTRA_CONTACT_PERSON_NAME = "contactPersonName";
    public static String INTENT_EXTRA_PARENT_LEVEL_TITLE = "parentLevelTitle";
    public static String INTENT_EXTRA_ARRAY_OF_MESSAGE = "arrayOfMessage";
    public static String INTENT_EXTRA_ARRAY_OF_SENDER_NAME = "arrayOfSenderName";
    public static String INTENT_EXTRA_RESULT_IS_OK = "resultOK";
    public static String INTENT_EXTRA_IS_CORPGROUP = "isCorpGroup";
    public static String INTENT_EXTRA_POS_IN_CHILE_LEVEL = "posInChildLevel";
    public static String INTENT_EXTRA_SIZE_OF_CHILD_LEVEL = "sizeOfChildLevel";
    public static String INTENT_EXTRA_ID_IN_DB = "idInDB";
    public static String INTENT_EXTRA_IS_USER_ALLOW_TO_ADMIN = "isUserAllowAdmin";
    public static String INTENT_EXTRA_IS_ALLOW_WRITE = "isAllowWrite";
    public static String INTENT_EXTRA_IS_ALLOW_COPY = "isAllowCopy";
    public static String INTENT_EXTRA_EMPLOYEE_ID = "employeeID";
    public static String INTENT_EXTRA_URL = "url";
    public static String INTENT_EXTRA_NEWS = "news";
    public static String INTENT_EXTRA_NEWS_ID = "newsID";

    public static String INTENT_EXTRA_SHARE_IMAGE = "share_image";
    public static String INTENT_EXTRA_SHARE_IMAGES = "share_images";
    public static String INTENT_EXTRA_SHARE_TEXT = "share_text";

    public static String INTENT_EXTRA_TAB_INDEX = "tabIndex";


    /**
     * Distinct values 0 to 6, so a result handler can tell which request returned; a new code
     * needs an unused value.
     */
    public static final int ACTIVITY_RESULT_TAKE_PICTURE = 0;
    public static final int ACTIVITY_RESULT_SELECT_PICTURE = 1;
    public static final int ACTIVITY_RESULT_PREVIEW_PICTURE = 2;
    public static final int ACTIVITY_RESULT_SELECT_IMGDESC = 3;
    public static final int ACTIVITY_RESULT_SAVE_NEW_CONTACT = 4;
    public static final int ACTIVITY_RESULT_SEARCH_CONTACT = 5;
    public static final int ACTIVITY_RESULT_SAVE_EXISTING_CONTACT = 6;


    public static String INTENT_EXTRA_SELECT_IMAGE_RESULT = "select_image_result";
    public static String INTENT_EXTRA_IMG_DESC_GROUP_INDEX = "imgDescGroupIndex";
    public static String INTENT_EXTRA_IMG_DESC_CHILD_INDEX = "imgDescChildIndex";
    public static String INTENT_EXTRA_SELECT_IMAGE_URI = "select_image_uri";
    public static String INTENT_EXTRA_SELECT_IMG_DESC_RESULT = "select_imgDesc_Result";

    public static String INTENT_EXTRA_SEND_IMAGE_ERROR = "errorImage";
    public static String INTENT_EXTRA_SEND_MESSAGE_ERROR = "errorMsg";
    public static String INTENT_EXTRA_GCM_RECEIVED_MSG = "gcm_received_msg";
    public static String INTENT_EXTRA_NOTIFCATION_MSG = "notificationMessage";
    public static String INTENT_EXTRA_CONVERSATION_MANUAL_RECEIVE_MSG = "manualReceiveMsg";
    public static String INTENT_EXTRA_IS_GCM_READY = "isgcmready";
    public static String INTENT_EXTRA_IS_NEW_CONTACT_ADDED = "_isNewContactAdded";

    public static String INTENT_EXTRA_PROGRESS_MAXIMUM = "progress_maximum";
    public static String INTENT_EXTRA_PROGRESS_COUNT = "progress_count";


    /**
     * Name of a preference file; the PREF_ keys below have values equal to their field names.
     */
    public static final String _prefFileName = "PREF_RCCOMM";

    //Time difference
    public static final String PREF_TIME_DIFFERENCE_IN_MINUTE = "PREF_TIME_DIFFERENCE_IN_MINUTE";

    //News
    public static final String PREF_NEWS_LAST_REFRESH_TIME = "PREF_NEWS_LAST_REFRESH_TIME";

    //Contact List
    public static final String PREF_CONTACT_LIST_LAST_REFRESH_TIME = "PREF_CONTACT_LIST_LAST_REFRESH_TIME";

    //Setting
    public static final String PREF_SETTING_SOUND = "PREF_SETTING_SOUND";
    public static final String PREF_SETTING_VIBRATE = "PREF_SETTING_VIBRATE";

    /**
     * Staff prefix and account names are non-final statics, so any code that reassigns one changes
     * it for every reader.
     */
    public static String STAFF_ID_PREFIX = "rc.";
    public static String STAFF_TEST_ACC = "test";
    public static String STAFF_DEVELOPER_ACC = "devaccount1";
    public static String STAFF_DEVELOPER_ACC2 = "devaccount2";
    public static String STAFF_DEVELOPER_ACC3 = "devaccount3";
    public static String STAFF_DEVELOPER_ACC4 = "devaccount4";
    public static String STAFF_DEVELOPER_ACC5 = "devaccount5";
    /**
     * Intent extra keys for starred items, placed among the staff names but used like the extra
     * keys above.
     */
    public static String INTENT_EXTRA_STARRED_TITLE = "starred_title";
    public static String INTENT_EXTRA_STARRED_OPTION = "starred_option";

    //verify msg after logging on
    public static final int Login_Success = 0;
    public static final int Login_Invalid = 1;
    public static final int Login_UserNotWithCurrentDevice = 2;
    /**
     * Login codes use 0 to 3 and 97 to 99, and URL_Network_error takes 98 inside the same range,
     * so a new code must avoid all seven values.
     */
    public static final int Login_SuccessWithoutCheckingOnServer = 97;
    public static final int Login_InvalidStaff = 3;
    public static final int Login_OtherError= 99;
    public static final int URL_Network_error = 98;

    //Registration
    public static final int Registration_Success = 0;
    /**
     * Registration codes reuse 0, 3 and 99 from the login group, so a code has meaning only
     * together with the operation that produced it.
     */
    public static final int Registration_DupDevice = 1;
    public static final int Registration_DupUser = 2;
    public static final int Registration_InvalidStaff = 3;
    public static final int Registration_Exceeded = 4;
    public static final int Registration_OtherError= 99;


    //Resend
    public static final int Resend_Success = 0;
    /**
     * Resend codes likewise restart at 0 and overlap the groups above.
     */
    public static final int Resend_EmailOnly = 1;
    public static final int Resend_Failed = 2;

    //Activation
    public static final String Activation_Success = "true";
    /**
     * Activation results are strings rather than ints, the same form as the trimmed response text
     * ActivationAsyncTask broadcasts.
     */
    public static final String Activation_Fail = "false";
    public static final String Activation_OtherError= "99";


    /**
     * SMS listen modes 0 to 2, numbered apart from the result codes.
     */
    public static final int SMSListenMode_ReregDevice = 0;
    public static final int SMSListenMode_Activation = 1;
    public static final int SMSListenMode_ManauActivation = 2;


    // Time Format
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Shared SimpleDateFormat instances; SimpleDateFormat is not thread-safe, so use from several
     * threads at once, such as AsyncTask workers, needs its own instance or synchronization. All
     * use the default locale and time zone; TIME_FORMAT puts the AM/PM marker first, as in PM
     * 03:05 in an English locale.
     */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("aa hh:mm");
    public static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * SAVE_FORMAT has no zone part, so it reads and writes times in the default time zone.
     */
    public static final SimpleDateFormat SAVE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * The Z is a quoted literal, so it is matched as a character but does not make parsing use
     * UTC; times are read in the default zone unless the formatter's zone is set.
     */
    public static final SimpleDateFormat NOT_RCNEWS_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    //Others
    public static final int NUM_TO_TRY_TO_CONNECT = 3;
    public static final int SECOND_TO_WAIT_IF_CONNECT_FAILS = 1;

    /**
     * Unlike the other PREF_ keys, the value here adds a PREF_ prefix that the field name lacks,
     * so a search by stored key string must use the value.
     */
    public static final String IS_DISABLE_OUTSIDE_ALERT = "PREF_IS_DISABLE_OUTSIDE_ALERT";

}
