/*
 * Shows the details of one cloud file taken from the launching intent and, when the account may
 * write, offers move, rename, remove and change-right actions. Rename and change-right go through
 * FileEditor_DialogFragment and move goes through FolderPicker_DialogFragment. Both answer through
 * the listener callbacks at the bottom, while remove confirms through an AlertDialog. Each
 * confirmed action shows a waiting dialog and asks MainApplication to do the work. Replies arrive
 * as broadcasts on a receiver that is registered in onResume and unregistered in onPause. A token
 * update closes the waiting dialog. A finished file action returns the broadcast intent as
 * RESULT_OK and ends the activity.
 */
package com.pelnorex.rcCommunicator.rcCloud;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.enums.DateFormatEnum;
import com.pelnorex.rcCommunicator.enums.IntentExtraEnum;
import com.pelnorex.rcCommunicator.enums.MimeType;
import com.pelnorex.rcCommunicator.enums.RcCloudEditModeEnum;
import com.pelnorex.rcCommunicator.enums.RcCloudFileSortingEnum;
import com.pelnorex.rcCommunicator.enums.RcCloudRightEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;
import com.pelnorex.rcCommunicator.rcCloud.object.FileObject;
import com.pelnorex.rcCommunicator.rc_object.PersonObj;

public class FileInfo_Activity extends FragmentActivity implements FileEditor_DialogFragment.EditorListener, FolderPicker_DialogFragment.FileListListener {
	private static final String TAG = "FileList_Activity";
	private static final Boolean _isDebuggMode = false;
	private static final int REQUEST_CODE_EDIT_FILE = 1;
	/**
	 * This placeholder is shown in any detail field whose value is null.
	 */
	private static final String STRING_EMPTY = "-";
	private MainApplication _application;

	// parameter
	private PersonObj _account;
	private String _accountId;
	private String _token;
	private long _currentParentId;
	private MyBroadcastReceiver _receiver;
	/**
	 * Stays false when no account was passed, which hides the whole edit section.
	 */
	private Boolean _hasEditRight = false;
	private FileObject _file;

	// ui
	private ImageView _icon;
	private TextView _tv_fileName;
	private TextView _tv_Remark;
	private TextView _tv_LastModifiedUser;
	private TextView _tv_LastModifiedDate;
	private TextView _tv_Right;
	private TextView _btn_Move;
	private TextView _btn_Rename;
	private TextView _btn_ChangeRight;
	private TextView _btn_Remove;
	private View _view_edit_session;

