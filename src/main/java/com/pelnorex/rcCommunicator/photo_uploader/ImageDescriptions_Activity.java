/*
 * Shows image-description categories in an expandable list and either returns the picked group and
 * child indices or, when started with the "isVideo" extra, records the picked description and lets
 * the user choose or record a video that is returned as a VideoObject. The lists belong to
 * MainApplication. When they are empty, or refresh is tapped, PhotoUploader is asked to fetch
 * descriptions. The registered receiver handles the GET_IMAGEDESC broadcast by updating the
 * application's data on a worker thread and posting a list redraw to the UI handler. A chosen file
 * is resolved to a path by RcFileUtils and passed to MoviePickerActivity, while a camera capture
 * is measured with MediaMetadataRetriever and returned at once.
 */
package com.pelnorex.rcCommunicator.photo_uploader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.enums.AndroidPermissionEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcPhotoUploaderLibrary.PhotoUploader;
import com.pelnorex.rcPhotoUploaderLibrary.main.PhotoUploaderBroadcastReceiver;
import com.pelnorex.rcPhotoUploaderLibrary.rcObjects.ImageCategoryObject;
import com.pelnorex.rcPhotoUploaderLibrary.rcObjects.ImageDescriptionObject;
import com.pelnorex.videoeditortest.data.VideoObject;
import com.pelnorex.videoeditortest.enums.ActivityResultEnum;
import com.pelnorex.videoeditortest.enums.IntentExtraEnum;
import com.pelnorex.videoeditortest.helper.RcFileUtils;
import com.pelnorex.videoeditortest.moviePicker.MoviePickerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements PermissionCallbacks so EasyPermissions can report the camera permission outcome
 * forwarded from onRequestPermissionsResult.
 */
public class ImageDescriptions_Activity extends Activity implements EasyPermissions.PermissionCallbacks {

    /**
     * The adapter keeps the list objects it was given in onCreate, so assigning new lists to these
     * two fields does not by itself hand the adapter different lists.
     */
    private ArrayList<String> _imgDescGroupList;
    private ArrayList<ImageCategoryObject> _imgDescChildList;
    private ExpandableImageDescriptionsAdapter _imgDescriptionAdapter;
    private ExpandableListView _elv_ImageDescriptions;
    private ProgressDialog _progressDialog;
    /**
     * Non-cancelable spinner shown while RcFileUtils turns a picked Uri into a file path.
     */
    private ProgressDialog dlDownLoading;
    private TextView _tv_empty, _tv_chooseVideo, _tv_takeVideo;
    private MainApplication _mainApplication;
    private PhotoUploader _photoUploader;
    private Context _context;
    /**
     * Created during construction on the main thread, so runnables posted from the worker thread
     * run on the UI thread.
     */
    private Handler handler_UpdateImageDescriptions = new Handler();
    private MyBroadCastReceiver _receiver;
    /**
     * Set when the lists are empty at creation or refresh is tapped; only while it is set does a
     * successful fetch swap the lists and close the waiting dialog.
     */
    private boolean _needUpdateImgDescList = false;
    static final int REQUEST_VIDEO_CAPTURE = 1;
    /**
     * Last clicked child and group positions; after a camera capture they are used to look up the
     * description if none was stored yet.
     */
    private int mChild;
    private int mGroup;
    /**
     * Read from the "isVideo" extra, defaulting to false; decides whether a child click returns
     * immediately or only records the description.
     */
    private Boolean _isVideo;
    /**
     * Description picked in video mode; its CName becomes the video's tag, Description and
     * MarkerId.
     */
    private ImageDescriptionObject mImgDesc;

    private final static int PERMISSION_CAMERA_TAG_ID = 112;


