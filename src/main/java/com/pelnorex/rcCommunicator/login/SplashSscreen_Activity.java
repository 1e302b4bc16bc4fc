/*
 * Splash screen that first makes sure every permission in AndroidPermissionEnum.ALL is granted
 * through EasyPermissions, then routes by login status. LoggedIn goes to MainTab, LoggedOut to the
 * login screen, and any other status to the activation screen. doAuthentication runs on create,
 * again when EasyPermissions reports the request granted through the annotated method, and again
 * when the user taps retry. A denial shows a non-cancelable explanation dialog offering retry or
 * quit. A flag records whether that dialog is up, so no new request is made and the dialog is not
 * shown twice meanwhile.
 */
package com.pelnorex.rcCommunicator.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.enums.AndroidPermissionEnum;
import com.pelnorex.rcCommunicator.enums.LoginStatusEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.MainTab;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * SplashSscreen-- Activity
 * 此活動含功能包括:
 * 1) 歡迎畫面
 * 2) Runtime-Permission申請用戶權限
 *
 * Navigation && UI component
 * 1) {@link Login_Activity} 登入畫面
 * 2) {@link Activation_Activity} 手機認證畫面
 * 3) {@link MainTab} 主要分頁畫面
 */
public class SplashSscreen_Activity extends Activity implements EasyPermissions.PermissionCallbacks {
    private static final long SPLASH_TIME = 100;
    /**
     * Shared by the request call, the AfterPermissionGranted annotation and the denial check; all
     * three must stay equal.
     */
    private static final int PERMISSION_PHONE_STATE_TAG_ID = 113;
    Bundle _savedInstanceState;
    MainApplication _application;
    Handler mHandler;
    Runnable mJumpRunnable;
    private Context mContext;
    private ArrayList<String> permissions;
    private AlertDialog.Builder dlPermissionExplanationDialog;
    /**
     * True only while the explanation dialog is up; set in onPermissionsDenied and cleared by
     * either dialog button.
     */
    private boolean _permissionExplanationDialogIsShowing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        mContext = this;
        permissions = new ArrayList<>();
        initializePermissionDialog();
        // Navigation happens either from this call or from a later permission callback.
        doAuthentication();
    }

    private void jump() {
        // Stops a second screen from being launched when the activity is already finishing.
        if (isFinishing()) {
            return;
        }
        // _application is set in doAuthentication just before jump is called, so jump is only
        // reached through that path.
        LoginStatusEnum t = _application.getLoginStatus();
        Intent intent;
        if (t == LoginStatusEnum.LoggedIn) {
            intent = new Intent(SplashSscreen_Activity.this, MainTab.class);
        } else if (t == LoginStatusEnum.LoggedOut) {
            intent = new Intent(SplashSscreen_Activity.this, Login_Activity.class);
        } else {
            intent = new Intent(SplashSscreen_Activity.this, Activation_Activity.class);
        }
        startActivity(intent);
        finish();
    }

    private void initializePermissionDialog() {
        // The builder is kept and create() is called on each denial, so every denial shows a fresh
        // dialog.
        dlPermissionExplanationDialog = new AlertDialog.Builder(mContext)
                .setTitle("提示")
                .setMessage(
                       "必需要使用相關權限 \n"
                               + " 否則無法確認使用者身份 \n"
                               + "(無法提供任何功能, 包括\"打咭\"功能)")
                .setPositiveButton(R.string.alert_retry,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                _permissionExplanationDialogIsShowing = false;
                                dialog.dismiss();
                                // The flag is cleared first so that doAuthentication is allowed to
                                // request the permissions again.
                                doAuthentication();
                            }
                        })
                .setNegativeButton(R.string.alert_quit_app,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                _permissionExplanationDialogIsShowing = false;
                                SplashSscreen_Activity.this.finish();
                                System.exit(0);
                                Toast.makeText(
                                        mContext,
                                        mContext.getResources().getString(
                                                R.string.permission_denied),
                                        Toast.LENGTH_LONG).show();
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false);
    }

    @AfterPermissionGranted(PERMISSION_PHONE_STATE_TAG_ID)
    private void doAuthentication() {
        try {
            if (EasyPermissions.hasPermissions(
                    this,
                    AndroidPermissionEnum.ALL.getPermissions())) {
                _application = (MainApplication) getApplication();
                jump();
            } else {
                // While the explanation dialog is showing, no new permission request is made.
                if (!_permissionExplanationDialogIsShowing) {
                    EasyPermissions.requestPermissions(
                            this,
                            "需要使用\"手機資訊\"權限以\n"
                                    + "確定使用者身份",
                            PERMISSION_PHONE_STATE_TAG_ID,
                            AndroidPermissionEnum.ALL.getPermissions());
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, leaving the app on the splash screen.
            Log.d("TAG",
                    "AuthenticateActivity doAuthentication error"
                            + e.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the results to EasyPermissions, which calls the granted or denied callbacks and
        // the annotated method.
        EasyPermissions.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults,
                this);
    }

    @Override
    public void onPermissionsGranted(int requestCode,
                                     List<String> perms) {
        // Only logs; navigation after a grant comes from the annotated doAuthentication.
        Log.d("runtime", "testing");
    }

    @Override
    public void onPermissionsDenied(int requestCode,
                                    List<String> perms) {
        // Reacts only to this screen's request code and only when the dialog is not already up.
        if (requestCode == PERMISSION_PHONE_STATE_TAG_ID
                && !_permissionExplanationDialogIsShowing) {
            _permissionExplanationDialogIsShowing = true;
            dlPermissionExplanationDialog.create().show();
        }
    }
}
