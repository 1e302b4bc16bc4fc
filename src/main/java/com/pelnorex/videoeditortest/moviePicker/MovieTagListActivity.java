/*
 * Lets the user pick a tag, then get a video by choosing a file or recording one, and returns it
 * as a VideoObject to the calling activity. onCreate picks one of two fragments from the
 * IS_V_TYPE_USER extra: a TabPageFragment whose address selection sets the tag, or an
 * ExpandableListFragment filled from videotag.xml on every resume. A tag click stores mVideoTag
 * and opens MovieSelectMethodDialog. A chosen file is resolved to a path and sent with the tag to
 * MoviePickerActivity. Recording first checks camera permission, and the VideoObject is then built
 * here. The activity ends with RESULT_FIRST_USER and the object in the VIDEO_OBJECT extra.
 */
package com.pelnorex.videoeditortest.moviePicker;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.pelnorex.videoeditortest.R;
import com.pelnorex.videoeditortest.asyncTask.AsyncTask_ReadXML;
import com.pelnorex.videoeditortest.data.VideoObject;
import com.pelnorex.videoeditortest.enums.ActivityResultEnum;
import com.pelnorex.videoeditortest.enums.AndroidPermissionEnum;
import com.pelnorex.videoeditortest.enums.IntentExtraEnum;
import com.pelnorex.videoeditortest.helper.RcFileUtils;
import com.pelnorex.videoeditortest.list.ExpandableListAdapter;
import com.pelnorex.videoeditortest.list.ExpandableListFragment;
import com.pelnorex.videoeditortest.list.ListAdapter;
import com.pelnorex.videoeditortest.ui.MovieSelectMethodDialog;
import com.pelnorex.videoeditortest.ui.page.TabPageFragment;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import life.knowledge4.videotrimmer.utils.FileUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MovieTagListActivity
        extends AppCompatActivity
        implements ExpandableListAdapter.OnClickListener,
        ListAdapter.OnClickListener,
        EasyPermissions.PermissionCallbacks {
    /**
     * Request code for the camera capture intent, matched in onActivityResult alongside the
     * enum-based codes.
     */
    static final int REQUEST_VIDEO_CAPTURE = 1;
    private static final int PERMISSION_STORAGE_TAG_ID = 112;
    /**
     * Currently chosen tag, set by list clicks or tab address selection and read when a picked or
     * recorded video is passed on; null until one of those runs.
     */
    private String mVideoTag;
    private TabPageFragment mTabPageFragment;
    private ExpandableListFragment mListFragment;
    private Context mContext;
    /**
     * Progress dialog shown while a picked URI is turned into a file path.
     */
    private ProgressDialog dlDownLoading;
    private TextView _tv_takeVideo;
    private TextView _tv_chooseVideo;
    /**
     * Read from the intent in onCreate; decides which fragment is shown and whether the XML tag
     * list is loaded.
     */
    private boolean mIsVTypeUser;
    private MovieTagPresenter mPresenter;
    private BottomSheetBehavior mBottomSheetBehavior1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videotag_main_activity);
        mContext = this;
        mPresenter = new MovieTagPresenter(this);
        // Defaults to false, so a caller that sets no extra gets the expandable list.
        mIsVTypeUser = getIntent().getBooleanExtra(IntentExtraEnum.IS_V_TYPE_USER.toString(), false);
        // Built before any result can arrive, because the URI callbacks in onActivityResult show
        // and dismiss it.
        initializeProgressBar();
        Toast.makeText(mContext, getResources().getString(R.string.movie_tag_selected_hints), Toast.LENGTH_LONG).show();
        // Must run before onResume, because setupTagList hands its data to the mListFragment
        // created here.
        setContentFragment(mIsVTypeUser);

    }


    /**
     * Opens the bottom sheet with the two ways to get a video; each callback starts its path and
     * then dismisses the dialog itself.
     */
    private void showMoviePickDialog() {

        MovieSelectMethodDialog dialog = MovieSelectMethodDialog.newInstance();
        dialog.setListener(new MovieSelectMethodDialog.OnDialogClick() {
            @Override
            public void onChooseVideoClick() {
                Intent intent = new Intent();
                // Restricts the picker to MP4 content, and CATEGORY_OPENABLE asks for items that
                // can be opened as a stream.
                intent.setTypeAndNormalize("video/mp4");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // The pick comes back in onActivityResult under REQUEST_VIDEO_TRIMMER.
                startActivityForResult(Intent.createChooser(intent, ""), ActivityResultEnum.REQUEST_VIDEO_TRIMMER.getId());
                dialog.dismiss();
            }

            @Override
            public void onTakeVideoClick() {
                takeVideo();
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "movie_select_method_dialog");
    }

    @Override
    public void onLocationTitleClick(String item) {

    }

    /**
     * Only records the tag; unlike onTagClick it does not open the pick dialog.
     */
    @Override
    public void onLocationItemClick(final String item) {
        mVideoTag = item;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the tag list every time the activity returns to the foreground, not just once.
        setupTagList(mIsVTypeUser);
    }

    @Override
    public void onTagClick(final String item) {
        mVideoTag = item;
        showMoviePickDialog();
    }

    /**
     * Three independent request codes are checked in turn: a picked file, the return from
     * MoviePickerActivity, and a camera recording. Each branch needs non-null data and does
     * nothing otherwise.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == ActivityResultEnum.REQUEST_VIDEO_TRIMMER.getId()) {
            if (null != data) {
                RcFileUtils rcFileUtils = new RcFileUtils(mContext, new RcFileUtils.OnUriProcessListener() {
                    @Override
                    public void onProcessFileStart() {
                        // Guard keeps a second start callback from showing the dialog twice.
                        if (!dlDownLoading.isShowing()) {
                            dlDownLoading.show();
                        }
                    }

                    @Override
                    public void onProcessFileFinish(String path) {
                        dlDownLoading.dismiss();
                        // A null or empty path means the URI could not be resolved; the user gets
                        // a toast and stays on this screen.
                        if (null != path && path.length() > 0) {
                            Intent intent = new Intent(mContext, MoviePickerActivity.class);
                            intent.putExtra(IntentExtraEnum.EXTRA_VIDEO_PATH.toString(), path);
                            intent.putExtra(IntentExtraEnum.VIDEO_TAG.toString(), mVideoTag);
                            // The tag travels with the path; the picker's answer returns to the
                            // VIDEOFINISH branch below.
                            startActivityForResult(intent, ActivityResultEnum.VIDEOFINISH.getId());
                        } else {
                            Toast.makeText(mContext,
                                    getString(R.string.uri_process_fail_message), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                rcFileUtils.getPathByUri(this, data.getData());
            }
        }

        // This branch does not check resultCode: any return with data passes the picker's
        // VideoObject straight back to this activity's caller.
        if (requestCode == ActivityResultEnum.VIDEOFINISH.getId()) {
            if (null != data) {
                VideoObject videoObj = (VideoObject) data.getSerializableExtra(IntentExtraEnum.VIDEO_OBJECT.toString());
                Intent l_intentResult = new Intent();
                l_intentResult.putExtra(IntentExtraEnum.VIDEO_OBJECT.name(), videoObj);
                // The caller has to check for RESULT_FIRST_USER rather than RESULT_OK.
                setResult(Activity.RESULT_FIRST_USER, l_intentResult);
                finish();
            }
        }

        if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == RESULT_OK) {
            if (null != data) {
                try {
                    Uri videoUri = data.getData();
                    // Turns the content URI into a file path, because the metadata read below
                    // opens the video as a File.
                    String realPathFromURI = FileUtils.getPath(this, videoUri);
                    VideoObject videoObject = new VideoObject();
                    videoObject.path = realPathFromURI;
                    // The name is the URI's last segment plus an extension, e.g. segment "1234"
                    // gives "1234.mp4".
                    videoObject.videoName = videoUri.getLastPathSegment() + ".mp4";
                    if (mVideoTag != null) {
                        videoObject.Description = mVideoTag;
                    } else {
                        videoObject.Description = getResources().getString(R.string.video_default_tag);
                    }
                    // MarkerId gets the raw tag, so it can be null even though Description holds
                    // the default text.
                    videoObject.MarkerId = mVideoTag;
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        // From Android N on, a FileProvider content URI is built for the file;
                        // older versions use a plain file URI.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                            retriever.setDataSource(mContext, FileProvider.getUriForFile(mContext, "com.pelnorex.rcCommunicator.fileProvider", new File(videoObject.path)));
                        } else {
                            retriever.setDataSource(mContext, Uri.fromFile(new File(videoObject.path)));
                        }
                        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        // Duration arrives as a millisecond string and the conversion truncates,
                        // e.g. "65432" becomes 65 seconds. A missing value makes parseLong throw;
                        // the catch logs it and the activity stays open with no result set.
                        videoObject.Duration = TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(time));
                        // The out point is set to the full length, so the whole clip is kept.
                        videoObject.Out = videoObject.Duration;
                        Intent l_intentResult = new Intent();
                        l_intentResult.putExtra(IntentExtraEnum.VIDEO_OBJECT.name(), videoObject);
                        setResult(Activity.RESULT_FIRST_USER, l_intentResult);
                        finish();
                    } catch (Exception e) {
                        Log.d("runtime - ", String.valueOf(e.getMessage()));
                    } finally {
                        try {
                            // Runs in finally whether or not the read succeeded; an error from
                            // release is only logged.
                            retriever.release();
                        } catch (Exception e) {
                            Log.d("runtime - ", String.valueOf(e.getMessage()));
                        }
                    }
                } catch (Exception e) {
                    Log.d("runtime - ", String.valueOf(e.getMessage()));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Uses the android.app FragmentManager and replaces content_frame with one of two fragments,
     * keeping the instance in a field for later callbacks.
     */
    private void setContentFragment(boolean isVTypeUser) {
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        if (isVTypeUser) {
            mTabPageFragment = TabPageFragment.newInstance(new TabPageFragment.OnPageProcessListener() {
                @Override
                public void onAddressSelected(String addressId) {
                    // The address id becomes the tag, is shown in a short toast and then the pick
                    // dialog opens.
                    mVideoTag = addressId;
                    Toast.makeText(mContext, getResources().getString(R.string.on_movie_tag_selected)
                            + mVideoTag, Toast.LENGTH_SHORT).show();
                    showMoviePickDialog();
                }
            });

            transaction.replace(R.id.content_frame, mTabPageFragment);
        } else {
            mListFragment = new ExpandableListFragment();
            transaction.replace(R.id.content_frame, mListFragment);
        }

        transaction.commit();
    }

    /**
     * Only list users load tags: videotag.xml is read from assets by AsyncTask_ReadXML, and the
     * resulting map of groups to item lists goes to mListFragment. If opening fails, the error is
     * logged and nothing is passed to the fragment.
     */
    private void setupTagList(boolean isVTypeUser) {
        if (!isVTypeUser) {
            try {
                InputStream inputStream = getAssets().open("videotag.xml");
                AsyncTask_ReadXML l_tsk = new AsyncTask_ReadXML(this, inputStream, null, new AsyncTask_ReadXML.OnAsyncProcessListener() {
                    @Override
                    public void onProcessFinish(Map<String, ArrayList<String>> result) {
                        mListFragment.setAdapter(result);
                    }
                });
                l_tsk.execute();
            } catch (Exception e) {
                Log.d("runtime", "test fail" + e.getMessage());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions call onPermissionsGranted or onPermissionsDenied and
        // re-run takeVideo after a grant.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode == PERMISSION_STORAGE_TAG_ID) {
            // Long toast telling the user to re-enable the permissions from the system app
            // settings.
            Toast.makeText(this,
                    "建議閣下前往\n手機設定 -> 應用程式 -> \n\"示範應用程式\" -> 權限\n重新開啟相關權限",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    /**
     * Called from the dialog and again by EasyPermissions once the request with
     * PERMISSION_STORAGE_TAG_ID is granted, so recording starts without a second tap.
     */
    @AfterPermissionGranted(PERMISSION_STORAGE_TAG_ID)
    private void takeVideo() {
        String[] perms = AndroidPermissionEnum.CAMEAR.getPermissions();
        if (EasyPermissions.hasPermissions(this, perms)) {
            dispatchTakeVideoIntent();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.accept),
                    PERMISSION_STORAGE_TAG_ID, AndroidPermissionEnum.CAMEAR.getPermissions());
        }
    }

    private void initializeProgressBar() {
        dlDownLoading = new ProgressDialog(mContext);
        dlDownLoading.setMessage(getString(R.string.uri_processing_message));
        dlDownLoading.setIndeterminate(true);
        // Not cancelable, so the user cannot close it; only onProcessFileFinish dismisses it.
        dlDownLoading.setCancelable(false);
    }

    private void dispatchTakeVideoIntent() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // If no app can handle video capture, nothing starts and no message is shown.
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
        }
    }
}