	private ProgressDialog _progressDialog;
	private FileObject _tempSelectedFile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rccloud_file_info);

		_application = (MainApplication) this.getApplication();
		_receiver = new MyBroadcastReceiver();

		// The file extra is required: setDataToUI dereferences _file without a null check.
		_file = (FileObject) this.getIntent().getSerializableExtra(IntentExtraEnum.RcCloudFile.name());
		_account = (PersonObj) this.getIntent().getSerializableExtra(IntentExtraEnum.ContactPerson.name());
		_currentParentId = this.getIntent().getLongExtra(IntentExtraEnum.RcCloudParentId.name(), 0);

		if (_isDebuggMode) {
			_accountId = "00000000-0000-0000-0000-000000000000";
			_hasEditRight = true;
		} else {
			// Without an account extra, _accountId stays null and editing stays disabled.
			if (_account != null) {
				_hasEditRight = _account.getIsUserAllowWrite();
				_accountId = _account.getUserID();
			}
		}

		// Views must be looked up before they are filled and before listeners are attached to
		// them.
		initializeUI();
		setDataToUI();
		addListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The receiver is registered before the token request, so the token broadcast sent in
		// reply can be received.
		registerReceiver();
		if (_application != null) {
			_token = _application.getMobileOfficeToken();

			// With no cached token, the waiting dialog stays up until the
			// UPDATE_MOBILEOFFICE_TOKEN broadcast reaches onMobileOfficeTokenUpdated.
			if (_token == null) {
				makeWaitingDialog();
				_application.requestMobileOfficeToken();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Broadcasts sent while the activity is paused are missed. onResume reads the token again
		// to make up for this.
		unregisterReceiver();
		cancelWaitingDialog();
	}

	private void initializeUI() {
		_icon = (ImageView) this.findViewById(R.id.rcCloud_icon);
		_tv_fileName = (TextView) this.findViewById(R.id.rcCloud_tv_FileName);
		_tv_LastModifiedUser = (TextView) this.findViewById(R.id.rcCloud_tv_LastModified_User);
		_tv_LastModifiedDate = (TextView) this.findViewById(R.id.rcCloud_tv_LastModified_Date);
		_tv_Right = (TextView) this.findViewById(R.id.rcCloud_tv_Right);
		_tv_Remark = (TextView) this.findViewById(R.id.rcCloud_tv_Remark);
		_btn_Move = (TextView) this.findViewById(R.id.rcCloud_btn_Move);
		_btn_Rename = (TextView) this.findViewById(R.id.rcCloud_btn_Rename);
		_btn_Remove = (TextView) this.findViewById(R.id.rcCloud_btn_Remove);
		_btn_ChangeRight = (TextView) this.findViewById(R.id.rcCloud_btn_ChangeRight);
		_view_edit_session = this.findViewById(R.id.rcCloud_edit_session);
	}

	private void setDataToUI() {

		// Each text field is trimmed, or falls back to "-" when the value is null.
		String fileName = _file.name != null ? _file.name.trim() : STRING_EMPTY;
		_tv_fileName.setText(fileName);

		String modUser = _file.authorName != null ? _file.authorName.trim() : STRING_EMPTY;
		_tv_LastModifiedUser.setText(modUser);

		String modDate = _file.modified != null ? DateFormatEnum.DATE_TIME.getFormat().format(_file.modified) : STRING_EMPTY;
		_tv_LastModifiedDate.setText(modDate);

		// A right is shown only when rights is non-null and maps to a known RcCloudRightEnum.
		// Otherwise "-" is shown.
		String right = _file.rights != null && RcCloudRightEnum.getRight(_file.rights) != null ? this.getResources().getString(RcCloudRightEnum.getStringId(_file.rights))
				: STRING_EMPTY;
		_tv_Right.setText(right);

		String comment = _file.comment != null ? _file.comment.trim() : STRING_EMPTY;
		_tv_Remark.setText(comment);

		// Folders always get the folder icon, and files get an icon chosen from their extension
		// and MIME type.
		int imgResId = _file.isDir ? R.drawable.rccloud_folder : MimeType.getIcon(_file.extension, _file.mimeType);
		_icon.setImageResource(imgResId);
	}

	private void addListeners() {
		// Without the edit right, no action listeners are attached and the edit section is hidden.
		if (_hasEditRight) {
			_btn_Move.setOnClickListener(onMoveButtonClick);
			_btn_Rename.setOnClickListener(onRenameButtonClick);
			_btn_Remove.setOnClickListener(onRemoveButtonClick);
			_btn_ChangeRight.setOnClickListener(onChangeRightButtonClick);
		} else {
			_view_edit_session.setVisibility(View.GONE);
		}
	}

	View.OnClickListener onRenameButtonClick = new View.OnClickListener() {
		public void onClick(View v) {
			prepareRenameFile();
		}
	};

	View.OnClickListener onMoveButtonClick = new View.OnClickListener() {
		public void onClick(View v) {
			prepareMoveFile();
		}
	};

	View.OnClickListener onRemoveButtonClick = new View.OnClickListener() {
		public void onClick(View v) {
			prepareRemoveFile();
		}
	};

	View.OnClickListener onChangeRightButtonClick = new View.OnClickListener() {
		public void onClick(View v) {
			prepareChangeFileRight();
		}
	};

	private void prepareRenameFile() {
		// The current name and right are passed in. In Rename mode the dialog answers
		// OnChangeConfirmed with a null right.
		FileEditor_DialogFragment.newInstance(RcCloudEditModeEnum.Rename, _file.name, RcCloudRightEnum.getRight(_file.rights), false).show(getSupportFragmentManager(), null);
	}

	private void prepareRemoveFile() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getResources().getString(R.string.rccloud_remove_file_title));
		builder.setIcon(R.drawable.delete);
		// Removal starts as soon as the user confirms, without going through any listener
		// callback.
		builder.setPositiveButton(this.getResources().getString(R.string.rccloud_action_remove), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				removeFile();
				dialog.cancel();
			}
		});

		builder.setNegativeButton(this.getResources().getString(R.string.rccloud_action_cancel), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.show();
	}

	private void prepareChangeFileRight() {
		// In ChangeRight mode the dialog answers OnChangeConfirmed with a null name.
		FileEditor_DialogFragment.newInstance(RcCloudEditModeEnum.ChangeRight, _file.name, RcCloudRightEnum.getRight(_file.rights), false).show(getSupportFragmentManager(),
				null);
	}

	private void prepareMoveFile() {
		// The picker runs full-screen without a title, and the chosen folder comes back through
		// OnLocationConfirmed.
		FolderPicker_DialogFragment folderPicker_DialogFragment = FolderPicker_DialogFragment.newInstance(_accountId, false);
		folderPicker_DialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

		folderPicker_DialogFragment.show(getSupportFragmentManager(), null);
	}

	private void renameFile(String newName) {
		// Each request shows the waiting dialog before calling the application. The file id is
		// turned into a string by concatenation, so id 42 is sent as "42". The dialog closes on
		// pause, which includes the finish() triggered by UPDATE_FILE_ACTION_DONE.
		makeWaitingDialog();
		_application.requestRename(_accountId, "" + _file.id, newName);
	}

	private void removeFile() {
		makeWaitingDialog();
		_application.requestRemoveRcCloudFile(_accountId, "" + _file.id);
	}

	private void changeFileRight(RcCloudRightEnum right) {
		makeWaitingDialog();
		_application.requestChangeRcCloudFileRight(_accountId, "" + _file.id, right);
	}

	private void moveFile(long parentId) {
		makeWaitingDialog();
		_application.requestMoveRcCloudFile(_accountId, "" + _file.id, parentId);
	}

	private void onMobileOfficeTokenUpdated(String token) {
		// A null token keeps the previous _token, but the waiting dialog is closed either way.
		if (token != null) {
			_token = token.trim();
		}
		cancelWaitingDialog();
	}

	private void makeWaitingDialog() {
		// Any earlier dialog is cancelled first, so at most one waiting dialog is on screen. The
		// dialog is cancelable, so the user can leave it with Back.
		cancelWaitingDialog();

		_progressDialog = ProgressDialog.show(this, "", this.getResources().getString(R.string.WaitingToConnectDataBaseStatement), true);
		_progressDialog.setCancelable(true);
		_progressDialog.show();
	}

	private void cancelWaitingDialog() {
		// Does nothing when no dialog exists or it is already hidden.
		if (_progressDialog != null && _progressDialog.isShowing()) {
			_progressDialog.cancel();
		}
	}

	/**
	 * BroadCast Receiver
	 */
	public void unregisterReceiver() {
		// Exceptions are ignored, for example when the receiver was never registered.
		if (_receiver != null) {
			try {
				unregisterReceiver(_receiver);
			} catch (Exception ex) {

			}
		}
	}

	public void registerReceiver() {
		if (_receiver != null) {
			try {
				IntentFilter filter = new IntentFilter();
				// Only these two actions reach MyBroadcastReceiver.
				filter.addAction(RccBroadcastReceiver.BroadCastType.UPDATE_MOBILEOFFICE_TOKEN.getAction());
				filter.addAction(RccBroadcastReceiver.BroadCastType.UPDATE_FILE_ACTION_DONE.getAction());
				registerReceiver(_receiver, filter);
			} catch (Exception ex) {

			}
		}
	}

	private class MyBroadcastReceiver extends RccBroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are handled only when this activity was started for a result by a caller
			// in this app's package. Otherwise getCallingActivity is null and every broadcast is
			// ignored.
			if (FileInfo_Activity.this.getCallingActivity() != null && FileInfo_Activity.this.getCallingActivity().getPackageName().equals("com.pelnorex.rcCommunicator")) {
				super.onReceive(context, intent);
				BroadCastType broadType = super.getBroadCastType();
				switch (broadType) {
				case UPDATE_MOBILEOFFICE_TOKEN:
					String token = intent.getStringExtra(IntentExtraEnum.MobileOffice_Token.name());
					onMobileOfficeTokenUpdated(token);
					break;

				case UPDATE_FILE_ACTION_DONE:
					// The broadcast intent itself is returned as the result data, and the activity
					// then finishes.
					FileInfo_Activity.this.setResult(RESULT_OK, intent);

					finish();
					break;

				default:
					break;
				}
			}
		}
	}

	public void onActionButtonClick(View view) {
		// The tag holds the FileObject that FileItemViewHolder stores on its info button. A tag of
		// any other type is silently ignored.
		Object tag = view.getTag(R.id.TAG_KEY_FILEOBJECT);
		if (tag != null) {
			try {
				_tempSelectedFile = (FileObject) tag;
				this.openContextMenu(view);
			} catch (Exception e) {
			}
		}
	}

	public void onInfoButtonClick(View view) {
		// Reads the account and parent id again from the launching intent.
		_account = (PersonObj) this.getIntent().getSerializableExtra(IntentExtraEnum.ContactPerson.name());
		_currentParentId = this.getIntent().getLongExtra(IntentExtraEnum.RcCloudParentId.name(), 0);
	}

	/**
	 * Called by FolderPicker_DialogFragment with the chosen destination folder.
	 */
	public void OnLocationConfirmed(long parentId) {
		moveFile(parentId);
	}

	@Override
	public void OnChangeConfirmed(String newName, RcCloudRightEnum newRight, boolean isForUploadFile) {
		// The action is told apart by which argument is null, so ("Docs", null) renames and (null,
		// ManagerOrAbove) changes the right. A call with both values set or both null does
		// nothing.
		if (newName != null && newRight == null) {
			// rename
			renameFile(newName);

		} else if (newName == null && newRight != null) {
			// change right
			changeFileRight(newRight);
		}
	}

	public void onSortingChanged(RcCloudFileSortingEnum newSorting) {
		// Only shows the sorting name as a toast.
		Toast.makeText(this, newSorting.name(), Toast.LENGTH_SHORT).show();
	}
}
