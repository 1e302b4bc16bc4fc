/*
 * Shows a two-button notice built from string resources. Accepting only dismisses the dialog,
 * while cancelling dismisses it and then finishes the activity passed to newInstance, or the host
 * activity when none was kept.
 */
package com.pelnorex.videoeditortest.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelnorex.videoeditortest.R;

/**
 * Notice shown to V-type users before the video form: accepting closes the notice, cancelling
 * closes the form's activity as well.
 */
public class VtypeUserAlertDialogFragment extends DialogFragment {
    /**
     * Kept only as an instance field, not in the arguments, so a fragment that the system
     * re-creates starts with it null.
     */
    private Activity mActivity;

    public static VtypeUserAlertDialogFragment newInstance(Activity activity) {
        VtypeUserAlertDialogFragment fragment = new VtypeUserAlertDialogFragment();
        fragment.mActivity = activity;
        // The arguments are empty, which is why the activity is lost on re-creation and
        // onCreateDialog falls back to getActivity.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Falls back to the host activity so cancelling can still close the form after
        // re-creation.
        if (mActivity == null)
            mActivity = getActivity();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.vtype_user_alert_title)
                .setMessage(R.string.vtype_user_alert_message)
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses before finishing so the dialog is removed before its activity
                        // goes away.
                        dismiss();
                        if (mActivity != null)
                            mActivity.finish();
                    }
                })
                .create();
    }
}
