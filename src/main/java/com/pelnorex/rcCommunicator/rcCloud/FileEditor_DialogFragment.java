/*
 * Shows a dialog that lets the user name a new folder, rename an item or pick an access right,
 * then reports the choice to the hosting activity. newInstance packs the mode, name, right and
 * upload flag into the fragment arguments, and onActivityCreated reads them back and fills in
 * defaults. It then builds the UI, wires the listeners and sets the title, in that order. The
 * radio group keeps _right in step with the user's pick, and both the Add and Change buttons call
 * submitChangeToActivity. That method checks the input and passes the host's EditorListener a name
 * and a right, with null for whichever one the mode does not change. onAttach requires the host
 * activity to implement EditorListener.
 */
package com.pelnorex.rcCommunicator.rcCloud;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.enums.RcCloudEditModeEnum;
import com.pelnorex.rcCommunicator.enums.RcCloudRightEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;

public class FileEditor_DialogFragment extends DialogFragment {
	private static final String TAG = "FileEditorMode_DialogFragment";
	private static final Boolean _isDebuggMode = false;
	private static final int FILE_SELECT_CODE = 0;
	private MainApplication _application;
	private RcCloudEditModeEnum _mode;
	private RcCloudRightEnum _right;
	private String _orgFileName;
	private String _newFileName;
	private boolean _isForUploadFile;

	private EditText _et_Name;
	private RadioGroup _radioGroup_Right;
	private Button _btn_Add;
	private Button _btn_Change;
	private Button _btn_Cancel;
	public EditorListener mListener;

	public interface EditorListener {
		public void OnChangeConfirmed(String name, RcCloudRightEnum right, boolean isForUploadFile);
	}

	/**
	 * The bundle keys here must match the keys read in onActivityCreated. Keeping the values in
	 * the arguments means a re-created fragment still has them.
	 */
	public static FileEditor_DialogFragment newInstance(RcCloudEditModeEnum mode, String orgName, RcCloudRightEnum right, boolean isForUploadFile) {
		FileEditor_DialogFragment dialogFragment = new FileEditor_DialogFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("mode", mode);
		bundle.putString("fileName", orgName);
		bundle.putSerializable("right", right);
		bundle.putBoolean("isForUploadFile", isForUploadFile);

		dialogFragment.setArguments(bundle);

		return dialogFragment;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only the modes that show the name field force the keyboard open in initializeUI, so only
		// they hide it again on the activity window. Any exception, such as a null activity after
		// detach, is ignored so that super.onDismiss still runs.
		if (_mode == RcCloudEditModeEnum.Rename || _mode == RcCloudEditModeEnum.CreateFolder) {
			try {
				getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			} catch (Exception ex) {
			}
		}
		super.onDismiss(dialog);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The arguments are read here because the view already exists at this point, and
		// initializeUI needs getView() to find its widgets.
		_mode = (RcCloudEditModeEnum) getArguments().getSerializable("mode");
		_orgFileName = getArguments().getString("fileName");
		_right = (RcCloudRightEnum) getArguments().getSerializable("right");
		_isForUploadFile = getArguments().getBoolean("isForUploadFile", false);
		_application = (MainApplication) getActivity().getApplication();

		// Missing arguments fall back to CreateFolder mode and the All right, so the switch
		// statements below never see a null _mode.
		if (_mode == null) {
			_mode = RcCloudEditModeEnum.CreateFolder;
		}

		if (_right == null) {
			_right = RcCloudRightEnum.All;
		}

		// CreateFolder ignores any passed name and uses the resource default. initializeUI uses
		// that default both as the hint and as the pre-selected text.
		if (_mode == RcCloudEditModeEnum.CreateFolder) {
			_orgFileName = this.getResources().getString(R.string.rccloud_newFolder);
		}

		// _newFileName stays null when no name was supplied.
		if (_orgFileName != null) {
			_newFileName = _orgFileName;
		}

		// The order matters: initializeUI assigns the button and group fields that addListeners
		// dereferences, and setTitle needs the dialog to exist.
		initializeUI();
		addListeners();
		setTitle();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement EditorListener fails here, at attach time, instead of
			// later when a button is pressed.
			mListener = (EditorListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement EnquiryDialogListener");
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.rccloud_file_editor_dialog, null);

		return v;
	}

	private void setTitle() {
		String title = null;
		// _mode is non-null by now. Any mode without a case leaves title null, and the dialog
		// title is then left as it was.
		switch (_mode) {
		case CreateFolder:
			title = this.getResources().getString(R.string.rccloud_newFolder);
			break;

		case ChangeRight:
			title = this.getResources().getString(R.string.rccloud_action_change_right);
			break;

		case Rename:
			title = this.getResources().getString(R.string.rccloud_action_rename);
			break;

		default:
			break;
		}

		if (title != null) {
			this.getDialog().setTitle(title);
		}
	}

