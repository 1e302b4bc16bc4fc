/*
 * Builds the video-assembly screen: a horizontal list of picked videos, a background-music spinner
 * that previews tracks through one MediaPlayer, a template radio choice and an upload button.
 * Videos enter through updateList and leave through deleteItem, and each call re-renders the
 * shared list and toggles the empty-list tip. On upload confirmation, the fields of
 * mVideoUploadObject are filled from the list order, the caller's user and address or post values
 * and the spinner choice, then the object is handed to the presenter. Caller values come from
 * newInstance and setData and survive recreation through the saved instance state. The player is
 * paused in onPause, resumed in onResume and released in onDestroyView.
 */
package com.pelnorex.videoeditortest;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnorex.videoeditortest.contracts.pageContracts.MainActivityContract;
import com.pelnorex.videoeditortest.data.VideoObject;
import com.pelnorex.videoeditortest.data.VideoUploadObject;
import com.pelnorex.videoeditortest.enums.MusicEnum;
import com.pelnorex.videoeditortest.helper.ItemTouchHelperCallback;
import com.pelnorex.videoeditortest.list.RecycleViewAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public class MainFragment extends Fragment implements MainActivityContract.PageView, RecycleViewAdapter.OnItemClickListener {

    private TextView mUploadBtn;
    private TextView mVersion;
    private ImageView mIvAdd;
    private MediaPlayer mMediaPlayer;
    private RadioGroup mRadioGroup;
    private RadioButton mBg1, mBg2;
    private Spinner mMusicSpinner;
    private Context mContext;
    private MainActivityContract.Presenter mPresenter;
    private ArrayList<Object> mVideoList;
    private RecyclerView mDragListView;
    private RecycleViewAdapter mRecycleViewAdapter;
    private ProgressDialog mLoadingDialog;
    private RelativeLayout mTips;

    /**
     * True until the spinner's first selection callback, which is consumed without touching
     * playback.
     */
    private Boolean mIsFirst = true;
    /**
     * Recreated on every onCreateView with an empty Metadata list and Template 1; the radio
     * listener and the upload confirm change it in place.
     */
    private VideoUploadObject mVideoUploadObject;
    /**
     * Chooses which upload fields are filled: scope and display text from the two addresses when
     * true, the post id when false.
     */
    private boolean mIsVtypeUserAccess = false;
    private String mUserId;
    private String mAddressOne;
    private String mAddressTwo;
    private String mPostId;
    /**
     * Non-cancelable progress dialog from the upload flow; closed by the confirm dialog's cancel
     * paths or by loadingDismiss.
     */
    private AlertDialog mAlertDialog;
    /**
     * Set only when onPause actually paused a playing track, so onResume restarts music only if it
     * was audible before.
     */
    private boolean mMusicWasPlaying = false;

    public MainFragment(){
    }

    /**
     * Arguments bundle stays empty; the values live in fields and are carried across recreation
     * through the saved instance state.
     */
    public static MainFragment newInstance(boolean isVtypeUserAccess, String userId, String addressOne, String addressTwo){
        Bundle args = new Bundle();
        MainFragment mainFragment = new MainFragment();
        mainFragment.setArguments(args);
        mainFragment.setData(isVtypeUserAccess, userId, addressOne, addressTwo);
        return mainFragment;
    }

    /**
     * This variant leaves mIsVtypeUserAccess false, so a later upload sends the post id rather
     * than the address fields.
     */
    public static MainFragment newInstance(String postId, String userId){
        Bundle args = new Bundle();
        MainFragment mainFragment = new MainFragment();
        mainFragment.setArguments(args);
        mainFragment.setData(postId, userId);
        return mainFragment;
    }

    public void setData(boolean isVtypeUserAccess, String userId, String addressOne, String addressTwo){
        this.mIsVtypeUserAccess = isVtypeUserAccess;
        this.mUserId = userId;
        this.mAddressOne = addressOne;
        this.mAddressTwo = addressTwo;
    }

    /**
     * Only the post id and user id change; the access flag and addresses keep whatever values they
     * already had.
     */
    public void setData(String postId, String userId){
        this.mPostId = postId;
        this.mUserId = userId;
    }

    @Override
    public void deleteItem(int deletePos) {
        // The list is the same object the adapter was built with, so removing here and calling
        // notifyDataSetChanged redraws it; a position outside the list throws
        // IndexOutOfBoundsException. The tip shows only when the list becomes empty.
        mVideoList.remove(deletePos);
        mRecycleViewAdapter.notifyDataSetChanged();
        if(mVideoList.size() > 0){
            mTips.setVisibility(View.GONE);
        } else {
            mTips.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.video_fragment, container, false);
        mContext = getActivity();
        // A recreated fragment comes from the no-arg constructor with empty fields, so the caller
        // values are read back here under the keys that onSaveInstanceState writes.
        if(savedInstanceState != null){
            mIsVtypeUserAccess = savedInstanceState.getBoolean("isVtypeUserAccess", false);
            mUserId = savedInstanceState.getString("userId");
            mAddressOne = savedInstanceState.getString("addressOne");
            mAddressTwo = savedInstanceState.getString("addressTwo");
            mPostId = savedInstanceState.getString("postId");
        }
        mVideoUploadObject = new VideoUploadObject();
        mVideoUploadObject.Metadata = new ArrayList<>();
        mVideoUploadObject.Template = 1;
        initializeViews(root);
        return root;
    }

    public void initializeProgressBar(){
        mLoadingDialog = new ProgressDialog(mContext);
        mLoadingDialog.setMessage("上載中...");
        mLoadingDialog.setIndeterminate(true);
        mLoadingDialog.setCancelable(false);
    }


    private void initializeViews(View v){
        initializeProgressBar();
        // The initial track is loaded but not started; because the spinner's first callback is
        // skipped, music plays only after the user picks an item.
        mMediaPlayer = MediaPlayer.create(mContext, R.raw.jupiterone);
        mMusicSpinner = v.findViewById(R.id.music_type);
        mVersion = v.findViewById(R.id.version);
        try {
            // A failed version lookup is only logged, and the version view keeps its layout text.
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            String version = pInfo.versionName;
            mVersion.setText(version);
        } catch (Exception e) {
            Log.d("runtime - Version Name", String.valueOf(e.getMessage()));
        }
        mTips = v.findViewById(R.id.tips);
        // The spinner lists MusicEnum values in declaration order; playback maps spinner position
        // to a raw track, while upload sends the selected enum's getIndex.
        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_textview, MusicEnum.values());
        mMusicSpinner.setAdapter(arrayAdapter);

        mMusicSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each branch stops the current player before replacing it; the old instance is
                // released after the switch.
                if(!mIsFirst){
                    // Kept so the replaced player can be released after the switch; a position
                    // above 7 matches no case, leaves the player unchanged and skips the release.
                    MediaPlayer oldPlayer = mMediaPlayer;
                    switch(position){
                        case 0:
                            mMediaPlayer.stop();
                            mMediaPlayer = MediaPlayer.create(mContext, R.raw.floaters);
                            mMediaPlayer.start();
                            break;

                        case 1:
                            mMediaPlayer.stop();
                            mMediaPlayer = MediaPlayer.create(mContext, R.raw.jupiterone);
                            mMediaPlayer.start();
                            break;

                        case 2:
                            mMediaPlayer.stop();
                            mMediaPlayer = MediaPlayer.create(mContext, R.raw.sleepingsheep);
                            mMediaPlayer.start();
                            break;

                        case 3:
                            mMediaPlayer.stop();
                            mMediaPlayer = MediaPlayer.create(mContext, R.raw.whereiamfrom);
                            mMediaPlayer.start();
                            break;

                        case 4:
                            mMediaPlayer.stop();
                            mMediaPlayer = MediaPlayer.create(mContext, R.raw.blueskies);
                            mMediaPlayer.start();
                            break;

                        case 5:
                            mMediaPlayer.stop();
                            mMediaPlayer = MediaPlayer.create(mContext, R.raw.howitbegan);
                            mMediaPlayer.start();
                            break;

                        case 6:
                            mMediaPlayer.stop();
                            mMediaPlayer = MediaPlayer.create(mContext, R.raw.snacktime);
                            mMediaPlayer.start();
                            break;

                        case 7:
                            mMediaPlayer.stop();
                            mMediaPlayer = MediaPlayer.create(mContext, R.raw.thecreek);
                            mMediaPlayer.start();
                            break;
                    }
                    if(oldPlayer != mMediaPlayer && oldPlayer != null){
                        oldPlayer.release();
                    }
                } else {
                    // the spinner fires once on setup; skip playback for that call
                    mIsFirst = false;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mUploadBtn = v.findViewById(R.id.upload_btn);
        mUploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A null or empty list shows a short prompt instead of the upload dialogs.
                    if(mVideoList != null && mVideoList.size() > 0){
                        String videoInfo = "";
                        // Builds the bullet text for the warning, e.g. two videos described "A"
                        // and "B" give "\n- A\n- B". Each entry is cast to VideoObject, and any
                        // exception in this handler is only logged.
                        for(Object obj: mVideoList){
                            videoInfo += "\n- " + ((VideoObject) obj).Description;
                        }

                        // The progress dialog opens first and sits under the confirm dialog; after
                        // confirm it stays up until loadingDismiss is called.
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage("上載中...");
                        builder.setCancelable(false);
                        mAlertDialog = builder.create();
                        mAlertDialog.show();

                        AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext);
                        // The bullet text is the single argument of the upload_warning format
                        // string.
                        builder2.setMessage(String.format(mContext.getResources().getString(R.string.upload_warning), videoInfo));
                        builder2.setPositiveButton(R.string.upload, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Metadata is rebuilt from the current list on each confirm.
                                mVideoUploadObject.Metadata = new ArrayList<>();
                                for(Object videoObj: mVideoList){
                                    VideoObject vo = (VideoObject) videoObj;
                                    // OrderNo becomes the item's position in the list as it stands
                                    // when upload is confirmed.
                                    vo.OrderNo = mVideoList.indexOf(videoObj);
                                    mVideoUploadObject.Metadata.add(vo);
                                }
                                mVideoUploadObject.CreatedBy = mUserId;
                                // With the access flag, PostId is cleared and the two addresses go
                                // out as scope and display text; without it only PostId is set
                                // here.
                                if(mIsVtypeUserAccess){
                                    mVideoUploadObject.PostId = null;
                                    mVideoUploadObject.ScopeName = mAddressOne;
                                    mVideoUploadObject.PostDisplayText = mAddressTwo;
                                } else {
                                    mVideoUploadObject.PostId = mPostId;
                                }
                                // The selected enum's getIndex, narrowed to short, is what the
                                // upload records as music, not the spinner position.
                                mVideoUploadObject.BackgroundMusic = (short) ((MusicEnum) mMusicSpinner.getSelectedItem()).getIndex();
                                mPresenter.uploadVideo(mIsVtypeUserAccess, mVideoUploadObject);
                            }
                        });

                        builder2.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancel closes both the progress dialog and the confirm dialog,
                                // so nothing is left blocking the screen.
                                mAlertDialog.dismiss();
                                dialog.dismiss();
                            }
                        });

                        builder2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // A cancel that does not come from a button (for example the back
                                // key) still closes the progress dialog beneath.
                                mAlertDialog.dismiss();
                            }
                        });

                        AlertDialog alertDialog2 = builder2.create();
                        alertDialog2.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(R.string.choose_video);
                        AlertDialog alert = builder.create();
                        alert.show();
                        // The prompt closes itself after 2000 ms; if the user closes it first, the
                        // dismiss listener removes the pending runnable.
                        final Handler handler  = new Handler();
                        final Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (alert.isShowing()) {
                                    alert.dismiss();
                                }
                            }
                        };

                        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                handler.removeCallbacks(runnable);
                            }
                        });
                        handler.postDelayed(runnable, 2000);
                    }
                } catch (Exception ex){

                    Log.d("runtime","upload fail" + ex.getMessage());

                }

            }
        });

        LinearLayoutManager layoutmanager = new LinearLayoutManager(mContext);
        layoutmanager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mDragListView = (RecyclerView) v.findViewById(R.id.drag_list_view);
        // The list is created here and shared by reference with the adapter, so updateList and
        // deleteItem only work once onCreateView has run.
        mVideoList = new ArrayList<Object>();
        mRecycleViewAdapter =  new RecycleViewAdapter(mContext, mVideoList, this);
        mDragListView.setAdapter(mRecycleViewAdapter);
        mDragListView.setLayoutManager(layoutmanager);
        // The touch callback is built on the same adapter, so gestures on the list act on
        // mVideoList.
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(mRecycleViewAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(mDragListView);

        mRadioGroup = v.findViewById(R.id.radio_group);
        mBg1 = v.findViewById(R.id.radio_bg1);
        mBg2 = v.findViewById(R.id.radio_bg2);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than radio_bg1 selects template 2.
                if(checkedId == R.id.radio_bg1){
                    mVideoUploadObject.Template = 1;
                } else {
                    mVideoUploadObject.Template = 2;
                }
            }
        });
    }

    /**
     * After an add the list has at least one item, so the tip is hidden; the list shown changes
     * through the shared adapter.
     */
    public void updateList(VideoObject video){
        mVideoList.add(video);
        mRecycleViewAdapter.notifyDataSetChanged();
        if(mVideoList.size() > 0){
            mTips.setVisibility(View.GONE);
        } else {
            mTips.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before restarting so a later resume without a new pause does not
        // restart again.
        if(mMusicWasPlaying && mMediaPlayer != null){
            mMusicWasPlaying = false;
            mMediaPlayer.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
            mMediaPlayer.pause();
            mMusicWasPlaying = true;
        }
        // The presenter may not be set yet, so end() is called only when one exists.
        if(mPresenter != null){
            mPresenter.end();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(mMediaPlayer != null){
            // Nulling the player makes onPause and onResume skip it; a new view builds a fresh
            // player in initializeViews.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mMusicWasPlaying = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys here must match those read in onCreateView.
        outState.putBoolean("isVtypeUserAccess", mIsVtypeUserAccess);
        outState.putString("userId", mUserId);
        outState.putString("addressOne", mAddressOne);
        outState.putString("addressTwo", mAddressTwo);
        outState.putString("postId", mPostId);
    }

    @Override
    public void showErrorMsg(String error) {
        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Every menu item opens the tag picker through the presenter, so setPresenter must have
        // been called.
        mPresenter.pickupTag();
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void setPresenter(MainActivityContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Needs the upload flow to have created mAlertDialog first.
     */
    public void loadingDismiss(){
        mAlertDialog.dismiss();
    }
}
