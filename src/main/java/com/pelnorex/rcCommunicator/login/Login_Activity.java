/*
 * Drives the login screen: it collects a username and password, normalises them, and hands them to
 * the application object, whose outcome comes back later as an UPDATE_LOGIN_RESULT broadcast. The
 * receiver is registered in onResume and unregistered in onPause, so results are only handled
 * while the screen is in the foreground. On resume, a user who is already logged in or waiting for
 * activation is redirected to another screen. A progress dialog spans the time between the button
 * press and the broadcast. doLoginResult is the single place where outcomes are shown and the
 * dialog is dismissed.
 */
package com.pelnorex.rcCommunicator.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnorex.rcCommunicator.Helper.ConnectionDetector;
import com.pelnorex.rcCommunicator.Helper.UuidGenerator;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.attendance.Attendance_Activity;
import com.pelnorex.rcCommunicator.encryption.Encryption;
import com.pelnorex.rcCommunicator.enums.IntentExtraEnum;
import com.pelnorex.rcCommunicator.enums.LoginResultEnum;
import com.pelnorex.rcCommunicator.enums.LoginStatusEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.MainTab;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;

import java.io.InputStream;
import java.net.HttpURLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Login_Activity extends AppCompatActivity {

    private Context _context;
    private MainApplication _application;
    private Button emergency_mode;
    private ProgressDialog _progressDialog;

    private EditText txtUsername, txtPassword;

    private String _encryptPassword;
    private String _uuid;
    private Button btnLogin, btnRegister;
    private TextView txtLoginError;
    /**
     * Together with _isNeedToQuitApp, this holds the state of the two-press exit gesture handled
     * in onBackPressed.
     */
    private long _previousBacktime = 0;
    private boolean _isNeedToQuitApp = false;
    private MyBroadCastRceiver _receiver;


    /**
     * Holds the last normalised username; isStaffUser reads it when a login succeeds.
     */
    private String _username = "";

    @Override
    public void onBackPressed() {

        // The first press only arms the exit and starts the timer. For example, presses at 0 ms
        // and 2000 ms exit, but a second press at 5000 ms only disarms, so a third press shows the
        // hint again.
        if (!_isNeedToQuitApp) {
            _isNeedToQuitApp = true;
            Toast.makeText(this, this.getResources().getString(R.string.guide_quit_application), Toast.LENGTH_LONG).show();
            _previousBacktime = System.currentTimeMillis();
        } else {
            long currentBackTime = System.currentTimeMillis();
            if (currentBackTime - _previousBacktime < 3000) {

                // Dismisses any showing progress dialog before the activity finishes.
                if (_progressDialog != null && _progressDialog.isShowing()) {
                    _progressDialog.dismiss();
                }
                super.onBackPressed();

                finish();
            } else {
                _isNeedToQuitApp = false;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_new);

        hideKeyboardLayout();
        _context = getApplicationContext();
        _application = (MainApplication) getApplication();
        _receiver = new MyBroadCastRceiver();
        emergency_mode = (Button) findViewById(R.id.emergency_mode);
        btnLogin = (Button) findViewById(R.id.login_btnLogin);
        btnRegister = (Button) findViewById(R.id.login_btnRegister);

        txtUsername = (EditText) findViewById(R.id.login_txtUsername);
        txtPassword = (EditText) findViewById(R.id.login_txtPassword);
        txtLoginError = (TextView) findViewById(R.id.login_txtLoginError);
        txtLoginError.setVisibility(View.GONE);

        // Gets the UUID early, although onResume fetches it again and is the only place that
        // checks it for null.
        UuidGenerator uuidGenerator = new UuidGenerator();
        _uuid = uuidGenerator.getStringUUID(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the receiver before any early finish, which keeps it paired with the
        // unregisterReceiver call in onPause.
        registerReceiver();
        LoginStatusEnum loginStatusEnum = _application.getLoginStatus();
        // Any status other than LoggedOut closes this screen. LoggedIn goes to MainTab, and
        // WaitingForActivationCode goes to activation; any other status just finishes without
        // opening a new screen.
        if (loginStatusEnum != LoginStatusEnum.LoggedOut) {
            Intent intent = null;
            if (loginStatusEnum == LoginStatusEnum.LoggedIn) {
                intent = new Intent(this, MainTab.class);
            } else if (loginStatusEnum == LoginStatusEnum.WaitingForActivationCode) {
                intent = new Intent(this, Activation_Activity.class);
            }

            if (intent != null) {
                startActivity(intent);
            }

            finish();
        } else {
            _username = _application.getUserID();
            clearInput();
            txtLoginError.setText("");
            UuidGenerator uuidGenerator = new UuidGenerator();
            _uuid = uuidGenerator.getStringUUID(this);

            if (_username != null && !_username.equals("")) {
                txtUsername.setText(_username);
            }

            // Returning here skips showLoginUI, so the login and register buttons never get
            // listeners. Both buttons of the dialog finish the activity.
            if (_uuid == null) {
                getAlertNotSupportDialog(getString(R.string.error), getString(R.string.Login_Activity_DeviceNotSupport)).show();
                return;
            }



            showLoginUI();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(_receiver);
    }


    private void showLoginUI() {

        btnRegister.setVisibility(View.VISIBLE);

        txtUsername.setHint(this.getString(R.string.login_name));
        txtPassword.setHint(this.getString(R.string.password));
        btnLogin.setText(this.getString(R.string.login));

        // Shows the waiting dialog before doLoginLogic runs. Every path out of doLoginLogic must
        // eventually reach doLoginResult, which is what dismisses the dialog.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard();
                 makeWaitingDialog();

                doLoginLogic();

            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Login_Activity.this, RegistrationAgreement_Activity.class);
                    Login_Activity.this.startActivity(intent);
                } catch (Exception e) {

                }
            }
        });
    }

    private void clearInput() {
        txtPassword.setText("");
        txtUsername.requestFocus();

    }

    /**
     * Asks the window to keep the soft keyboard hidden when the screen opens.
     */
    private void hideKeyboardLayout() {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * getCurrentFocus can return null when no view has focus; the resulting exception is swallowed
     * so that pressing login never crashes here.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {

        }
    }

    /**
     * Builds an alert whose cancel button clears the password field and puts focus back on the
     * username.
     */
    private AlertDialog getAlertDialog(String title, String message, String username) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setNegativeButton(this.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clearInput();
                    }
                });

        return alertDialog.create();
    }

    private AlertDialog getAlertDialog(String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setNeutralButton(
                this.getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        return alertDialog.create();
    }

    /**
     * Dismissing this dialog by its button or by cancelling it always finishes the activity, so
     * the screen cannot be used without a device UUID.
     */
    private AlertDialog getAlertNotSupportDialog(String title, String message){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setNeutralButton(getResources().getString(R.string.Login_Activity_setNeutralButtonConfirmText),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Login_Activity.this.finish();
                    }
                });

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                Login_Activity.this.finish();
            }
        });

        return alertDialog.create();
    }

    /**
     * Has three outcomes: no connection shows an alert and returns, a blank field goes straight to
     * doLoginResult as Login_Invalid, and otherwise the credentials are passed to the application.
     */
    private void doLoginLogic() {

        // On this path doLoginResult is not called, so the waiting dialog from makeWaitingDialog
        // is dismissed here directly.
        if (ConnectionDetector.isConnectingToInternet(this) == false) {
            cancelWaitingDialog();
            AlertDialog dialog = getAlertDialog(
                    this.getResources().getString(R.string.Login_Activity_checkConnection1Text),
                    this.getResources().getString(R.string.Login_Activity_checkConnection2Text));
            dialog.show();
            return;
        }

        // Both fields are trimmed before the emptiness check, so input made only of spaces counts
        // as empty.
        if (txtUsername.getText().toString().trim().length() > 0 && txtPassword.getText().toString().trim().length() > 0) {

            // Lower-cases the username, removes spaces and folds full-width characters. For
            // example, full-width "ＡＢ １" becomes "ab1".
            _username = full2Half(txtUsername.getText().toString().toLowerCase().replaceAll(" ", ""));
            // Removes spaces from the password, including inner ones, before encryption. The plain
            // text is never stored in a field.
            _encryptPassword = txtPassword.getText().toString().replaceAll(" ", "");
            _encryptPassword = Encryption.encrypt(_encryptPassword);

            // No result is returned here; the outcome arrives through MyBroadCastRceiver, which
            // then calls doLoginResult.
            _application.login(_username, _encryptPassword);
        } else {

            doLoginResult(LoginResultEnum.Login_Invalid.getCode());
        }

    }

    // Converts full-width characters (and the ideographic space) to their half-width forms
    public static final String full2Half(String str) {
        // Shifts full-width ASCII forms (U+FF01 to U+FF5E) down by 0xFEE0. For example, 'Ａ'
        // (0xFF21) becomes 'A' (0x41), and the ideographic space becomes an ordinary space. All
        // other characters are left unchanged.
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= 0xff01 && chars[i] <= 0xff5e) {
                chars[i] -= 0xfee0;
            } else if (chars[i] == 0x3000) {
                chars[i] = 0x20;
            }
        }
        return new String(chars);
    }


    /**
     * Shows the emergency button, which opens attendance for the user ID held by the application
     * at the time of the click.
     */
    private void setupEmergencyMode()
    {
        emergency_mode.setVisibility(View.VISIBLE);
        emergency_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Login_Activity.this, Attendance_Activity.class);
                intent.putExtra("USERID", Login_Activity.this._application.getUserID());
                startActivity(intent);
            }
        });
    }

    private void doLoginResult(int resultCode) {

        // Dismisses the waiting dialog first, so that every outcome, including the direct
        // Login_Invalid call, ends the spinner.
        cancelWaitingDialog();

        LoginResultEnum resultEnum = LoginResultEnum.getEnum(resultCode);
        switch (resultEnum) {
            case Login_Success:
                Toast.makeText(_context, this.getResources().getString(R.string.Login_Activity_Login_SuccessText), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, MainTab.class);
                // Tells MainTab whether the normalised username matches the staff pattern tested
                // by isStaffUser.
                intent.putExtra(RcEnum.INTENT_EXTRA_IS_STAFF_USER, isStaffUser(_username));
                this.startActivity(intent);
                finish();

                break;
            case Login_Invalid:
                clearInput();
                txtLoginError.setVisibility(View.VISIBLE);
                txtLoginError.setText(this.getResources().getString(R.string.Login_Activity_Login_InvalidText));
                break;
            case Login_InvalidStaff:
                clearInput();
                txtLoginError.setVisibility(View.VISIBLE);
                txtLoginError.setText(this.getResources().getString(R.string.Login_Activity_Login_InvalidText));
                break;
            case Login_UserNotWithCurrentDevice:
                clearInput();
                // Passes a hard-coded dialog title instead of a string resource.
                AlertDialog Alertdialog = this.getAlertDialog("已於其他手機登記!!", this.getResources().getString(R.string.Login_Activity_Login_UserNotWithCurrentDeviceText), _username);
                Alertdialog.show();
                break;
            case URL_Network_error:
                clearInput();
                txtLoginError.setVisibility(View.VISIBLE);
                txtLoginError.setText(this.getResources().getString(R.string.Login_Activity_Registration_URL_Network_errorText));
                break;
            default:
                clearInput();
                txtLoginError.setVisibility(View.VISIBLE);
                txtLoginError.setText(this.getResources().getString(R.string.Login_Activity_Login_OtherErrorText));
                break;
        }

        // Whatever the outcome, the emergency button appears once the application holds a
        // non-empty user ID.
        if(_application != null && _application.getUserID() != null && !_application.getUserID().isEmpty())
            setupEmergencyMode();
    }


    /**
     * Dismisses any earlier dialog first, so _progressDialog only ever refers to the one currently
     * shown.
     */
    private void makeWaitingDialog() {
        cancelWaitingDialog();
        _progressDialog = ProgressDialog.show(this, "", "登入中. 請稍候...", true);
        _progressDialog.show();
    }

    private void cancelWaitingDialog() {
        if (_progressDialog != null && _progressDialog.isShowing()) {
            _progressDialog.dismiss();
        }
    }

    /**
     * Requires a leading letter, then letters, digits, '-', '_' or '.'. For example, "ab.c1"
     * matches, while "1abc" and "a b" do not.
     */
    boolean isStaffUser(String username){
        String regex = "^[a-zA-Z]+[A-Za-z0-9-_.]*$";
        return username.matches(regex);
    }



    /**
     * Reads the response stream as UTF-8 XML and flattens it into a string. Each start tag adds
     * "name:" and each text node adds "text;", so "<a>x</a>" gives "a:x;". Any exception prints
     * its stack trace and returns null.
     */
    public String testReceiveXML(HttpURLConnection connection) {
        try{
            InputStream input    = connection.getInputStream();

            //原始的xml檔案
            StringBuffer testStr = new StringBuffer();


            //取得XmlPullParser
            XmlPullParser   parser  =XmlPullParserFactory.newInstance().newPullParser();

            //設定XML的編碼
            parser.setInput(input, "utf-8");

            // Advances the parser past its initial state before the loop begins, and the loop
            // stops at END_DOCUMENT.
            int events= parser.next();
            //解析xml直到文件結束
            while (events != XmlPullParser.END_DOCUMENT) {
                switch (events) {
                    case XmlPullParser.START_DOCUMENT:
                        testStr.append("--- XML START_DOCUMENT ---");
                        break;
                    case XmlPullParser.START_TAG:
                        testStr.append(parser.getName()+":");
                        break;
                    case XmlPullParser.TEXT:
                        testStr.append(parser.getText()+";");
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                events = parser.next();
            }
            return testStr.toString();
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }




    /**
     * Listens only for UPDATE_LOGIN_RESULT, so other broadcast types reach the receiver only if
     * the base filter is changed.
     */
    private void registerReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(RccBroadcastReceiver.BroadCastType.UPDATE_LOGIN_RESULT.getAction());
        this.registerReceiver(_receiver, filter);
    }

    private class MyBroadCastRceiver extends RccBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Lets the base class process the intent before getBroadCastType is read. The
            // synchronized block serialises concurrent calls on this receiver instance.
            synchronized (this) {
                super.onReceive(context, intent);
                BroadCastType broadCastType = super.getBroadCastType();
                if (broadCastType != null) {
                    switch (broadCastType) {
                        case UPDATE_LOGIN_RESULT: {
                            // -1 marks a missing result code, and such broadcasts are ignored
                            // rather than treated as a failure.
                            int resultCode = intent.getIntExtra(IntentExtraEnum.LoginResultCode.name(), -1);
                            if (resultCode != -1) {
                                Login_Activity.this.doLoginResult(resultCode);
                            }
                            break;
                        }
                        default:
                            break;

                    }
                } else {
                    // A null broadcast type shows a short generic toast and does nothing else.
                    Toast.makeText(context, "Error3", Toast.LENGTH_SHORT).show();
                }
            }

        }

    }
}
