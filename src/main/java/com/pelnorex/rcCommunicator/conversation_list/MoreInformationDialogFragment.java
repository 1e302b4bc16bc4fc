/*
 * Shows a full-screen panel of buttons, in a group or a personal layout, and forwards each button
 * click to a listener. newInstance stores the listener target and the group flag, and onAttach
 * casts that target to OnMoreInformationPanelClickListener. onCreateView picks the layout, and
 * PanelViewHolder finds the buttons and wires their clicks. Each click closes the dialog and hides
 * the keyboard before calling the matching listener method. The exit button only closes the
 * dialog.
 */
package com.pelnorex.rcCommunicator.conversation_list;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pelnorex.rcCommunicator.Helper.BitmapHelper;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.ui.MoreInformaionButton;

public class MoreInformationDialogFragment extends DialogFragment{
	/**
	 * Set in onAttach from the cast target; every click handler except exit calls it, so it must
	 * be set before any button is pressed.
	 */
	public OnMoreInformationPanelClickListener mListener;

    Context _context;
    /**
     * Stays null until setFragmentData runs; onAttach treats null as the sign that the activity
     * should become the target.
     */
    private Object _interfaceTarget = null;
    /**
     * Read in onCreateView to choose between the group and personal layouts.
     */
    private Boolean _isGroup;
    PanelViewHolder _viewHolder;
    
    @Override
    public void dismiss(){
    	// Closes the Dialog object directly rather than going through the superclass dismiss.
    	Dialog d = getDialog();
    	d.dismiss();
	}
    
    /**
     * The group flag is also kept in the arguments, and a fragment recreated by the system takes
     * its activity as the target.
     */
    public static MoreInformationDialogFragment newInstance(Object target, Boolean isGroup){
		MoreInformationDialogFragment fragment = new MoreInformationDialogFragment();
		fragment.setFragmentData(target, isGroup);
		// The Bundle outlives recreation, so onAttach can recover the flag when the target field
		// is empty.
		fragment.setArguments(new Bundle());
		fragment.getArguments().putBoolean("isGroup", isGroup);
		return fragment;
	}
    @Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
	}
    
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * @param interfaceTarget listener that receives the panel clicks
	 * @param isGroup whether the group layout is shown instead of the personal one
	 */
	public void setFragmentData(Object interfaceTarget, Boolean isGroup) {
		this._interfaceTarget = interfaceTarget;
		this._isGroup = isGroup;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		_context = activity;
		// A null target means setFragmentData was never called on this instance; the attaching
		// activity is then used as the listener, and the flag is read back from the arguments.
		if (_interfaceTarget == null) {
			setFragmentData(activity, getArguments().getBoolean("isGroup"));
		}
		
		try {
			// A target that does not implement the interface makes the cast throw; it is rethrown
			// with the target's string form in the message.
			mListener = (OnMoreInformationPanelClickListener) _interfaceTarget;
		} catch (ClassCastException e) {
			// The fragment doesn't implement the interface, throw exception
			throw new ClassCastException(_interfaceTarget.toString()
					+ " must implement OnSelftestDialogClickListener");
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();

		Dialog dialog = getDialog();
		// getDialog can return null, hence the guard; MATCH_PARENT on both axes stretches the
		// window over the whole screen.
		if (dialog != null) {
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Window features must be requested before the content is set, so this runs in
		// onCreateView before the view is returned.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// 0.8 darkens most of the activity visible behind the transparent background.
		getDialog().getWindow().setDimAmount(0.8f);

		View v = null;
		try {
			if (_isGroup) {
				v = inflater.inflate(R.layout.more_information_group_dialog, null);
			} else {
				v = inflater.inflate(R.layout.more_information_personal_dialog, null);
			}
			
			// The holder first finds the buttons and then attaches the click handlers; the tag
			// lets code holding the view reach the holder.
			_viewHolder = new PanelViewHolder(v);
			_viewHolder.setDataToView();
			v.setTag(_viewHolder);
		} catch (Exception e) {
		}
		
		return v;
	}
	
	/**
	 * Uses a blurred screenshot of the activity as the dialog background.
	 */
	private void setDialogBackGround() {
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// The screenshot is blurred and wrapped in a drawable; the brightness call with -90 gets
		// the same bitmap the drawable wraps.
		Bitmap originalScr = BitmapHelper.takeScreenShot(getActivity());
		Bitmap newBackground = BitmapHelper.BlurImage(_context, originalScr);
		Drawable d = new BitmapDrawable(getResources(), newBackground);
		BitmapHelper.doBrightness(newBackground, -90);

		getDialog().getWindow().setBackgroundDrawable(d);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
	
	private void hideSoftKeyboard(){
        // Acts only when the activity's focused view is an EditText, and uses its window token to
        // ask the input method service to hide the keyboard.
        if(getActivity().getCurrentFocus()!=null && getActivity().getCurrentFocus() instanceof EditText){
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus().getWindowToken(), 0);
        }
    }
	
	/**
	 * Has one callback for each panel button except exit.
	 */
	public interface OnMoreInformationPanelClickListener {
		public void onCloudClick();
		
		public void onDetailsClick();
		
		public void onEditClick();
		
		public void onPhotosClick();
		
		public void onRefreshClick();
	}

	public class PanelViewHolder {
		
		private MoreInformaionButton _cloud;
		private MoreInformaionButton _details;
		private MoreInformaionButton _edit;
		private MoreInformaionButton _exit;
		private MoreInformaionButton _photos;
		private MoreInformaionButton _refresh;
		

		/**
		 * Both layouts are searched with the same six ids.
		 */
		public PanelViewHolder(View v) {

			_cloud = (MoreInformaionButton) v.findViewById(R.id.more_info_cloud_btn);
			_details = (MoreInformaionButton) v.findViewById(R.id.more_info_details_btn);
			_edit = (MoreInformaionButton) v.findViewById(R.id.more_info_edit_btn);
			_exit = (MoreInformaionButton) v.findViewById(R.id.more_info_exit_btn);
			_photos = (MoreInformaionButton) v.findViewById(R.id.more_info_photos_btn);
			_refresh = (MoreInformaionButton) v.findViewById(R.id.more_info_refresh_btn);
		}

		/**
		 * Wires the panel buttons to the listener
		 * 
		 */
		public void setDataToView() {
			
			// Each handler closes the dialog and hides the keyboard before calling the listener,
			// so the callback runs with the panel already closed.
			_cloud.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					hideSoftKeyboard();
					mListener.onCloudClick();
				}
			});
			
			_details.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					hideSoftKeyboard();
					mListener.onDetailsClick();
				}
			});
			
			_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					hideSoftKeyboard();
					mListener.onEditClick();
				}
			});
			
			// Exit has no callback: it only closes the panel and hides the keyboard.
			_exit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					hideSoftKeyboard();
				}
			});
			
			_photos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					hideSoftKeyboard();
					mListener.onPhotosClick();
				}
			});
			
			_refresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					hideSoftKeyboard();
					mListener.onRefreshClick();
				}
			});
		}
	}
}
