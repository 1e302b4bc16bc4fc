package com.pelnorex.videoeditortest.contracts.pageContracts;

import android.content.Context;

import com.pelnorex.videoeditortest.data.VideoObject;

/**
 * Trimming page: the presenter holds the input path and tag and returns the chosen clip.
 */
public interface MoviePickerContract {
    interface Presenter {
        void start(Context context);

        void end();

        String getPath();

        String getVideoTag();

        void returnVideo(VideoObject videoObject);
    }

    interface PageView {
        void setPresenter(Presenter presenter);

        void showErrorMsg(String errorMsg);
    }
}
