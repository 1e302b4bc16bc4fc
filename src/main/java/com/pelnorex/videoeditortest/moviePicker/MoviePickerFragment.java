/*
 * Shows a K4LVideoTrimmer for the presenter's video path and turns the trimmed output into a
 * VideoObject for the presenter. Setup needs both the presenter and the inflated trimmer, so
 * whichever of setPresenter and initializeViews comes second runs setupViews, and a flag keeps it
 * from running twice. When the trimmer reports a result URI, getResult fills in path, name, tag
 * and a duration read from the file, and hands the object to the presenter. It then closes through
 * the listener or by finishing the activity.
 */
package com.pelnorex.videoeditortest.moviePicker;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.pelnorex.videoeditortest.R;
import com.pelnorex.videoeditortest.contracts.pageContracts.MoviePickerContract;
import com.pelnorex.videoeditortest.data.VideoObject;

import java.io.File;
import java.util.concurrent.TimeUnit;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class MoviePickerFragment extends Fragment implements MoviePickerContract.PageView, OnTrimVideoListener {
    private K4LVideoTrimmer mVideoTrimmer;
    private ProgressDialog mProgressDialog;
    private Context mContext;
    private MoviePickerContract.Presenter mPresenter;
    private boolean mIsAlreadySetupVideoTrimmer =false;
    private OnProcessListener mListener;
    private String mVideoTag;

    /**
     * The listener lives only in a field and the bundle stays empty, so a fragment recreated by
     * the system has no listener and getResult falls back to finishing the activity.
     */
    static public MoviePickerFragment newInstance(OnProcessListener listener) {
        Bundle bundle = new Bundle();
        MoviePickerFragment fragment = new MoviePickerFragment();
        fragment.setData(listener);
        fragment.setArguments(bundle);

        return fragment;
    }

    private void setData(OnProcessListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.moviepicker_fragment, container, false);
        mContext = getActivity();
        initializeViews(view);


        return view;
    }

    /**
     * The flag is set even when the trimmer view is missing, so setup is not retried until onPause
     * clears it.
     */
    private void setupViews() {
        String mInputVideoUri = mPresenter.getPath();
        mVideoTag = mPresenter.getVideoTag();
        if (mVideoTrimmer != null) {
            mVideoTrimmer.setOnTrimVideoListener(this);
            mVideoTrimmer.setMaxDuration(50_000);
            mVideoTrimmer.setVideoURI(Uri.parse(mInputVideoUri));
            // Cancel finishes the activity without the presenter setting a result, so no video is
            // returned.
            Button mCancelActionButton = (Button) mVideoTrimmer.findViewById(R.id.btCancel);
            mCancelActionButton.setText(mContext.getResources().getString(R.string.cancel));
            mCancelActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                 getActivity().finish();
                }
            });

            // Only relabelled; saving stays with the trimmer, which reports back through
            // getResult.
            Button mSaveButton = (Button) mVideoTrimmer.findViewById(R.id.btSave);
            mSaveButton.setText(mContext.getResources().getString(R.string.save));
        }
        mIsAlreadySetupVideoTrimmer = true;
    }

    private void initializeViews(View view) {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);

        mVideoTrimmer = view.findViewById(R.id.timeLine);
        // Covers the case where the presenter arrived before the views were inflated.
        if(mPresenter != null && !mIsAlreadySetupVideoTrimmer){
            setupViews();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        if(mPresenter != null)
            mPresenter.start(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag lets the next setPresenter or initializeViews call run setup again.
        mIsAlreadySetupVideoTrimmer = false;
        if(mPresenter!=null)
            mPresenter.end();
    }

    @Override
    public void showErrorMsg(String errorMsg) {
        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setPresenter(MoviePickerContract.Presenter presenter) {
        mPresenter = presenter;
        if(mVideoTrimmer != null && !mIsAlreadySetupVideoTrimmer){
            setupViews();
        }
    }

    /**
     * The duration is stored in whole seconds, e.g. "12500" ms becomes 12, and Out is set to the
     * same value.
     */
    @Override
    public void getResult(Uri uri) {
        VideoObject videoObject;
        mProgressDialog.cancel();
        videoObject= new VideoObject();
        videoObject.path= uri.getPath();
        videoObject.videoName =uri.getLastPathSegment();
        videoObject.Description = mVideoTag;
        videoObject.MarkerId = mVideoTag;
        MediaMetadataRetriever metaRetriever =  new MediaMetadataRetriever();
        try {
        // Uses the same file or FileProvider URI choice as the upload code, keyed on Android N.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            metaRetriever.setDataSource(mContext,Uri.fromFile(new File(videoObject.path)));
        }else {
            metaRetriever.setDataSource(mContext,
                    FileProvider.getUriForFile(mContext, "com.pelnorex.rcCommunicator.fileProvider", new File(videoObject.path)));
        }

        // A null duration makes parseLong throw; the finally block still releases the retriever,
        // but the exception propagates and no video is returned.
        String duration = metaRetriever.extractMetadata( MediaMetadataRetriever.METADATA_KEY_DURATION );
        videoObject.Duration = videoObject.Out = TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(duration));
        } finally {
            try {
                metaRetriever.release();
            } catch (Exception e) {
                Log.d("runtime","MoviePickerFragment retriever release fail"+e.getMessage());
            }
        }
        // The result is set before the activity is finished, so the caller receives it.
        mPresenter.returnVideo(videoObject);
        if(mListener!= null)
            mListener.onFinish();
        else {
            try {
                getActivity().finish();
            } catch (Exception e) {
                Log.d("runtime","MoviePickerFragment finish fail"+e.getMessage());
            }
        }
    }

    /**
     * Only closes the dialog and releases the trimmer; the activity stays open.
     */
    @Override
    public void cancelAction() {
        mProgressDialog.cancel();
        mVideoTrimmer.destroy();
    }

    /**
     * Invoked once a trimmed video has been handed to the presenter.
     */
    public interface OnProcessListener {
        void onFinish();
    }
}
