/*
 * Collects registration details from either a public user (surname, given name, mobile number,
 * password, email) or a staff user (username and password) and checks them locally. It then hands
 * them to the application object's register call while a progress dialog is shown. The outcome
 * arrives later as a broadcast: the receiver registered in onResume and removed in onPause reads a
 * result code and passes it to doRegistrationResult. That method closes the dialog and either
 * opens the activation screen or shows a failure dialog. The mode flag, set from the launching
 * intent, decides which fields are visible and which checks run.
 */
package com.pelnorex.rcCommunicator.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnorex.rcCommunicator.Helper.ReportErrorHelper;
import com.pelnorex.rcCommunicator.Helper.UuidGenerator;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.enums.IntentExtraEnum;
import com.pelnorex.rcCommunicator.enums.LoginStatusEnum;
import com.pelnorex.rcCommunicator.enums.RegistrationResultEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.MainTab;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Registration_Activity extends Activity{

	// 註冊串interface
	private MainApplication _application;
	/**
	 * Kept so cancelWaitingDialog can close it when a result arrives or the activity pauses; null
	 * until the first registration attempt.
	 */
	ProgressDialog _progressDialog;
	// 註冊結果廣播
	private MyBroadCastRceiver _receiver;
	/**
	 * Device identifier computed once in onCreate and included in emailed error reports.
	 */
	private String uuid;

	// 公眾或前線人員的註冊模式
	private Boolean _isPublicUser = true; // 公眾註冊

	// UI
	Button btnCancel, btnConfirm;
	TextView txtTitle, txtLastNameTitle, txtPasswordTitle;
	EditText txtLastName, txtFirstName, txtPhone, txtPassword, txtEmail;
	CheckBox chkIsPublic;
	/**
	 * Rows hidden in staff mode and shown again in public mode.
	 */
	View layoutLastName, layoutFirstName, layoutPhone, layoutEmail;

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so registration results are delivered only while
		// this screen is in the foreground.
		registerReceiver();
		LoginStatusEnum t = _application.getLoginStatus();

		// Any status other than LoggedOut closes this screen: LoggedIn opens MainTab,
		// WaitingForActivationCode opens the activation screen, and any other status just finishes
		// with no new screen.
		if (t!=LoginStatusEnum.LoggedOut) {
			Intent i=null;
			if (t==LoginStatusEnum.LoggedIn) i = new Intent(this, MainTab.class);
			else if (t==LoginStatusEnum.WaitingForActivationCode) i = new Intent(this, Activation_Activity.class);
			if (i!=null) {
				this.startActivity(i);
			}
			finish();
		}
	}

	// 介面生命週期
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra reads as false, so the screen opens in public mode unless the caller
		// marks a staff user.
		_isPublicUser = !(this.getIntent().getBooleanExtra(
				RcEnum.INTENT_EXTRA_IS_STAFF_USER, false));
		setContentView(R.layout.registration_main);

		// 初始化全域變數
		_application = (MainApplication) getApplication();
		// Created here but registered only in onResume, which runs after onCreate.
		_receiver = new MyBroadCastRceiver();
		// init Generator
		uuid = new UuidGenerator().getStringUUID(this);

		// 初始化介面物件
		getUI();

		// 設定介面模式 和 Button的傾聽者
		if (_isPublicUser) {
			changeUIPublicMode();
		}else {
			changeUIStaffMode();
		}	
		btnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();

			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				doRegistrationLogic();

			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is cancelled here because, once the receiver is removed, no result arrives to
		// close it.
		cancelWaitingDialog();
		unregisterReceiver(_receiver);

	}

	// 註冊流程
	private void doRegistrationLogic() {
		// Each failed check has already shown its own toast, so nothing more is done on failure.
		boolean isOK = _isPublicUser ? checkPublicInput() : checkStaffInput();

		if (isOK)
			doRegistrationLogicConfirm(_isPublicUser);
	}

	// 註冊結果
	private void doRegistrationResult(int resultCode) {
		cancelWaitingDialog();
		RegistrationResultEnum result = RegistrationResultEnum
				.getEnum(resultCode);

		// In staff mode this holds the username typed into the surname field; it is passed to the
		// error report as the user name.
		String phoneNumber = "";
		String userPw = "";
		if (_isPublicUser) {
			phoneNumber = txtPhone.getText().toString();
		} else {
			phoneNumber = txtLastName.getText().toString();
		}
		userPw = txtPassword.getText().toString();

		switch (result) {
		case Registration_Success:
			showWarningMsg("註冊成功", true);
			showActivationCodeUI();
			break;

		// A duplicate device shows both a long toast and a dialog; the other failures show only a
		// dialog.
		case Registration_DupDevice:
			showWarningMsg("此裝置已註冊",true);
			AlertDialog alertDialog = getAlertDialog("註冊失敗", "此裝置已註冊!!");
			alertDialog.show();
			break;
		case Registration_DupUser: {
			AlertDialog dialog = getAlertDialog("註冊失敗", "此用戶已註冊!!");
			dialog.show();
		}
			break;
		case Registration_Exceeded: {
			AlertDialog dialog = getAlertDialog("註冊失敗", "已超過登記次數!!");
			dialog.show();
		}
			break;
		case Registration_InvalidStaff:{
			AlertDialog dialog = getAlertDialog("註冊失敗", "使用者名稱或密碼不正確!!");
			dialog.show();
		}
			break;
		case Registration_OtherError: {
			AlertDialog dialog = getAlertDialog("註冊失敗", "註冊失敗，請聯絡資訊科技部!!");
			// The positive button offers to email an error report with code 99, the device id and
			// the phone or username. The negative button's handler is built with nulls, so its
			// click returns without reporting.
			dialog.setButton(DialogInterface.BUTTON_POSITIVE,
					getResources().getString(R.string.setting_email),
					new OnRegistrationFailMailButtonClick("99", uuid,
							phoneNumber, userPw));
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK",
					new OnRegistrationFailMailButtonClick(null, null, null,
							null));
			dialog.show();
		}
			break;
		// Any other result value is shown as a connection error, with the same report option.
		default: {
			AlertDialog dialog = getAlertDialog("註冊失敗", "連線發生錯誤，請檢查網絡設定!!");
			dialog.setButton(DialogInterface.BUTTON_POSITIVE,
					getResources().getString(R.string.setting_email),
					new OnRegistrationFailMailButtonClick("99", uuid,
							phoneNumber, userPw));
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK",
					new OnRegistrationFailMailButtonClick(null, null, null,
							null));
			dialog.show();
		}
			break;
		}
	}

	/**
	 * Dialog button handler that sends a registration error report only when all four values are
	 * non-null; building it with any null gives a button that just closes the dialog. The password
	 * is stored but is not part of the report text.
	 */
	class OnRegistrationFailMailButtonClick implements
			android.content.DialogInterface.OnClickListener {
		String errorCode, userName, pw, uuid;

		/**
		 * Argument order (code, uuid, user name, password) differs from the field declaration
		 * order, so callers must pass uuid second.
		 */
		public OnRegistrationFailMailButtonClick(String _errorCode,
				String _uuid, String _userName, String _pw) {
			errorCode = _errorCode;
			userName = _userName;
			pw = _pw;
			uuid = _uuid;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (errorCode == null || userName == null || pw == null
					|| uuid == null)
				return;
			// For example, code 99 and user 91234567 give "ErrorCode: #99-<uuid> \nUsername:
			// 91234567".
			ReportErrorHelper.reportRegistrationError(
					Registration_Activity.this, String.format(
							"ErrorCode: #%s-%s \nUsername: %s",
							errorCode, uuid, userName));
		}
	}

	// 初始化所有介面物件
	private void getUI() {
		// Must run after setContentView, because every lookup searches the inflated registration
		// layout.
		txtTitle = (TextView) this
				.findViewById(R.id.registration_main_txtTitle);
		txtPasswordTitle = (TextView) this
				.findViewById(R.id.registration_main_txtPasswordTitle);
		chkIsPublic = (CheckBox) this
				.findViewById(R.id.registration_main_chkIsPublic);
		txtLastNameTitle = (TextView) this
				.findViewById(R.id.registration_main_txtLastNameTitle);
		txtLastName = (EditText) this
				.findViewById(R.id.registration_main_txtLastName);
		txtFirstName = (EditText) this
				.findViewById(R.id.registration_main_txtFirstName);
		txtPhone = (EditText) this
				.findViewById(R.id.registration_main_txtPhone);
		txtPassword = (EditText) this
				.findViewById(R.id.registration_main_txtPassword);
		txtEmail = (EditText) this
				.findViewById(R.id.registration_main_txtEmail);
		layoutLastName = this
				.findViewById(R.id.registration_main_layoutLastName);
		layoutFirstName = this
				.findViewById(R.id.registration_main_layoutFirstName);
		layoutPhone = this
				.findViewById(R.id.registration_main_layoutPhone);
		layoutEmail = this
				.findViewById(R.id.registration_main_layoutEmail);
		btnCancel = (Button) this
				.findViewById(R.id.registration_main_btnCancel);
		btnConfirm = (Button) this
				.findViewById(R.id.registration_main_btnConfirm);

	}

	// 前線人員註冊模式下的介面變化
	private void changeUIStaffMode() {
		// Staff mode reuses the surname field as the username and keeps the password field; given
		// name, phone and email rows are hidden.
		this.txtTitle.setText(getResources().getString(R.string.Title_Registration_RC_Staff));
		this._isPublicUser = false;
		this.txtLastNameTitle.setText(getResources().getString(R.string.RegistrationMain_Activity_Email_UsernameText));
		this.txtPasswordTitle.setText(getResources().getString(R.string.RegistrationMain_Activity_Email_PasswordText));
		txtLastName.setHint("rc.xxxxxx(前線員工)");
		txtPassword.setHint("");
		this.layoutFirstName.setVisibility(View.GONE);
		this.layoutPhone.setVisibility(View.GONE);
		this.layoutEmail.setVisibility(View.GONE);
	}

	// 公眾註冊模式下的介面變化
	private void changeUIPublicMode() {
		this.txtTitle.setText(getResources().getString(R.string.Title_Registration_Public));
		this._isPublicUser = true;
		this.txtLastNameTitle.setText("姓氏");
		this.txtPasswordTitle.setText("密碼");
		txtLastName.setHint("");
		txtPassword.setHint("");
		this.layoutFirstName.setVisibility(View.VISIBLE);
		this.layoutPhone.setVisibility(View.VISIBLE);
		this.layoutEmail.setVisibility(View.VISIBLE);
	}

	// 顯示一則訊息
	private void showWarningMsg(String msg, boolean isLongWarning) {
		Toast toast = Toast.makeText(getBaseContext(), msg,
				isLongWarning ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
	}

	// 顯示等待框
	private void makeWaitingDialog() {
		// Any earlier dialog is closed first so only one is showing before the field is replaced.
		cancelWaitingDialog();
		// ProgressDialog.show already displays an indeterminate dialog; the following show call
		// repeats that.
		_progressDialog = ProgressDialog.show(Registration_Activity.this, "",
				"註冊中. 請稍候...", true);
		_progressDialog.show();
	}

	// 取消等待框
	private void cancelWaitingDialog() {
		if (_progressDialog != null && _progressDialog.isShowing()) {
			_progressDialog.cancel();
		}
	}

	// 隱藏鍵盤
	@SuppressWarnings("unused")
	private void hideKeyboard() {
		// When no view has focus, getCurrentFocus returns null, and the resulting exception is
		// absorbed by the empty catch, leaving the keyboard as it is.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(
					INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	// 切換到手機認證畫面
	private void showActivationCodeUI() {
		// Finishing means Back from the activation screen does not return to this form.
		Intent intent = new Intent(this, Activation_Activity.class);
		this.startActivity(intent);
		finish();
	}

	/**
	 * Confirmation dialog whose positive button starts registration in the current mode; the
	 * negative button only closes it, leaving the form as filled in.
	 */
	private AlertDialog getRegistrationDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);

		// 確認註冊資訊,已按駁號,繼續註冊
		builder.setPositiveButton("確定手機號碼",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						doRegistrationLogicConfirm(_isPublicUser);

					}
				});

		// 取消註冊資訊, 重設表單
		builder.setNegativeButton("修改資料",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});
		return builder.create();
	}

	/**
	 * Single neutral button that only closes the dialog.
	 */
	private AlertDialog getAlertDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);

		builder.setNeutralButton("確定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});
		return builder.create();
	}

	// 註冊流程執行
	private void doRegistrationLogicConfirm(boolean isPublicUser) {

		// Shown before register is called and closed by doRegistrationResult once the result
		// broadcast arrives.
		makeWaitingDialog();
		if (isPublicUser) {
			String lastname = txtLastName.getText().toString();
			String firstname = txtFirstName.getText().toString();
			// Only the phone number is trimmed; the other public fields are sent exactly as typed.
			String phone = txtPhone.getText().toString().trim();
			String pw = txtPassword.getText().toString();
			String email = txtEmail.getText().toString();

			_application.register(firstname, lastname, phone, pw, email);
		} else {
			String staffUserName = txtLastName.getText().toString();
			String pw = txtPassword.getText().toString();

			// For example " RC.Abc 12" becomes "rc.abc12"; only space characters are removed, not
			// tabs.
			staffUserName = staffUserName.toLowerCase().replaceAll(" ", "");// 全部字母變成小寫
			                                                                // 及沒有空格
			pw = pw.replaceAll(" ", ""); // 沒有空格

			_application.register(staffUserName, pw);
		}
		return;
	}

	// 檢查註冊時的公眾用戶輸入
	private boolean checkPublicInput() {
		// 確認姓氏
		if (isEditTextNull(txtLastName)) {
			// Checks run in form order and stop at the first failure, so one toast is shown per
			// attempt; the password length is checked last, after the email.
			showWarningMsg("請輸入姓氏",true);
			return false;
		}
		// 確認名字
		if (isEditTextNull(txtFirstName)) {
			showWarningMsg("請輸入名字",true);
			return false;
		}
		// 確認電話
		if (isEditTextNull(txtPhone)) {
			showWarningMsg("請輸入手機號碼",true);
			return false;
		} else if (!isPhoneValid(txtPhone)) {
			showWarningMsg("請輸入正確手機號碼",true);
			return false;
		}
		// 確認密碼
		if (isEditTextNull(txtPassword)) {
			showWarningMsg("請輸入密碼",true);
			return false;
		}
		// 確認電郵
		if (isEditTextNull(txtEmail)) {
			showWarningMsg("請輸入電郵登入名稱",true);
			return false;
		}
		// 確認電郵格式
		if (!isEmailValid(txtEmail)) {
			showWarningMsg("請輸入電郵登入名稱(如閣下是前線員工，登入名稱為＂rc.＂)",true);
			return false;
		}

		// 確認密碼長度是否為4-20個字元內
		if (!isPasswordValid(txtPassword)) {
			showWarningMsg("密碼 長度必須在4-20個字元內",true);
			return false;
		}
		return true;
	}

	// 檢查註冊時的前線員工輸入
	private boolean checkStaffInput() {
		// 確認使用者名稱
		if (isEditTextNull(txtLastName)) {
			// Staff input is only checked for being non-empty; username format and password length
			// are left to the server.
			showWarningMsg("請輸入使用者名稱",true);
			return false;
		}
		// 確認密碼
		if (isEditTextNull(txtPassword)) {
			showWarningMsg("請輸入密碼",true);
			return false;
		}
		return true;
	}

	// 檢查輸入是否為空, 如為空返回真
	private boolean isEditTextNull(EditText et) {
		// Whitespace-only input counts as empty.
		return et.getText().toString().trim().equals("");
	}

	// 檢查密碼長度是否在4-20個字元內
	private boolean isPasswordValid(EditText et) {
		// Counts characters as typed, spaces included: "ab c" has length 4 and passes, while 21
		// characters fail.
		int len = et.getText().toString().length();

		return len >= 4 && len <= 20;
	}

	// 檢查電郵格式是否正確
	private boolean isEmailValid(EditText et) {
		String name = et.getText().toString();
		String regEx = "^[-!#$%&'*+/0-9=?A-Z^_a-z{|}~](\\.?[-!#$%&'*+/0-9=?A-Z^_a-z{|}~])*@[a-zA-Z](-?[a-zA-Z0-9])*(\\.[a-zA-Z](-?[a-zA-Z0-9])*)+$";

		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(name);
		return m.matches();
	}

	// 檢查電話號碼格式是否正確
	private boolean isPhoneValid(EditText et) {
		int value = -1;
		boolean result = false;
		String phone = et.getText().toString();

		// The pattern first limits input to 8 to 11 digits; the switch below then narrows the
		// allowed lengths and leading digits.
		String regEx = "[0-9]{8,11}";

		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(phone);

		if (m.matches()) {
			// Eight digits starting with 5, 6 or 9 pass (91234567), eleven digits starting with 1
			// pass (13812345678), and 9 or 10 digits always fail.
			switch (phone.length()) {
				case 8:
					value = phone.charAt(0) == '5' || phone.charAt(0) == '6'
							|| phone.charAt(0) == '9' ? 1 : -1;
					break;
				case 11:
					value = phone.charAt(0) == '1' ? 1 : -1;
					break;
				default:
					value = -1;
					break;
			}
		}
		if (value != -1) {
			result = true;
		}
		return result;
	}

	// 註冊結果廣播監察接收器
	private class MyBroadCastRceiver extends RccBroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Locks on this receiver instance, so overlapping deliveries to it are handled one at
			// a time.
			synchronized (this) {
				super.onReceive(context, intent);

				BroadCastType type = super.getBroadCastType();
				if (type != null) {
					switch (type) {
						case UPDATE_REGISTRATION_RESULT:
							// A missing extra yields -1 and is ignored, which leaves the waiting
							// dialog open.
							int value = intent.getIntExtra(
									IntentExtraEnum.RegistrationResultCode.name(), -1);
							if (value != -1) {
								doRegistrationResult(value);
							}

							break;
					}
				} else {
					// A null broadcast type only produces a short toast.
					Toast toast = Toast.makeText(context, "Error3",
							Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		}
	}

	// 註冊廣播訊息
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		// Only the registration-result action is accepted, so this receiver sees no other
		// broadcast types.
		filter.addAction(RccBroadcastReceiver.BroadCastType.UPDATE_REGISTRATION_RESULT.getAction());
		this.registerReceiver(_receiver, filter);
	}
}
