/*
 * Keeps one cached token and a flag that lets at most one token request run at a time.
 * requestToken reads the stored credentials and starts the connect task. The task's result
 * broadcast comes back to the inner receiver, which clears the flag, stores the token only when
 * one arrived, and rebroadcasts the outcome. Only that receiver clears the flag, so
 * registerReceiver must be called before requestToken; a missed result leaves every later request
 * skipped.
 */
package com.pelnorex.rcCommunicator.models;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.pelnorex.rcCommunicator.AsyncTask.GetMobileOfficeToken_ConnectTask;
import com.pelnorex.rcCommunicator.Helper.UserInfoHelper;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.enums.IntentExtraEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;

/**
 * Fetches and keeps the Mobile Office token (also used by RcCloud). A result of
 * GetMobileOfficeToken_ConnectTask (GET_MOBILEOFFICE_TOKEN) is cached and passed on to the
 * screens as UPDATE_MOBILEOFFICE_TOKEN with the token (null on failure).
 */
public class MobileOfficeTokenModel {

    private MainApplication _application;
    private MyBroadcastReceiver _receiver;
    /**
     * Last token received. A failed request leaves it unchanged, so getToken can still return an
     * older token while the update broadcast carries null.
     */
    private String _token;
    /**
     * Set before the task starts and cleared by any GET_MOBILEOFFICE_TOKEN result, success or
     * failure.
     */
    private boolean _isRequesting;

    public MobileOfficeTokenModel(MainApplication application) {
        _application = application;
        _receiver = new MyBroadcastReceiver();
        _token = null;
        _isRequesting = false;
    }

    public String getToken() {
        return _token;
    }

    /** Starts a token request with the stored credentials unless one is already running. */
    public void requestToken() {
        if (_isRequesting) return;
        UserInfoHelper.UserInfo userInfo = UserInfoHelper.getDecrytedStoredUserInfo(_application, false);
        _isRequesting = true;
        new GetMobileOfficeToken_ConnectTask(userInfo.username, userInfo.password, _application).execute();
    }

    public void registerReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(RccBroadcastReceiver.BroadCastType.GET_MOBILEOFFICE_TOKEN.getAction());
            // From API 33 an export flag is required for this call; RECEIVER_NOT_EXPORTED stops
            // other apps from delivering these actions.
            if (Build.VERSION.SDK_INT >= 33) _application.registerReceiver(_receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            else _application.registerReceiver(_receiver, filter);
        } catch (Exception ignored) {
        }
    }

    public void unregisterReceiver() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is swallowed here, so a second call does nothing.
            _application.unregisterReceiver(_receiver);
        } catch (Exception ignored) {
        }
    }

    private class MyBroadcastReceiver extends RccBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            // Only the token result is handled.
            if (getBroadCastType() != BroadCastType.GET_MOBILEOFFICE_TOKEN) return;
            _isRequesting = false;
            // A token counts only when the result is marked OK; an OK result without the extra is
            // treated as a failure.
            String token = getIsResultOK() ? intent.getStringExtra(IntentExtraEnum.MobileOffice_Token.name()) : null;
            if (token != null) _token = token;

            Intent update = new Intent(BroadCastType.UPDATE_MOBILEOFFICE_TOKEN.getAction());
            update.putExtra(RcEnum.INTENT_EXTRA_RESULT_IS_OK, token != null);
            update.putExtra(IntentExtraEnum.MobileOffice_Token.name(), token);
            _application.sendBroadcast(update);
        }
    }
}
