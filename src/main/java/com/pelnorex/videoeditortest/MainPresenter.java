/*
 * Presenter for the main video page: the constructor stores the context, view and caller values
 * and registers itself on the view, pickupTag opens MovieTagListActivity for a result, and
 * uploadVideo hands the upload object to a new VideoModel. start and end do nothing.
 */
package com.pelnorex.videoeditortest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelnorex.videoeditortest.contracts.pageContracts.MainActivityContract;
import com.pelnorex.videoeditortest.data.VideoUploadObject;
import com.pelnorex.videoeditortest.enums.ActivityResultEnum;
import com.pelnorex.videoeditortest.enums.IntentExtraEnum;
import com.pelnorex.videoeditortest.model.VideoModel;
import com.pelnorex.videoeditortest.moviePicker.MovieTagListActivity;

public class MainPresenter implements MainActivityContract.Presenter{

    private Context mContext;
    private String mPostId;
    private String mUserId;
    private boolean mIsVTypeUser;
    private MainActivityContract.PageView mView;


    public MainPresenter(Context mContext, MainActivityContract.PageView mView, String postId, String userId, boolean isVtype) {
        this.mContext = mContext;
        this.mView = mView;
        // The view's presenter is set as soon as this object is built, so the view can call back
        // right away.
        this.mView.setPresenter(this);
        this.mPostId = postId;
        this.mUserId = userId;
        this.mIsVTypeUser = isVtype;
    }

    @Override
    public void pickupTag() {
        // mContext must be an Activity for the cast below, and the result comes back to that
        // activity under the VIDEOTAG request code.
        Intent intent = new Intent(mContext, MovieTagListActivity.class);
        intent.putExtra(IntentExtraEnum.IS_V_TYPE_USER.toString(), mIsVTypeUser);
        ((Activity)mContext).startActivityForResult(intent, ActivityResultEnum.VIDEOTAG.getId());
    }

    @Override
    public void uploadVideo(boolean isVrypeUserAccess, VideoUploadObject videoUploadObject) {
        // A new VideoModel is built for each upload call.
        new VideoModel(mContext).uploadVideoToBlob(videoUploadObject);
    }

    @Override
    public void start(Context mContext) {

    }

    @Override
    public void end() {

    }

    public String getPostID(){
        return mPostId;
    }
    public String getUserID(){
        return mUserId;
    }
}