    @Override
    public void onBackPressed() {
        // In list mode back returns isSelected false with indices 0 and 0; in video mode it
        // returns RESULT_OK with no extras, unlike result code 1 used when a video is returned.
        if (!_isVideo) {
            returnResult(false, 0, 0);
        } else {
            Intent i = new Intent();
            setResult(RESULT_OK,i);
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered once in onCreate and unregistered in onDestroy, so each refresh broadcast is
        // handled once.
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver exists only once onCreate has run, so the check avoids unregistering a null
        // receiver.
        if(_receiver!=null)
            unregisterReceiver(_receiver);
    }


    private void initializeProgressBar(){
        // Built with _context, so this must run after _context is assigned in onCreate.
        dlDownLoading = new ProgressDialog(_context);
        dlDownLoading.setMessage(getString(R.string.uri_processing_message));
        dlDownLoading.setIndeterminate(true);
        dlDownLoading.setCancelable(false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_list);
        _mainApplication = (MainApplication) getApplication();
        _photoUploader = _mainApplication.getPhotoUploader();
        _context = this;
        // Called after _context is set because the dialog is built with it.
        initializeProgressBar();
        _isVideo = getIntent().getBooleanExtra("isVideo", false);
        // The adapter receives the application's own lists, so updates made through
        // MainApplication show once the adapter is notified.
        _imgDescGroupList = _mainApplication.getImageDescriptionGroupList();
        _imgDescChildList = _mainApplication.getImageDescriptionChildList();
        _imgDescriptionAdapter = new ExpandableImageDescriptionsAdapter(_mainApplication, _imgDescGroupList, _imgDescChildList);

        // No groups yet means nothing to show, so a fetch with the waiting dialog is requested
        // below.
        if (_imgDescGroupList.size() == 0)
            _needUpdateImgDescList = true;

        InitializeUI();
        // The receiver is created before registration because registerReceiver() passes this
        // field.
        _receiver = new MyBroadCastReceiver();
        registerReceiver();
        InitializePhotoUploader();

        // The fetch starts only after the receiver is registered, so the GET_IMAGEDESC result
        // broadcast is not missed.
        if (_needUpdateImgDescList)
            InitializeGetImageDescriptions();

    }


    /**
     * Always finishes with RESULT_OK; the caller tells a real pick from a back press by the
     * boolean extra and uses the two indices into the application's lists.
     */
    private void returnResult(boolean isSelected, int groupIndex, int childIndex) {
        Intent i = new Intent();
        i.putExtra(RcEnum.INTENT_EXTRA_SELECT_IMG_DESC_RESULT, isSelected);
        i.putExtra(RcEnum.INTENT_EXTRA_IMG_DESC_GROUP_INDEX, groupIndex);
        i.putExtra(RcEnum.INTENT_EXTRA_IMG_DESC_CHILD_INDEX, childIndex);
        setResult(RESULT_OK, i);

        finish();
    }
    private void InitializeUI() {
        initializeTitleBar();
        _elv_ImageDescriptions = (ExpandableListView) findViewById(R.id.elv_PostList);

        _tv_empty = (TextView) findViewById(R.id.tv_empty);
        // Cleared so the empty view shows blank while the list has no groups.
        _tv_empty.setText("");
        _elv_ImageDescriptions.setAdapter(_imgDescriptionAdapter);
        _elv_ImageDescriptions.setOnChildClickListener(onImageDecListChildClick);
        _elv_ImageDescriptions.setEmptyView(_tv_empty);
        // Reveals the bottom sheet holding the choose-video and take-video actions.
        View view =  findViewById(R.id.bottom_sheet2);
        view.setVisibility(View.VISIBLE);
        _tv_chooseVideo = (TextView) view.findViewById(R.id.choose_video);
        _tv_takeVideo  = (TextView) view.findViewById(R.id.take_video);
        _tv_chooseVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Only openable video/mp4 content is offered; the result comes back under
                // REQUEST_VIDEO_TRIMMER in onActivityResult.
                intent.setTypeAndNormalize("video/mp4");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(Intent.createChooser(intent, ""), ActivityResultEnum.REQUEST_VIDEO_TRIMMER.getId());
            }
        });


        _tv_takeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the permission check rather than starting the camera directly.
                takeVideo();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Lets EasyPermissions dispatch to onPermissionsGranted, onPermissionsDenied and the
        // @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only the camera request shows a long toast; other request codes are ignored.
        switch (requestCode){
            case PERMISSION_CAMERA_TAG_ID:
                Toast.makeText(this, "建議閣下前往\n手機設定 -> 應用程式 -> \n\"範例應用\" -> 權限\n重新開啟相關權限", Toast.LENGTH_LONG).show();
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent resultIntent) {

        // The three checks below are independent, so each request code is matched on its own.
        if (resultCode == RESULT_OK && requestCode == ActivityResultEnum.REQUEST_VIDEO_TRIMMER.getId()){

            Uri selectedUri;
            if (resultIntent != null){
                selectedUri = resultIntent.getData();
                new RcFileUtils(_context, new RcFileUtils.OnUriProcessListener() {
                    @Override
                    public void onProcessFileStart() {
                        // The check keeps a repeated start callback from showing the dialog twice.
                        if (!dlDownLoading.isShowing())
                            dlDownLoading.show();
                    }

                    @Override
                    public void onProcessFileFinish(String path) {
                        dlDownLoading.dismiss();
                        // A null or empty path means the Uri could not be resolved, so a failure
                        // toast is shown instead of opening the picker.
                        if (path != null && path.length() > 0){
                            Intent intent = new Intent(_context, MoviePickerActivity.class);
                            intent.putExtra(IntentExtraEnum.EXTRA_VIDEO_PATH.toString(), path);
                            // Passes no tag if no description has been chosen yet in video mode.
                            intent.putExtra(IntentExtraEnum.VIDEO_TAG.toString(), mImgDesc != null ? mImgDesc.getCName() : null);
                            startActivityForResult(intent, ActivityResultEnum.VIDEOFINISH.getId());
                        }else{
                            Toast.makeText(_context, getString(R.string.uri_process_fail_message), Toast.LENGTH_LONG).show();
                        }

                    }
                }).getPathByUri(this, selectedUri);
            }
        }
        // The picker's result is handled whatever its result code, as long as an intent came back.
        if (requestCode == ActivityResultEnum.VIDEOFINISH.getId()){

            if (resultIntent != null){
                VideoObject videoObject = (VideoObject) resultIntent.getSerializableExtra(IntentExtraEnum.VIDEO_OBJECT.toString());
                Intent intent = new Intent();
                intent.putExtra(IntentExtraEnum.VIDEO_OBJECT.name(), videoObject);
                // Result code 1 marks a returned video, distinct from the RESULT_OK used for list
                // picks and back presses.
                setResult(1, intent);
                finish();

            }

        }
        // Camera capture result: builds the VideoObject here and returns it without going through
        // the picker.
        if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == RESULT_OK) {
            if (resultIntent != null){

                final Uri videoUri = resultIntent.getData();
                final VideoObject videoObject = new VideoObject();
                videoObject.path = videoUri.getPath();
                // For example, a Uri ending in segment 42 gives the name "42.mp4".
                videoObject.videoName = videoUri.getLastPathSegment() + ".mp4";
                // Falls back to the last clicked positions; mGroup is checked against the child
                // list size before the lookup.
                if (mImgDesc == null && mGroup < _mainApplication.getImageDescriptionChildList().size()){
                    ImageCategoryObject imageCategoryObject = _mainApplication.getImageDescriptionChildList().get(mGroup);
                    if (imageCategoryObject != null) {
                        mImgDesc = imageCategoryObject.getImageDescription(mChild);
                    }
                }
                // Both fields get the description's CName, or null when no description was chosen.
                videoObject.Description = mImgDesc != null ? mImgDesc.getCName() : null;
                videoObject.MarkerId = mImgDesc != null ? mImgDesc.getCName() : null;
                Cursor cursor = null;
                try {
                    // Asks the content provider for the _data column to get a file path for the
                    // Uri.
                    String[] proj = { MediaStore.Images.Media.DATA };

                    cursor = getContentResolver().query(videoUri, proj, null, null, null);
                    String dataPath = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        dataPath = cursor.getString(column_index);
                    }

                    final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    final String timeMill;
                    try {
                        // Reads metadata from the file path when one was found, otherwise from the
                        // original Uri.
                        retriever.setDataSource(ImageDescriptions_Activity.this, dataPath != null && dataPath.length() > 0 ? Uri.fromFile(new File(dataPath)) : videoUri);
                        timeMill = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    } finally {
                        // An error while releasing is swallowed so it cannot replace the outcome
                        // of the metadata read.
                        try {
                            retriever.release();
                        } catch (Exception e) {
                        }
                    }
                    // The duration is in milliseconds; for example "12500" becomes 12 seconds
                    // because toSeconds truncates, and a null duration makes parseLong throw.
                    final long millSeconds = Long.parseLong(timeMill);
                    long videoLenth = TimeUnit.MILLISECONDS.toSeconds(millSeconds);
                    // The provider's file path replaces the Uri path set earlier when one was
                    // found.
                    if (dataPath != null && dataPath.length() > 0)
                        videoObject.path = dataPath;
                    videoObject.Duration = videoLenth;
                    // Out is given the same whole-second length as Duration.
                    videoObject.Out = videoLenth;
                    Intent intent = new Intent();
                    intent.putExtra(IntentExtraEnum.VIDEO_OBJECT.name(), videoObject);
                    setResult(1, intent);
                    finish();
                } finally {
                    // Runs on every path, including a thrown parse error, so the cursor is always
                    // closed.
                    if (cursor != null) {
                        cursor.close();
                    }
                }

            }

        }

    }

    /**
     * EasyPermissions calls this method again after the permissions are granted, which then starts
     * the capture.
     */
    @AfterPermissionGranted(PERMISSION_CAMERA_TAG_ID)
    private void takeVideo() {
        String[] perms = AndroidPermissionEnum.CAMEAR.getPermissions();

        if (EasyPermissions.hasPermissions(this, perms)) {

            dispatchTakeVideoIntent();

        } else {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.accept), PERMISSION_CAMERA_TAG_ID, perms);
        }
    }

    private void dispatchTakeVideoIntent() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // If no app can handle video capture, nothing is started and no message is shown.
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
        }
    }


    /**
     * Pairs a label with an icon resource id; toString returns the label so list adapters display
     * the text.
     */
    private class MyBuilderItem {
        private String text;
        private int icon;

        public MyBuilderItem(String strText, Integer nIconResID) {
            text = strText;
            icon = nIconResID;
        }

        public String toString() {
            return text;
        }

        public int getIcon() {
            return icon;
        }
    }


    private void initializeTitleBar() {
        TextView headerTitleTxtView = (TextView) findViewById(R.id.TitleBar_HeaderTitleTV);
        headerTitleTxtView.setText(getResources().getString(R.string.ctpost_imgDesc));

        LinearLayout.LayoutParams params
                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout linearLayoutRight = (LinearLayout) findViewById(R.id.title_bar_right_layout);
        // Refresh button on the right of the title bar
        ImageButton refreshBtn = (ImageButton) LayoutInflater.from(this).inflate(R.layout.titlebar_imagebtn, null);
        refreshBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_refresh));
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the flag makes the next successful fetch swap the lists and shows the
                // waiting dialog.
                _needUpdateImgDescList = true;
                InitializeGetImageDescriptions();
            }
        });
        refreshBtn.setLayoutParams(params);
        linearLayoutRight.addView(refreshBtn);
    }

    private void InitializePhotoUploader() {

    }

    private void updateToken(boolean isResultOK) {

    }

    /**
     * Called from the broadcast receiver. The application update runs off the UI thread, and the
     * adapter is only touched through the handler. Any failure on the worker thread is logged,
     * redraws the list, closes the waiting dialog and shows the failure message.
     */
    private void updateImageDescriptions(boolean isResultOK) {
        if (isResultOK) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        _mainApplication.UpdateImageDescriptions();
                        // When no refresh was requested, the application data is still updated but
                        // the list and dialog are left alone.
                        if (_needUpdateImgDescList) {
                            _needUpdateImgDescList = false;
                            _imgDescGroupList = _mainApplication.getImageDescriptionGroupList();
                            _imgDescChildList = _mainApplication.getImageDescriptionChildList();
                            handler_UpdateImageDescriptions.post(postListUpdated);
                        }

                    } catch (final Throwable t) {
                        Log.e("ImageDescriptions_Activity", "updateImageDescriptions fail", t);
                        handler_UpdateImageDescriptions.post(new Runnable() {
                            public void run() {
                                _imgDescriptionAdapter.notifyDataSetChanged();
                                cancelWaitingDialog();
                                Toast.makeText(_mainApplication, "下載相片類別失敗", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
        } else {
            // A failed fetch clears the flag so a later broadcast does not swap the lists unasked.
            cancelWaitingDialog();
            _needUpdateImgDescList = false;
            Toast.makeText(_mainApplication, "下載相片類別失敗", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The dialog is shown only when a list swap is expected; the request itself is always sent,
     * and its outcome arrives as a GET_IMAGEDESC broadcast.
     */
    private void InitializeGetImageDescriptions() {
        if (_needUpdateImgDescList) {
            makeWaitingDialog();
        }
        _photoUploader.initializeGetImageDescription();
    }

    /**
     * Listens only for the GET_IMAGEDESC action; if registration throws, the failure is logged and
     * the list simply never refreshes.
     */
    private void registerReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(PhotoUploaderBroadcastReceiver.BroadCastType.GET_IMAGEDESC.getAction());
            registerReceiver(_receiver, filter);
        } catch (Exception e) {
            Log.d("main", "mainActivity registerReceiver fail " + e.getMessage());
        }

    }

    private class MyBroadCastReceiver extends PhotoUploaderBroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Any exception while handling a broadcast is swallowed, so a malformed broadcast is
            // ignored.
            try {
                super.onReceive(context, intent);
                PhotoUploaderBroadcastReceiver.BroadCastType broadCastType = super.getBroadCastType();

                if (broadCastType != null) {
                    switch (broadCastType) {
                        case GET_IMAGEDESC:
                            updateImageDescriptions(super.getIsResultOK());
                            break;
                        default:
                            break;
                    }

                }

            } catch (Exception e) {
            }
        }
    }

    ExpandableListView.OnChildClickListener onImageDecListChildClick = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Positions are saved in both modes so a later camera capture can find the
            // description.
            mChild = childPosition;
            mGroup = groupPosition;
            if (!_isVideo){
                returnResult(true, groupPosition, childPosition);
            }else{
                // In video mode, remember the selected description for tagging the video
                ImageCategoryObject imageCategoryObject = _mainApplication.getImageDescriptionChildList().get(groupPosition);
                if (imageCategoryObject != null) {
                    mImgDesc = imageCategoryObject.getImageDescription(childPosition);
                }
            }

            // Returning false leaves the click unconsumed by this listener.
            return false;
        }
    };

    private void makeWaitingDialog() {
        // Dismisses any earlier dialog so only one waiting dialog is shown at a time.
        cancelWaitingDialog();
        _progressDialog = ProgressDialog.show(this, "", "下載相片類型中，請稍候", true);
        _progressDialog.show();
    }

    private void cancelWaitingDialog() {
        if (_progressDialog != null && _progressDialog.isShowing()) {
            _progressDialog.dismiss();
        }
    }


    private final Runnable postListUpdated = new Runnable() {
        public void run() {
            cancelWaitingDialog();

            // Notifying invalidation as well makes the list rebuild its rows from the adapter's
            // data.
            _imgDescriptionAdapter.notifyDataSetChanged();
            _imgDescriptionAdapter.notifyDataSetInvalidated();

        }
    };

}
