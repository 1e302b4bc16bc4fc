/*
 * Drives the account activation screen by reusing the login layout: it fills in the stored
 * username and turns the password field into an activation-code entry. The confirm button stays
 * disabled until non-blank text is typed. Submitting passes the code and username to
 * MainApplication, which reports back through broadcasts. A private receiver, registered in
 * onResume and unregistered in onPause, sends activation and login results to handlers that show
 * messages or open MainTab. onResume leaves this screen whenever the application status is no
 * longer WaitingForActivationCode.
 */
package com.pelnorex.rcCommunicator.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnorex.rcCommunicator.Helper.ConnectionDetector;
import com.pelnorex.rcCommunicator.Helper.UserInfoHelper;
import com.pelnorex.rcCommunicator.Helper.UuidGenerator;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.encryption.Encryption;
import com.pelnorex.rcCommunicator.enums.ActivationResultEnum;
import com.pelnorex.rcCommunicator.enums.IntentExtraEnum;
import com.pelnorex.rcCommunicator.enums.LoginResultEnum;
import com.pelnorex.rcCommunicator.enums.LoginStatusEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.MainTab;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;

public class Activation_Activity extends Activity {

	/**
	 * Application context, used for the login success toast that is shown just before this
	 * activity finishes.
	 */
	private Context _context;
	/**
	 * Set by makeWaitingDialog and null until the first submit, so every dismiss first checks for
	 * null and isShowing.
	 */
	private ProgressDialog _progressDialog;
	private MainApplication _application;
	/**
	 * Created once in onCreate; registerReceiver and onPause must use this same instance so that
	 * each registration is matched by an unregistration.
	 */
	private MyBroadCastRceiver _receiver;
	
	private Button btnLogin;
	private LinearLayout ll_Register;
	
	private EditText txtUsername;
	private EditText txtPassword;
	private TextView txtLoginError;
	private String _uuid;
	private String _encryptPassword;
	
	/**
	 * Double-back-to-quit state: _isNeedToQuitApp is armed by the first press and
	 * _previousBacktime records when that press happened.
	 */
	private long _previousBacktime = 0L;
	private boolean _isNeedToQuitApp = false;
	
	/**
	 * Read from stored user info in showActivationCodeUI, then sent with the activation code and
	 * used for the staff check before MainTab opens.
	 */
	private String _username = "";
	
	private UserInfoHelper.UserInfo storedUserInfo;
	
	private Boolean _haveStoredUserInfo = false;
	private Boolean _waitActivation =  _haveStoredUserInfo;
    
    @Override
    public void onBackPressed() {
    	// Example: presses at 0 ms and 700 ms dismiss any progress dialog and exit. Presses at 0
    	// ms and 1500 ms only disarm, so a third press is needed to arm the toast again.
    	if (!this._isNeedToQuitApp) {
    		this._isNeedToQuitApp = true;
    		Toast.makeText(this, getResources().getString(R.string.guide_quit_application), Toast.LENGTH_LONG).show();
    		this._previousBacktime = System.currentTimeMillis();
    	} else {
    		if (System.currentTimeMillis() - this._previousBacktime < 1000) {
    			if (this._progressDialog != null && this._progressDialog.isShowing()) {
    				this._progressDialog.dismiss();
    			}
    			super.onBackPressed();
    			this.finish();
    		} else {
    			this._isNeedToQuitApp = false;
    		}
    	}
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_new);
        // Keeps the soft keyboard hidden when the screen opens.
        hideKeyboardLayout();

        this._context = getApplicationContext();
        this._application = (MainApplication) getApplication();
        this._receiver = new MyBroadCastRceiver();
        
        this.btnLogin = (Button)findViewById(R.id.login_btnLogin);
        this.ll_Register = (LinearLayout)findViewById(R.id.login_llRegister);
        
        this.txtUsername = (EditText)findViewById(R.id.login_txtUsername);
        this.txtPassword = (EditText)findViewById(R.id.login_txtPassword);
        this.txtLoginError = (TextView)findViewById(R.id.login_txtLoginError);
        
