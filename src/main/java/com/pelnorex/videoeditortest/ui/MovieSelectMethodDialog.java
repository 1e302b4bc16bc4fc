/*
 * Shows a bottom sheet with two text options, choosing a video or taking one, and forwards each
 * tap to an OnDialogClick listener set by the caller. The dialog does not dismiss itself; the
 * listener is expected to do that.
 */
package com.pelnorex.videoeditortest.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelnorex.videoeditortest.R;

public class MovieSelectMethodDialog extends BottomSheetDialogFragment {

    public static MovieSelectMethodDialog newInstance() {
        MovieSelectMethodDialog fragment = new MovieSelectMethodDialog();
        return fragment;
    }

    /**
     * Set after newInstance and before show. It is held only in this field, so when it is null the
     * click handlers below skip the callback and taps do nothing.
     */
    private OnDialogClick mListener;

    public void setListener(OnDialogClick listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.select_movie_method_dialog, container, false);
        TextView _tv_chooseVideo = contentView.findViewById(R.id.choose_video);
        TextView _tv_takeVideo = contentView.findViewById(R.id.take_video);
        // The choose_video view calls onChooseVideoClick. The activity uses that callback to open
        // the file picker.
        _tv_chooseVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onChooseVideoClick();
                }
            }
        });

        // The take_video view calls onTakeVideoClick. The activity uses that callback to start
        // recording.
        _tv_takeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onTakeVideoClick();
                }
            }
        });

        return contentView;
    }

    /**
     * Callbacks the host implements, one for each option in the sheet.
     */
    public interface OnDialogClick {
        void onChooseVideoClick();

        void onTakeVideoClick();
    }
}
