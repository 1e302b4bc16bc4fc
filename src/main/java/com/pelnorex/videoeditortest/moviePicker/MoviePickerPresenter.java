/*
 * Keeps the video path and tag given by the activity, registers itself with the page view on
 * construction, and returns the finished VideoObject as the hosting activity's result. start and
 * end do nothing.
 */
package com.pelnorex.videoeditortest.moviePicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelnorex.videoeditortest.contracts.pageContracts.MoviePickerContract;
import com.pelnorex.videoeditortest.data.VideoObject;
import com.pelnorex.videoeditortest.enums.ActivityResultEnum;
import com.pelnorex.videoeditortest.enums.IntentExtraEnum;

public class MoviePickerPresenter implements MoviePickerContract.Presenter {
    private MoviePickerContract.PageView mView;
    private Context mContext;
    private String mPath;
    private String mVideoTag;
    public MoviePickerPresenter(Context context, String path, String videoTag, MoviePickerContract.PageView view){
        mContext = context;
        mPath =path;
        mVideoTag = videoTag;
        mView = view;
        // Registering from inside the constructor lets the fragment run its trimmer setup now if
        // its views already exist.
        mView.setPresenter(this);
    }

    @Override
    public void start(Context context) {

    }


    @Override
    public String getPath() {
        return mPath;
    }

    @Override
    public String getVideoTag() {
        return mVideoTag;
    }

    /**
     * mContext must be the hosting Activity; the object goes under the VIDEO_OBJECT key with
     * result code VIDEOFINISH.
     */
    @Override
    public void returnVideo(VideoObject videoObject) {
        Intent intent = new Intent();
        intent.putExtra(IntentExtraEnum.VIDEO_OBJECT.name(),videoObject);
        ((Activity)mContext).setResult(ActivityResultEnum.VIDEOFINISH.getId(),intent);
    }

    @Override
    public void end() {

    }
}