        UuidGenerator uuidGenerator = new UuidGenerator();
        this._uuid = uuidGenerator.getStringUUID(this);
     
        // Must run after the findViewById lookups above, because it sets text, hints and listeners
        // on those views.
        showActivationCodeUI();
        
        
		// When the app is still waiting for a code, it first retries a login with the stored
		// credentials; that outcome comes back as UPDATE_LOGIN_RESULT.
		if(_application.getLoginStatus() == LoginStatusEnum.WaitingForActivationCode){
			
			this.doLoginLogic();
		}
        
        
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Registered only while resumed, so results broadcast while this screen is paused are not
    	// delivered to it.
    	this.registerReceiver();
    	
    	LoginStatusEnum status = _application.getLoginStatus();
		Intent intent = null;
		
		// Only WaitingForActivationCode keeps this screen open. LoggedIn opens MainTab, LoggedOut
		// opens Login_Activity, and any other status just finishes.
		if(status != LoginStatusEnum.WaitingForActivationCode){
			
			if(status == LoginStatusEnum.LoggedIn){
				intent = new Intent(this, MainTab.class);
			}else if(status == LoginStatusEnum.LoggedOut){
				intent = new Intent(this, Login_Activity.class);
			}
			
			if (intent != null) this.startActivity(intent);			
			this.finish();
		}
    }
    
    /**
     * Builds an alert whose only button clears the typed code; it is used for the no-connection
     * and other-device messages.
     */
    private AlertDialog getAlertDialog(String title, String message) {
    	
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()  {
			public void onClick(DialogInterface dialog, int which) {
				clearInput();
				return;
			}
		});
		return builder.create();
    }
    
    private void doLoginLogic() {
    	String preStoredUsername ;
    	String preStoredPassword ;
    	// With no connection the user gets only an alert; no login is attempted and no retry
    	// follows.
    	if (!ConnectionDetector.isConnectingToInternet(this)) {
			this.getAlertDialog(
					this.getResources().getString(R.string.Login_Activity_checkConnection1Text), this.getResources().getString(R.string.Login_Activity_checkConnection2Text)).show();	
	
		} else{
			
			storedUserInfo = UserInfoHelper.getEncryptedStoredUserInfo(this);
	    	
	    	// The login is tried only when the stored username and password are both non-null and
	    	// non-empty; otherwise nothing happens and no message is shown.
	    	if (storedUserInfo != null && storedUserInfo.username != null && !storedUserInfo.username.isEmpty() && storedUserInfo.password != null && !storedUserInfo.password.isEmpty()) {
	    		preStoredUsername = storedUserInfo.username;
				preStoredPassword = storedUserInfo.password;
    		
	    		// All spaces, including inner ones, are removed. The stored password is already
	    		// encrypted, as the login sends it.
	    		preStoredPassword = (preStoredPassword.replaceAll(" ", ""));
	    		this._application.tryloginFromActivationPage(preStoredUsername, preStoredPassword);
	    	}
				
		}
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Paired with registerReceiver in onResume.
    	this.unregisterReceiver(this._receiver);
    }
    
    private void showActivationCodeUI() {
    	
       	this.ll_Register.setVisibility(View.GONE);    	
       	// The username comes from the decrypted stored info, while doLoginLogic logs in with the
       	// encrypted stored info.
       	this._username = UserInfoHelper.getDecrytedStoredUserInfo(this, false).username;
    	this.txtUsername.setText(this._username);
    	
    	this.txtPassword.setHint(this.getResources().getString(R.string.Login_Activity_ActiviationCode));
    	
    	// Disabled until the text watcher below sees a non-blank code.
    	this.btnLogin.setEnabled(false);
    	this.btnLogin.setText(this.getResources().getString(R.string.Login_Activity_setNeutralButtonConfirmText));
    	this.btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The waiting dialog opens before the check. The trim only decides whether to
				// send; the code is passed to activate untrimmed.
				makeWaitingDialog();
				hideKeyboard();
				
				if (!txtPassword.getText().toString().trim().isEmpty()) {
					
					_application.activate(txtPassword.getText().toString(), _username);
				}
				
			}
		});

    	txtPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Whitespace-only text counts as empty, so typing "  " keeps the button disabled.
				if (!txtPassword.getText().toString().trim().isEmpty()) {
					btnLogin.setEnabled(true);
				} else {
					btnLogin.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

    }
    
    /**
     * Empties the code field and moves focus back to the username field.
     */
    private void clearInput() {
    	this.txtPassword.setText("");
    	this.txtUsername.requestFocus();
    }
    
    private void hideKeyboardLayout() {
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
    
/**
 * Both the confirm button and cancelling the dialog, by back press or outside touch, finish this
 * activity.
 */
private AlertDialog getAlertNotSupportDialog(String title, String message) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNeutralButton(getResources().getString(R.string.Login_Activity_setNeutralButtonConfirmText), new DialogInterface.OnClickListener()  {
			public void onClick(DialogInterface dialog, int which) {
				finish();
				return;
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();	
			}
		});
		return builder.create();
	}
    
    private void navigateToMainTabPage() {
    	Intent intent = new Intent(this, MainTab.class);
		// The staff flag is worked out from the stored username using isStaffUser.
		intent.putExtra(RcEnum.INTENT_EXTRA_IS_STAFF_USER, this.isStaffUser(this._username));
		startActivity(intent);
		finish();
    }
    
    private void navigateToLoginPage() {
    	Intent intent = new Intent(this, Login_Activity.class);
    	startActivity(intent);
    	this.finish();
    }
    
    private void doActivationResult(String resultCodeStr) {
    	
    		// On success a dialog appears and, 2000 ms later, closes and opens MainTab. Fail and
    		// any other result only set the error text.
    		ActivationResultEnum result = ActivationResultEnum.getEnum(resultCodeStr);
    		switch (result) {
    		case Activation_Success:
    			
    			alertActivationDialog = new AlertDialog.Builder(this)
    			.create();
    			alertActivationDialog.setTitle("Alert Dialog");
    			alertActivationDialog.setMessage(this.getResources().getString(R.string.Login_Activity_ActiviationSuccess));				
    			alertActivationDialog.show();			
    			new Handler().postDelayed(new Runnable() {
    				public void run() {
    					alertActivationDialog.cancel();
    					alertActivationDialog.dismiss();
    					navigateToMainTabPage();
    				}
    			}, 2000L);
    		
    			break;
    		case Activation_Fail:
    			this.txtLoginError.setText(this.getResources().getString(R.string.Login_Activity_ActiviationCode) + "錯誤");
    			break;
    		default:
    			this.txtLoginError.setText(this.getResources().getString(R.string.Login_Activity_Login_OtherErrorText));
    			break;
    		}
    		
    		// Runs for every result, so on success the waiting dialog closes before the delayed
    		// navigation starts.
    		this.cancelWaitingDialog();
    }

    
    private void doLoginResult(int resultCode) {
    	
    	// Dismissed first, so every result below, including success, leaves no progress dialog
    	// open.
    	this.cancelWaitingDialog();
    	
    	LoginResultEnum result = LoginResultEnum.getEnum(resultCode);
    	switch (result) {
		case Login_Success:
			
            Toast.makeText(this._context, this.getResources().getString(R.string.Login_Activity_Login_SuccessText), Toast.LENGTH_LONG).show();
            
            Intent intent = new Intent(this, MainTab.class);
            intent.putExtra(RcEnum.INTENT_EXTRA_IS_STAFF_USER, this.isStaffUser(this._username));
            this.startActivity(intent);
            this.finish();
            
			break;
			
		// Invalid and invalid-staff results leave the screen unchanged, with no message.
		case Login_Invalid:
		case Login_InvalidStaff:
		
			break;
			
		case Login_UserNotWithCurrentDevice:
			
			this.clearInput();
            this.getAlertDialog("已於其他手機登記!!", this.getResources().getString(R.string.Login_Activity_Login_UserNotWithCurrentDeviceText)).show();
			
			break;
			
		case URL_Network_error:
			this.clearInput();
			// Only this case forces the error label visible; the default case sets the text
			// without changing its visibility.
			this.txtLoginError.setVisibility(View.VISIBLE);
			this.txtLoginError.setText(this.getResources().getString(R.string.Login_Activity_Registration_URL_Network_errorText));
			break;
			
		default:
			this.clearInput();
			this.txtLoginError.setText(this.getResources().getString(R.string.Login_Activity_Login_OtherErrorText));
			break;
		}
    }
    
    /**
     * Kept as a field so the delayed runnable in doActivationResult can close the dialog; each
     * success replaces it.
     */
    AlertDialog alertActivationDialog = null;
    /**
     * Return the result of staff user or agent user
     * @param username The username get from user input
     * @return Return true if the user enter is staff user, 
     * false for agent user
     */
    boolean isStaffUser(String username) {
    	// The name must start with at least one letter, followed by letters, digits, '-', '_' or
    	// '.'. So "abc.d-1" gives true, "1abc" false and "" false. A null username throws
    	// NullPointerException.
    	final String regularExpression = "^[a-zA-Z]+[A-Za-z0-9-_.]*$"; 
		return username.matches(regularExpression);
    }
    
    /**
     * Start up the progress dialog
     */
    private void makeWaitingDialog() {
    	
    	// Closes any dialog still showing, so repeated submits never stack progress dialogs.
    	this.cancelWaitingDialog();
    	
		this._progressDialog = ProgressDialog.show(this, "", "啟動中. 請稍候...", true);
		this._progressDialog.show();
	}
    
    private void hideKeyboard() {
    	// Any failure is ignored; for example, when no view has focus, getCurrentFocus returns
    	// null and the resulting exception is swallowed.
    	try {
	    	InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
	    	inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
    	} catch (Exception ex) {
    	}
    }
    
    private void cancelWaitingDialog() {
		if (this._progressDialog != null && this._progressDialog.isShowing()) this._progressDialog.dismiss();
    }
    
    private void registerReceiver() {
    	IntentFilter filter = new IntentFilter();
    	filter.addAction(RccBroadcastReceiver.BroadCastType.UPDATE_ACTIVATION_RESULT.getAction());
    	filter.addAction(RccBroadcastReceiver.BroadCastType.UPDATE_LOGIN_RESULT.getAction());
    	// From Android 13 an export flag is required for receivers registered at runtime;
    	// RECEIVER_NOT_EXPORTED accepts broadcasts only from within this app.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    		this.registerReceiver(this._receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    	} else {
    		this.registerReceiver(this._receiver, filter);
    	}
    }
    
    private class MyBroadCastRceiver extends RccBroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// super.onReceive runs before getBroadCastType is read, and both happen under this
			// receiver's lock so the two steps stay together.
			synchronized (this) {
			super.onReceive(context, intent);
			BroadCastType broadCastType = super.getBroadCastType();
			
			if (broadCastType!=null)
    		{		
    		switch (broadCastType) {
    		case UPDATE_LOGIN_RESULT:
    		{
    			// Expecting to get int as login result
    			// Get login result code from APP
    			int resultCode = intent.getIntExtra(IntentExtraEnum.LoginResultCode.name(), -1);
    			if (resultCode != -1) doLoginResult(resultCode);
    		}
    		break;
    		case UPDATE_ACTIVATION_RESULT:
    		{
    			// Expecting to get String as result of activation
    			// Get activation result code from APP
    			String resultCode = intent.getStringExtra(IntentExtraEnum.ActivationResultCode.name());
    			if (resultCode != null) doActivationResult(resultCode);
    		}
    		break;
    		default:
    			break;
    		}
    		
    		}
			else{
				Toast.makeText(context, "Error3", Toast.LENGTH_SHORT).show();
			}
			}			

		}//onReceive
    }
    
}
