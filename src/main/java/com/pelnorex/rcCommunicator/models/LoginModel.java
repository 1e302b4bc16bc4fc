package com.pelnorex.rcCommunicator.models;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.pelnorex.rcCommunicator.AsyncTask.ActivationAsyncTask;
import com.pelnorex.rcCommunicator.AsyncTask.LoginAsyncTask;
import com.pelnorex.rcCommunicator.AsyncTask.RegistrationAsyncTask;
import com.pelnorex.rcCommunicator.Helper.UserInfoHelper;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.encryption.Encryption;
import com.pelnorex.rcCommunicator.enums.ActivationResultEnum;
import com.pelnorex.rcCommunicator.enums.IntentExtraEnum;
import com.pelnorex.rcCommunicator.enums.LoginResultEnum;
import com.pelnorex.rcCommunicator.enums.LoginStatusEnum;
import com.pelnorex.rcCommunicator.enums.RegistrationResultEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;

/**
 * The sign-in state of the app. It runs the login, registration and activation requests, keeps
 * the credentials (UserInfoHelper) and the status, starts the post-login setup
 * (MainApplication.tryToLogin) and passes each result on to the screens as UPDATE_*_RESULT with
 * the same extra.
 * Status: a successful registration waits for the activation code; a successful activation or
 * login is LoggedIn; failures leave the status as it was. A failed login while logged out keeps
 * the user name it was tried with.
 */
public class LoginModel {

    private static final String PREF_NAME = "PREF_LOGIN";
    private static final String PREF_LOGIN_STATUS = "PREF_LOGIN_STATUS";

    private MainApplication _application;
    private MyBroadcastReceiver _receiver;
    private LoginStatusEnum _status = LoginStatusEnum.LoggedOut;

    // Credentials of the request in flight; stored once the server accepts them
    private String _pendingUserName;
    private String _pendingEncryptedPassword;

    public LoginModel(MainApplication application) {
        _application = application;
        _receiver = new MyBroadcastReceiver();
    }

