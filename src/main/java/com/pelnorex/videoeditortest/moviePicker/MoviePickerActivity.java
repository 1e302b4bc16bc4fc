/*
 * Hosts the video trimming screen. It reads the video path and tag from the launching intent,
 * places the trimmer fragment in content_frame, and ties both to a MoviePickerPresenter that
 * returns the chosen video as this activity's result.
 */
package com.pelnorex.videoeditortest.moviePicker;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;

import com.pelnorex.videoeditortest.R;
import com.pelnorex.videoeditortest.enums.IntentExtraEnum;

public class MoviePickerActivity extends Activity {
    private Context mContext;
    private MoviePickerPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_main_activity);
        mContext = this;

        // getView() is the last argument, so the fragment transaction is committed before the
        // presenter's constructor calls setPresenter on the fragment; a missing extra becomes
        // null.
        mPresenter = new MoviePickerPresenter(
                this,
                (String) getIntent().getSerializableExtra(IntentExtraEnum.EXTRA_VIDEO_PATH.toString()),
                (String) getIntent().getSerializableExtra(IntentExtraEnum.VIDEO_TAG.toString()),
                getView());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private MoviePickerFragment getView() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Called by the fragment after the result is set, so finishing here returns that result to
        // the caller; exceptions are ignored.
        MoviePickerFragment fragment = MoviePickerFragment.newInstance(() -> {
            try {
                ((Activity) mContext).finish();
            } catch (Exception e) {
            }
        });
        transaction.replace(R.id.content_frame,
                fragment);
        transaction.commit();

        return fragment;
    }
}