	private void initializeUI() {
		RadioButton rb_right;

		_radioGroup_Right = (RadioGroup) this.getView().findViewById(R.id.rcCloud_rg_Right);
		_et_Name = (EditText) this.getView().findViewById(R.id.rcCloud_et_FileName);

		_btn_Cancel = (Button) this.getView().findViewById(R.id.rcCloud_btn_Cancel);
		_btn_Add = (Button) this.getView().findViewById(R.id.rcCloud_btn_Add);
		_btn_Change = (Button) this.getView().findViewById(R.id.rcCloud_btn_Change);

		// Any right other than All selects the manager-or-above button. This runs before
		// addListeners, so onRightChanged does not fire for the initial selection, and _right
		// already matches it.
		if (_right == RcCloudRightEnum.All) {
			rb_right = (RadioButton) this.getView().findViewById(R.id.rccloud_rb_right_all);
		} else {
			rb_right = (RadioButton) this.getView().findViewById(R.id.rccloud_rb_right_manager_or_above);
		}
		rb_right.setChecked(true);
		_radioGroup_Right.check(rb_right.getId());

		// Rename hides the rights row, ChangeRight hides the name row, and CreateFolder hides
		// Change. So Rename and ChangeRight submit through Change, while CreateFolder submits
		// through Add.
		if (_mode == RcCloudEditModeEnum.Rename) {
			LinearLayout linearLayout_right = (LinearLayout) this.getView().findViewById(R.id.rcCloud_rl_Right);
			linearLayout_right.setVisibility(View.GONE);

			_btn_Add.setVisibility(View.GONE);
		} else if (_mode == RcCloudEditModeEnum.ChangeRight) {
			LinearLayout linearLayout_fileName = (LinearLayout) this.getView().findViewById(R.id.rcCloud_rl_FileName);
			linearLayout_fileName.setVisibility(View.GONE);

			_btn_Add.setVisibility(View.GONE);
		} else {
			_btn_Change.setVisibility(View.GONE);
		}

		if (_mode == RcCloudEditModeEnum.CreateFolder || _mode == RcCloudEditModeEnum.Rename) {
			// selectAll makes the first keystroke replace the prefilled name. The keyboard is
			// forced open here, and onDismiss hides it again for the same two modes.
			_et_Name.setHint(_orgFileName);
			_et_Name.setText(_newFileName);
			_et_Name.selectAll();

			InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

			_et_Name.requestFocus();
			_et_Name.setFocusableInTouchMode(true);
		}

		// The upload flag only relabels the Change button. The flag itself is passed back
		// unchanged to OnChangeConfirmed.
		if (_isForUploadFile) {
			if (_btn_Change != null) {
				_btn_Change.setText(this.getResources().getString(R.string.rccloud_action_upload));
			}
		}
	}

	private void addListeners() {
		_radioGroup_Right.setOnCheckedChangeListener(onRightChanged);

		_btn_Cancel.setOnClickListener(onCancelButtonClick);
		_btn_Change.setOnClickListener(onChangeButtonClick);
		_btn_Add.setOnClickListener(onAddButtonClick);
	}

	RadioGroup.OnCheckedChangeListener onRightChanged = new RadioGroup.OnCheckedChangeListener() {

		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// An unknown checked id leaves _right unchanged.
			switch (checkedId) {
			case R.id.rccloud_rb_right_all:
				_right = RcCloudRightEnum.All;
				break;

			case R.id.rccloud_rb_right_manager_or_above:
				_right = RcCloudRightEnum.ManagerOrAbove;
				break;

			default:
				break;
			}
		}
	};

	View.OnClickListener onChangeButtonClick = new View.OnClickListener() {

		public void onClick(View v) {
			submitChangeToActivity();
		}
	};

	View.OnClickListener onAddButtonClick = new View.OnClickListener() {

		public void onClick(View v) {
			submitChangeToActivity();
		}
	};

	View.OnClickListener onCancelButtonClick = new View.OnClickListener() {

		public void onClick(View v) {
			dismiss();
		}
	};

	/**
	 * The name is trimmed, so input such as "  Docs " is submitted as "Docs" and input of only
	 * spaces counts as empty. ChangeRight sends (null, right), Rename sends (name, null), and
	 * CreateFolder sends both values.
	 */
	private void submitChangeToActivity() {
		String newName = _et_Name.getText().toString().trim();
		RcCloudRightEnum newRight = _right;
		String ErrorMsg = null;
		switch (_mode) {
		case ChangeRight:
			newName = null;
			break;

		case Rename:
			newRight = null;
			if (newName.length() <= 0) {
				ErrorMsg = "必需輪入檔案/文件夾名稱!";
			}
			break;

		case CreateFolder:
			if (newName.length() <= 0) {
				ErrorMsg = "必需輪入檔案/文件夾名稱!";
			}
			break;

		default:
			break;
		}

		// On error the fixed message is shown as a toast and the dialog stays open for correction.
		// Otherwise the listener is told first and the dialog is then dismissed.
		if (ErrorMsg != null) {
			Toast.makeText(getActivity(), ErrorMsg, Toast.LENGTH_SHORT).show();
		} else {
			mListener.OnChangeConfirmed(newName, newRight, _isForUploadFile);
			dismiss();
		}
	}
}