    /**
     * Loads the stored status and returns the stored user id (null when none). When already
     * logged in, the post-login setup is started once the application has finished starting.
     */
    public String initialize() {
        String status = getPreferences().getString(PREF_LOGIN_STATUS, LoginStatusEnum.LoggedOut.name());
        try {
            _status = LoginStatusEnum.valueOf(status);
        } catch (IllegalArgumentException e) {
            _status = LoginStatusEnum.LoggedOut;
        }
        if (_status == LoginStatusEnum.LoggedIn) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    _application.tryToLogin();
                }
            });
        }
        return UserInfoHelper.getEncryptedStoredUserInfo(_application).username;
    }

    public LoginStatusEnum getCurrentLoginStatus() {
        return _status;
    }

    /** userName as typed (lower case, no spaces); password already encrypted. */
    public void login(String userName, String encryptedPassword) {
        login(userName, encryptedPassword, false);
    }

    /**
     * The same login, also used by the activation page to retry with the stored credentials; a
     * failure there keeps the user waiting for the activation code.
     */
    public void login(String userName, String encryptedPassword, boolean isFromActivationPage) {
        _pendingUserName = userName;
        _pendingEncryptedPassword = encryptedPassword;
        new LoginAsyncTask(_application, userName, encryptedPassword, _application.getUUID()).execute();
    }

    /** Staff registration with the staff user name and plain password. */
    public void register(String staffUserName, String password) {
        String urlData = String.format("un=%s&pw=%s&device=%s", staffUserName, password, _application.getUUID());
        startRegistration(staffUserName, password, urlData, false);
    }

    /** Public registration: the phone number becomes the user id; plain password. */
    public void register(String firstName, String lastName, String phoneNumber, String password, String email) {
        String urlData = String.format("fn=%s&ln=%s&phone=%s&pw=%s&email=%s&device=%s",
                firstName, lastName, phoneNumber, password, email, _application.getUUID());
        startRegistration(phoneNumber, password, urlData, true);
    }

    private void startRegistration(String userName, String password, String urlData, boolean isPublicUser) {
        _pendingUserName = userName;
        _pendingEncryptedPassword = Encryption.encrypt(password);
        new RegistrationAsyncTask(_application, Encryption.encrypt(urlData), isPublicUser).execute();
    }

    public void activate(String activationCode, String userName) {
        new ActivationAsyncTask(_application, activationCode, userName).execute();
    }

    public void registerReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(RccBroadcastReceiver.BroadCastType.DO_LOGIN.getAction());
            filter.addAction(RccBroadcastReceiver.BroadCastType.DO_REGISTRATION.getAction());
            filter.addAction(RccBroadcastReceiver.BroadCastType.DO_ACTIVATION.getAction());
            if (Build.VERSION.SDK_INT >= 33) _application.registerReceiver(_receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            else _application.registerReceiver(_receiver, filter);
        } catch (Exception ignored) {
        }
    }

    public void unregisterReceiver() {
        try {
            _application.unregisterReceiver(_receiver);
        } catch (Exception ignored) {
        }
    }

    private void setStatus(LoginStatusEnum status) {
        _status = status;
        getPreferences().edit().putString(PREF_LOGIN_STATUS, status.name()).commit();
    }

    private void storePendingUserInfo() {
        if (_pendingUserName != null)
            UserInfoHelper.storeUserInfo(_application, _pendingUserName, _pendingEncryptedPassword);
    }

    private SharedPreferences getPreferences() {
        return _application.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private void relay(RccBroadcastReceiver.BroadCastType type, Intent result, boolean isResultOK) {
        Intent intent = new Intent(type.getAction());
        intent.putExtras(result);
        intent.putExtra(RcEnum.INTENT_EXTRA_RESULT_IS_OK, isResultOK);
        _application.sendBroadcast(intent);
    }

    private class MyBroadcastReceiver extends RccBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            BroadCastType type = getBroadCastType();
            if (type == null) return;
            switch (type) {
                case DO_LOGIN: {
                    LoginResultEnum result = LoginResultEnum.getEnum(intent.getIntExtra(
                            IntentExtraEnum.LoginResultCode.name(), LoginResultEnum.Login_OtherError.getCode()));
                    boolean isSuccess = result == LoginResultEnum.Login_Success
                            || result == LoginResultEnum.Login_SuccessWithoutCheckingOnServer;
                    if (isSuccess) {
                        storePendingUserInfo();
                        setStatus(LoginStatusEnum.LoggedIn);
                        // the post-login setup runs before the screens hear of the success
                        _application.tryToLogin();
                    } else if (_status == LoginStatusEnum.LoggedOut) {
                        // the name tried (not the password) becomes this device's user, for the
                        // login page's emergency attendance
                        UserInfoHelper.storeUserInfo(_application, _pendingUserName, null);
                        _application.setUserID(_pendingUserName);
                    }
                    relay(BroadCastType.UPDATE_LOGIN_RESULT, intent, isSuccess);
                    break;
                }
                case DO_REGISTRATION: {
                    RegistrationResultEnum result = RegistrationResultEnum.getEnum(intent.getIntExtra(
                            IntentExtraEnum.RegistrationResultCode.name(), RegistrationResultEnum.Registration_OtherError.getCode()));
                    boolean isSuccess = result == RegistrationResultEnum.Registration_Success;
                    if (isSuccess) {
                        storePendingUserInfo();
                        setStatus(LoginStatusEnum.WaitingForActivationCode);
                    }
                    relay(BroadCastType.UPDATE_REGISTRATION_RESULT, intent, isSuccess);
                    break;
                }
                case DO_ACTIVATION: {
                    boolean isSuccess = ActivationResultEnum.getEnum(intent.getStringExtra(
                            IntentExtraEnum.ActivationResultCode.name())) == ActivationResultEnum.Activation_Success;
                    if (isSuccess) {
                        setStatus(LoginStatusEnum.LoggedIn);
                        _application.tryToLogin();
                    }
                    relay(BroadCastType.UPDATE_ACTIVATION_RESULT, intent, isSuccess);
                    break;
                }
                default:
                    break;
            }
        }
    }
}
