/*
 * A non-cancelable confirmation dialog that shows a title, a message and a single confirm button,
 * optionally styled as a success or a failure. Instances are built through newInstance. The title,
 * message and style flag survive recreation through onSaveInstanceState and onCreate. The listener
 * is not saved, so after recreation it is recovered from the parent fragment or the activity when
 * either implements OnConfirmClickListener.
 */
package com.pelnorex.rcCommunicator.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelnorex.rcCommunicator.R;

public class AttendanceConfirmDialog extends DialogFragment {
	private String confrimMsg="";
	private String title="";
	/**
	 * Has three states. Null shows a plain message with no icon, true shows a success icon with
	 * the message in alert_tv, and false shows a fail icon with the message in error_tv.
	 */
	private Boolean positiveUI=null;
	/**
	 * Not written to the saved state; onCreate restores it from the host after recreation.
	 */
	private OnConfirmClickListener mListener;
	private static final String KEY_MSG = "confrim_msg";
	private static final String KEY_TITLE = "title";
	private static final String KEY_POSITIVE_UI = "positive_ui";
	
  public void setConfrimMsg(String msg){
	  confrimMsg = msg;
  }
  public void setTitle(String t){
	  title=t;
  }
  
  /**
   * Leaves positiveUI null and sets no listener, so the button only dismisses the dialog.
   */
  public static AttendanceConfirmDialog newInstance(String t,String msg){
	 AttendanceConfirmDialog mAttendanceConfirmDialog = new AttendanceConfirmDialog();
	 mAttendanceConfirmDialog.setConfrimMsg(msg);
	 mAttendanceConfirmDialog.setTitle(t);
	 return mAttendanceConfirmDialog;
  }
  
  public static AttendanceConfirmDialog newInstance(String t,String msg,boolean positiveUI,OnConfirmClickListener mListener){
	  AttendanceConfirmDialog mAttendanceConfirmDialog = new AttendanceConfirmDialog();
	  mAttendanceConfirmDialog.setConfrimMsg(msg);
	  mAttendanceConfirmDialog.setTitle(t);
	  mAttendanceConfirmDialog.mListener=mListener;
	  mAttendanceConfirmDialog.positiveUI= positiveUI;
	  return mAttendanceConfirmDialog;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Values are restored only on recreation; a fresh instance keeps what newInstance set.
    if (savedInstanceState != null) {
      confrimMsg = savedInstanceState.getString(KEY_MSG, "");
      title = savedInstanceState.getString(KEY_TITLE, "");
      // The key is written only when positiveUI was non-null, so an absent key restores the plain
      // style.
      if (savedInstanceState.containsKey(KEY_POSITIVE_UI)) {
        positiveUI = savedInstanceState.getBoolean(KEY_POSITIVE_UI);
      }
      if (mListener == null) {
        // The parent fragment is checked before the activity, so a nested host takes priority.
        if (getParentFragment() instanceof OnConfirmClickListener) {
          mListener = (OnConfirmClickListener) getParentFragment();
        } else if (getActivity() instanceof OnConfirmClickListener) {
          mListener = (OnConfirmClickListener) getActivity();
        }
      }
    }
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString(KEY_MSG, confrimMsg);
    outState.putString(KEY_TITLE, title);
    // Null is represented by leaving the key out.
    if (positiveUI != null) {
      outState.putBoolean(KEY_POSITIVE_UI, positiveUI.booleanValue());
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final Window window = getDialog().getWindow();
    
    // Back and outside touches cannot close the dialog; only the confirm button dismisses it.
    setCancelable(false);
    
    if (window != null) {
       //remove the tittle bar
       window.requestFeature(Window.FEATURE_NO_TITLE);
    }
    // Inflated with no parent; the width and position are applied later in onStart.
    View view = getActivity().getLayoutInflater().inflate(R.layout.attendance_confirm_dialog , null);
    //init view;
    init(view);
    return view;
  }
  private void init(View mView) {
	 // A null or empty title leaves the layout's default title text.
	 TextView dialog_title_tv = (TextView)mView.findViewById(R.id.dialog_title_tv);
	
	 // Set Title
	 if(title!=null && title.length()>0)
	  dialog_title_tv.setText(title);
	 
	 TextView alert_tv = (TextView) mView.findViewById(R.id.alert_tv);
	 Button confrim_btn = (Button) mView.findViewById(R.id.confrim_btn);
	 ImageView alert_icon_iv = (ImageView) mView.findViewById(R.id.alert_icon_iv);
	 
	 confrim_btn.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The listener runs before the dismiss, while the dialog is still attached.
			if (mListener!=null) {
				mListener.onConfirmClick();
			}
			AttendanceConfirmDialog.this.dismiss();
		}
	});
	 
	 if (positiveUI!=null) {
		 alert_icon_iv.setVisibility(View.VISIBLE);
		 
		if (positiveUI.booleanValue()) {
			alert_tv.setText(confrimMsg);
			alert_icon_iv.setImageResource(R.drawable.ic_event_sucess);
		}else{
			// In the failure style the message goes to error_tv, and alert_tv keeps whatever text
			// the layout gives it.
			TextView error_tv = (TextView) mView.findViewById(R.id.error_tv);
			error_tv.setText(confrimMsg);
			error_tv.setVisibility(View.VISIBLE);
			alert_icon_iv.setImageResource(R.drawable.ic_event_fail);
		}
		
	}else{
		 //Set confrimMsg
		 alert_tv.setText(confrimMsg);
		 alert_icon_iv.setVisibility(View.GONE);
	}
	 
	 
	 
	 
  }
	

  
  @Override
  public void onStart(){
    super.onStart();
    if(getDialog()!=null){
    	// Done in onStart because the dialog window exists only by then; the dialog spans the full
    	// width, fits its content's height and is centred.
    	getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    	getDialog().getWindow().setGravity(Gravity.CENTER);
    }
  }
  
  public interface OnConfirmClickListener{
	  /**
	   * Action be called while user click confrim button
	   */
	  public void onConfirmClick();
  }
   
}
