/*
 * Edits one post field in a dialog: when the type argument is "Type" it shows Active and Inactive
 * radio buttons, otherwise a text field prefilled with the current value. newInstance stores the
 * value and type as arguments, onActivityCreated reads them and builds the view, and the host
 * activity, cast to EditorListener in onAttach, receives the trimmed result and type when Change
 * is pressed.
 */
package com.pelnorex.rcCommunicator.photo_uploader;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcPhotoUploaderLibrary.rcObjects.PostTypeEnum;

public class PostDetailEditor_DialogFragment extends DialogFragment {

	private RadioGroup _radioGroup_Type;
	private Button _btn_Change, _btn_Cancel;
	private LinearLayout _radioGroup, _text;
	private EditText _et_Name;
	private String _editData;
	private String _type;


	public interface EditorListener {
		public void OnChangeConfirmed(String editResult, String type);
	}

	public EditorListener mListener;

	/**
	 * The argument key "editDate" must match the key read back in onActivityCreated.
	 */
	public static PostDetailEditor_DialogFragment newInstance(String editData, String type) {
		PostDetailEditor_DialogFragment frag = new PostDetailEditor_DialogFragment();
		Bundle args = new Bundle();
		args.putString("editDate", editData);
		args.putString("type",type);
		frag.setArguments(args);
		return frag;

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		_editData = getArguments().getString("editDate");
		_type = getArguments().getString("type");
		initializeUI();
		addListeners();
		setTitle();
	}

	@Override
	public void onStart() {

		super.onStart();

		Dialog dialog = getDialog();
		if (dialog != null) {
			// Done in onStart, when the dialog window exists, to make it full width and as tall as
			// its content.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// Keep the EditorListener so we can send events to the host
			mListener = (EditorListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString() + " must implement EnquiryDialogListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.post_detail_edit_dialog, null);
	}

	private void setTitle(){
		getDialog().setTitle("修改");
	}

	private void initializeUI(){

		_text = (LinearLayout) getView().findViewById(R.id.postDetail_edit);
		_radioGroup = (LinearLayout) getView().findViewById(R.id.postDetail_Edit_Type);
		_radioGroup_Type = (RadioGroup) getView().findViewById(R.id.postDetail_rg_Type);
		_et_Name = (EditText) getView().findViewById(R.id.postDetail_etv);
		_btn_Cancel = (Button) getView().findViewById(R.id.postDetailEdit_btn_Cancel);
		_btn_Change = (Button) getView().findViewById(R.id.postDetailEdit_btn_Change);
		if(_type.equals("Type")){
			_radioGroup.setVisibility(View.VISIBLE);
			_text.setVisibility(View.GONE);
			RadioButton rb;
			// Any value other than the string of PostTypeEnum.ACTIVE, such as INACTIVE's, checks
			// the Inactive button.
			if(_editData.equals(String.valueOf(PostTypeEnum.ACTIVE))){
				rb = (RadioButton)getView().findViewById(R.id.Active);
			} else {
				rb = (RadioButton) getView().findViewById(R.id.Inactive);
			}
			rb.setChecked(true);
			// Checking through the group as well makes the initial choice match what
			// onTypeChanged records.
			_radioGroup_Type.check(rb.getId());
		} else {
			_radioGroup.setVisibility(View.GONE);
			_text.setVisibility(View.VISIBLE);
			_et_Name.setText(_editData);
        }

	}

	private void addListeners(){
		// Listeners are attached after initializeUI, so the initial check is not reported to
		// onTypeChanged and _editData keeps the argument value until the user picks.
		_radioGroup_Type.setOnCheckedChangeListener(onTypeChanged);
		_btn_Cancel.setOnClickListener(onCancelButtonClick);
		_btn_Change.setOnClickListener(onChangeButtonClick);
	}

	RadioGroup.OnCheckedChangeListener onTypeChanged = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup arg0, int id) {
			// Stores the enum's string for the checked button; any other id leaves _editData
			// unchanged.
			switch (id){
				case R.id.Active:
					_editData = String.valueOf(PostTypeEnum.ACTIVE);
					break;
				case R.id.Inactive:
					_editData = String.valueOf(PostTypeEnum.INACTIVE);
					break;
				default:
					break;
			}
		}
	};

	View.OnClickListener onChangeButtonClick = new View.OnClickListener() {
		public void onClick(View v) {

			// Type mode sends the stored radio choice, text mode sends the field's contents; both
			// are trimmed and the dialog closes after the callback.
			if(_type.equals("Type")){
				mListener.OnChangeConfirmed(_editData.toString().trim(),_type);
			} else {
				mListener.OnChangeConfirmed(_et_Name.getText().toString().trim(), _type);
			}
			dismiss();
		}

	};
	View.OnClickListener onCancelButtonClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Closes the dialog without calling the listener, so the host sees no change.
			dismiss();
		}

	};
}
