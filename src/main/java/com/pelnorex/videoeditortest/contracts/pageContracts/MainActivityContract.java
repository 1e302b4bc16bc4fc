package com.pelnorex.videoeditortest.contracts.pageContracts;

import android.content.Context;

import com.pelnorex.videoeditortest.data.VideoUploadObject;

/**
 * Main video page: the presenter picks tags and uploads, the view shows errors.
 */
public interface MainActivityContract {
    interface Presenter {
        void pickupTag();

        void uploadVideo(boolean isVtypeUserAccess, VideoUploadObject videoUploadObject);

        void start(Context context);

        void end();
    }

    interface PageView {
        void setPresenter(Presenter presenter);

        void showErrorMsg(String errorMsg);
    }
}
