/*
 * Maps each received broadcast's action string to a BroadCastType constant and records the boolean
 * result extra, which callers then read through the two getters. The enum constants carry success
 * and failure message strings that initialize(Context) fills from the app's string resources.
 * Because enum constants are process-wide singletons, those messages are shared by every reader,
 * and any constant not yet initialized returns empty strings. A receiver instance holds only the
 * type and result of the most recent onReceive call, and each new broadcast overwrites both.
 */
package com.pelnorex.rcCommunicator.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;

public class RccBroadcastReceiver extends BroadcastReceiver {
    /**
     * Stays null before any broadcast arrives, or after one whose action matches no constant.
     */
    private BroadCastType _curBroadcastType = null;
    /**
     * Stays false until the first broadcast, and false again whenever the extra is absent.
     */
    private boolean _isResultOK;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reset first so that an unmatched action reports null instead of the previous broadcast's
        // type.
        _curBroadcastType = null;

        // A null action matches nothing, because each constant's action is a non-null literal and
        // equals(null) is false.
        String action = intent.getAction();

        // The loop has no break, so if two constants ever shared an action the later one in
        // declaration order would win. The strings declared below are all distinct, so at most one
        // matches. For example, "BROADCAST_MESSAGE_SENT" yields MESSAGE_SENT.
        for (BroadCastType type : BroadCastType.values())
            if (type.getAction().equals(action))
                _curBroadcastType = type;

        // Read even when no type matched. A sender that omits the extra is treated as a failure,
        // because false is the default.
        _isResultOK = intent.getBooleanExtra(
                RcEnum.INTENT_EXTRA_RESULT_IS_OK, false);
    }

    /**
     * Returns null when the last action matched no constant, so callers must check for null before
     * switching on it.
     */
    public BroadCastType getBroadCastType() {
        return _curBroadcastType;
    }

    public boolean getIsResultOK() {
        return _isResultOK;
    }

    /**
     * Re-reads every listed message from the given context's resources each time it is called,
     * overwriting earlier values on the shared constants. Assignments run in order and any
     * exception is swallowed, so a failure partway through leaves earlier constants updated and
     * later ones at their previous values.
     */
    public static void initialize(Context context) {
        try {
            BroadCastType.CONTACT_LIST_REFRESH
                    .setSuccessMsg(context
                            .getResources()
                            .getString(
                                    R.string.MyBroadcastReceiver_CONTACT_LIST_REFRESH_success));
            BroadCastType.CONTACT_LIST_REFRESH.setFailMsg(context
                    .getResources().getString(
                            R.string.MyBroadcastReceiver_CONTACT_LIST_REFRESH_fail));

            BroadCastType.MESSAGE_SENT.setSuccessMsg(context.getResources()
                    .getString(R.string.MyBroadcastReceiver_MESSAGE_SENT_success));
            BroadCastType.MESSAGE_SENT.setFailMsg(context
                    .getResources()
                    .getString(R.string.MyBroadcastReceiver_MESSAGE_SENT_fail));

            BroadCastType.MESSAGE_RECEIVED
                    .setSuccessMsg(context.getResources().getString(R.string.MyBroadcastReceiver_MESSAGE_RECEIVED_success));
            BroadCastType.MESSAGE_RECEIVED
                    .setFailMsg(context.getResources().getString(R.string.MyBroadcastReceiver_MESSAGE_RECEIVED_fail));

            BroadCastType.CONVERSATION_SHOW_MESSAGE
                    .setSuccessMsg(context.getResources().getString(R.string.MyBroadcastReceiver_CONVERSATION_SHOW_MESSAGE_success));
            BroadCastType.CONVERSATION_SHOW_MESSAGE
                    .setFailMsg(context.getResources().getString(R.string.MyBroadcastReceiver_CONVERSATION_SHOW_MESSAGE_fail));

            BroadCastType.ADD_GROUP_MEMBER.setSuccessMsg(context
                    .getResources()
                    .getString(R.string.MyBroadcastReceiver_ADD_GROUP_MEMBER_success));
            BroadCastType.ADD_GROUP_MEMBER.setFailMsg(context.getResources()
                    .getString(R.string.MyBroadcastReceiver_ADD_GROUP_MEMBER_fail));

            BroadCastType.DELETE_GROUP_MEMBER.setSuccessMsg(context.getResources().getString(R.string.MyBroadcastReceiver_DELETE_GROUP_MEMBER_success));
            BroadCastType.DELETE_GROUP_MEMBER.setFailMsg(context.getResources().getString(R.string.MyBroadcastReceiver_DELETE_GROUP_MEMBER_fail));

            BroadCastType.CREATE_NEW_GROUP.setSuccessMsg(context.getResources().getString(R.string.MyBroadcastReceiver_CREATE_NEW_GROUP_success));
            BroadCastType.CREATE_NEW_GROUP.setFailMsg(context.getResources().getString(R.string.MyBroadcastReceiver_CREATE_NEW_GROUP_fail));

            BroadCastType.GET_GROUP_DETAILL.setSuccessMsg(context.getResources().getString(R.string.MyBroadcastReceiver_GET_GROUP_DETAILL_success));
            BroadCastType.GET_GROUP_DETAILL.setFailMsg(context.getResources().getString(R.string.MyBroadcastReceiver_GET_GROUP_DETAILL_fail));

            BroadCastType.QUIT_GROUP.setSuccessMsg(context.getResources().getString(R.string.MyBroadcastReceiver_QUIT_GROUP_success));
            BroadCastType.QUIT_GROUP.setFailMsg(context.getResources().getString(R.string.MyBroadcastReceiver_QUIT_GROUP_fail));

            BroadCastType.SEARCH_USER.setSuccessMsg(context.getResources().getString(R.string.MyBroadcastReceiver_SEARCH_USER_success));
            BroadCastType.SEARCH_USER.setFailMsg(context.getResources().getString(R.string.MyBroadcastReceiver_SEARCH_USER_fail));

            BroadCastType.ADD_PERSON_INTO_DB.setSuccessMsg(context.getResources().getString(R.string.MyBroadcastReceiver_ADD_PERSON_INTO_DB_success));
            BroadCastType.ADD_PERSON_INTO_DB.setFailMsg(context.getResources().getString(R.string.MyBroadcastReceiver_ADD_PERSON_INTO_DB_fail));

            BroadCastType.SEARCH_USER_FOR_ADDING_INTO_GROUP.setSuccessMsg(context.getResources().getString(R.string.MyBroadcastReceiver_SEARCH_USER_FOR_ADDING_INTO_GROUP_success));
            BroadCastType.SEARCH_USER_FOR_ADDING_INTO_GROUP.setFailMsg(context.getResources().getString(R.string.MyBroadcastReceiver_SEARCH_USER_FOR_ADDING_INTO_GROUP_fail));

            BroadCastType.GET_NEWS_FROM_INTERNET.setSuccessMsg(context.getResources().getString(R.string.MyBroadcastReceiver_GET_NEWS_FROM_INTERNET_success));
            BroadCastType.GET_NEWS_FROM_INTERNET.setFailMsg(context.getResources().getString(R.string.MyBroadcastReceiver_GET_NEWS_FROM_INTERNET_fail));

            BroadCastType.GET_PERSON_FROM_AD.setSuccessMsg(context.getResources().getString(R.string.MyBroadcastReceiver_GET_PERSON_FROM_AD_success));
            BroadCastType.GET_PERSON_FROM_AD.setFailMsg(context.getResources().getString(R.string.MyBroadcastReceiver_GET_PERSON_FROM_AD_fail));

            BroadCastType.GET_PERSON_DETAIL.setSuccessMsg(context.getResources().getString(R.string.MyBroadcastReceiver_GET_PERSON_DETAIL_success));
            BroadCastType.GET_PERSON_DETAIL.setFailMsg(context.getResources().getString(R.string.MyBroadcastReceiver_GET_PERSON_DETAIL_fail));

            BroadCastType.GET_GROUP_MEMBER.setSuccessMsg(context.getResources().getString(R.string.MyBroadcastReceiver_GET_GROUP_MEMBER_success));
            BroadCastType.GET_GROUP_MEMBER.setFailMsg(context.getResources().getString(R.string.MyBroadcastReceiver_GET_GROUP_MEMBER_fail));

            BroadCastType.GET_NOT_RC_NEWS.setSuccessMsg(context.getResources().getString(R.string.MyBroadcastReceiver_GET_NOT_RC_NEWS_success));
            BroadCastType.GET_NOT_RC_NEWS.setFailMsg(context.getResources().getString(R.string.MyBroadcastReceiver_GET_NOT_RC_NEWS_fail));

            // This pair uses the remove_message_* resources instead of the MyBroadcastReceiver_
            // prefix that the other entries follow.
            BroadCastType.DELETE_MESSAGE.setSuccessMsg(context.getResources().getString(R.string.remove_message_success));
            BroadCastType.DELETE_MESSAGE.setFailMsg(context.getResources().getString(R.string.remove_message_fail));

            BroadCastType.GET_PERSON_DEACTIVATE_USER.setSuccessMsg(context.getResources().getString(R.string.MyBroadcastReceiver_GET_PERSON_DEACTIVATE_USER_success));
            BroadCastType.GET_PERSON_DEACTIVATE_USER.setFailMsg(context.getResources().getString(R.string.MyBroadcastReceiver_GET_PERSON_DEACTIVATE_USER_fail));

            BroadCastType.GET_PERSON_RESET_USER.setSuccessMsg(context.getResources().getString(R.string.MyBroadcastReceiver_GET_PERSON_RESET_USER_success));
            BroadCastType.GET_PERSON_RESET_USER.setFailMsg(context.getResources().getString(R.string.MyBroadcastReceiver_GET_PERSON_RESET_USER_fail));

            // The resource ids say INTO_DB, while the constant is named IN_DB.
            BroadCastType.DELETE_PERSON_IN_DB.setSuccessMsg(context.getResources().getString(R.string.MyBroadcastReceiver_DELETE_PERSON_INTO_DB_success));
            BroadCastType.DELETE_PERSON_IN_DB.setFailMsg(context.getResources().getString(R.string.MyBroadcastReceiver_DELETE_PERSON_INTO_DB_fail));

            // Last assignment. Constants not set here, including GCM_RECEIVE_MESSAGE and
            // everything from GET_MOBILEOFFICE_TOKEN on except this one, keep empty messages.
            BroadCastType.GET_PHOTOUPLOADER_TOKEN.setSuccessMsg(context.getResources().getString(R.string.MyBroadcastReceiver_GET_PHOTOUPLOADER_TOKEN_success));
            BroadCastType.GET_PHOTOUPLOADER_TOKEN.setFailMsg(context.getResources().getString(R.string.MyBroadcastReceiver_GET_PHOTOUPLOADER_TOKEN_fail));

        } catch (Exception error) {
        }
    }

    /**
     * Each constant pairs an intent action string with mutable success and failure texts. The
     * action is not always the constant's name: CREATE_NEW_GROUP matches "CREATE_GROUP_MEMBER",
     * GET_NOT_RC_NEWS matches "GET_NOT_RC_NEWS_FROM_INTERNET" and DELETE_MESSAGE matches
     * "DELETE_MSG". Senders must use these exact strings.
     */
    public enum BroadCastType {
        GCM_RECEIVE_MESSAGE("GCM_RECEIVE_MESSAGE"),
        CONTACT_LIST_REFRESH("BROADCAST_CONTACT_LIST_REFRESH"),
        MESSAGE_SENT("BROADCAST_MESSAGE_SENT"),
        MESSAGE_RECEIVED("BROADCAST_MESSAGE_RECEIVED"),
        CONVERSATION_SHOW_MESSAGE("CONVERSATION_SHOW_MESSAGE"),
        ADD_GROUP_MEMBER("ADD_GROUP_MEMBER"),
        DELETE_GROUP_MEMBER("DELETE_GROUP_MEMBER"),
        CREATE_NEW_GROUP("CREATE_GROUP_MEMBER"),
        GET_GROUP_DETAILL("GET_GROUP_DETAIL"),
        QUIT_GROUP("QUIT_GROUP"),
        SEARCH_USER("SEARCH_USER"),
        ADD_PERSON_INTO_DB("ADD_PERSON_INTO_DB"),
        DELETE_PERSON_IN_DB("DELETE_PERSON_IN_DB"),
        SEARCH_USER_FOR_ADDING_INTO_GROUP("SEARCH_USER_FOR_ADDING_INTO_GROUP"),
        GET_NEWS_FROM_INTERNET("GET_NEWS_FROM_INTERNET"),
        GET_PERSON_FROM_AD("GET_PERSON_FROM_AD"),
        GET_PERSON_DETAIL("GET_PERSON_DETAIL"),
        GET_GROUP_MEMBER("GET_GROUP_MEMBER"),
        GET_NOT_RC_NEWS("GET_NOT_RC_NEWS_FROM_INTERNET"),
        DELETE_MESSAGE("DELETE_MSG"),
        GET_PERSON_DEACTIVATE_USER("GET_PERSON_DEACTIVATE_USER"),
        GET_PERSON_RESET_USER("GET_PERSON_RESET_USER"),

        /**
         * Apart from GET_PHOTOUPLOADER_TOKEN, initialize sets no messages for the constants from
         * here to the end, so their getters return "".
         */
        GET_MOBILEOFFICE_TOKEN("GET_MOBILEOFFICE_TOKEN"),
        UPDATE_MOBILEOFFICE_TOKEN("UPDATE_MOBILEOFFICE_TOKEN"),
        GET_PHOTOUPLOADER_TOKEN("GET_PHOTOUPLOADER_TOKEN"),
        UPDATE_RCCLOUD_FILE_LIST("UPDATE_RCCLOUD_FILE_LIST"),
        UPDATE_FILE_ACTION_DONE("UPDATE_FILE_ACTION_DONE"),
        GET_RCCLOUD_FILE_LIST("GET_RCCLOUD_FILE_LIST"),
        DOWNLOAD_RCCLOUD_FILE("DOWNLOAD_RCCLOUD_FILE"),
        UPLOAD_RCCLOUD_FILE("UPLOAD_RCCLOUD_FILE"),
        MOVE_RCCLOUD_FILE("MOVE_RCCLOUD_FILE"),
        CHANGE_RCCLOUD_FILE_RIGHT("CHANGE_RCCLOUD_FILE_RIGHT"),
        RENAME_RCCLOUD_FILE("RENAME_RCCLOUD_FILE"),
        REMOVE_RCCLOUD_FILE("REMOVE_RCCLOUD_FILE"),
        CREATE_RCCLOUD_FOLDER("CREATE_RCCLOUD_FOLDER"),


        /**
         * The DO_ and UPDATE_..._RESULT actions are plain constants; matching them only sets the
         * type and result, and they carry no messages.
         */
        DO_LOGIN("DO_LOGIN"),
        UPDATE_LOGIN_RESULT("UPDATE_LOGIN_RESULT"),
        DO_ACTIVATION("DO_ACTIVATION"),
        UPDATE_ACTIVATION_RESULT("UPDATE_ACTIVATION_RESULT"),
        DO_REGISTRATION("DO_REGISTRATION"),
        UPDATE_REGISTRATION_RESULT("UPDATE_REGISTRATION_RESULT");

        /**
         * Defaults to empty rather than null, so callers can display or concatenate a message even
         * before initialize has run.
         */
        String _successMsg = "";
        String _failMsg = "";
        /**
         * Set once by the constructor and compared case-sensitively with Intent.getAction() in
         * onReceive.
         */
        String _action;

        /**
         * Enum constructors run once per constant when the enum class loads, so each action is
         * fixed for the life of the process.
         */
        private BroadCastType(String action) {
            _action = action;
        }

        public String getSuccessMsg() {
            return _successMsg;
        }

        /**
         * Changes the message for every holder of this constant in the process, not just one
         * receiver.
         */
        public void setSuccessMsg(String msg) {
            _successMsg = msg;
        }

        public String getFailMsg() {
            return _failMsg;
        }

        /**
         * Shared in the same way as the success message. A later initialize call replaces whatever
         * was set here.
         */
        public void setFailMsg(String msg) {
            _failMsg = msg;
        }

        /**
         * This is the only way onReceive identifies a broadcast, so changing a string here changes
         * which intents resolve to this constant.
         */
        public String getAction() {
            return _action;
        }
    }
}
