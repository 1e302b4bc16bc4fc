/*
 * Lets the user attach one photo and an image description to a post, which is found by the id in
 * the launching intent, and sends them to the application's PhotoUploader. The photo comes from
 * the camera or, through a preview screen, from the gallery, and the description comes from a list
 * screen. Each result returns via onActivityResult into the four fields that
 * SetUploadButtonClickable checks. _isDataCacheNeeded is set before those screens start so that
 * onPause keeps the selection. A receiver kept for the activity's lifetime reloads descriptions
 * and, on an upload result, clears the selection and closes the waiting dialog.
 */
package com.pelnorex.rcCommunicator.photo_uploader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnorex.rcCommunicator.Helper.BitmapHelper;
import com.pelnorex.rcCommunicator.Helper.ImageCorrectionHelper;
import com.pelnorex.rcCommunicator.Helper.RcCloud_File_Helper;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcPhotoUploaderLibrary.PhotoUploader;
import com.pelnorex.rcPhotoUploaderLibrary.PhotoUploaderEnum;
import com.pelnorex.rcPhotoUploaderLibrary.main.PhotoUploaderBroadcastReceiver;
import com.pelnorex.rcPhotoUploaderLibrary.rcObjects.ImageCategoryObject;
import com.pelnorex.rcPhotoUploaderLibrary.rcObjects.ImageDescriptionObject;
import com.pelnorex.rcPhotoUploaderLibrary.rcObjects.PostObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PostImageDetail_Activity extends Activity {
    /**
     * _tv_ImgDesc1 and _tv_Img1 show the chosen description and file name, or the "not indicated"
     * text when nothing is chosen; the views ending in 2 hold fixed captions that clearCurrentData
     * restores.
     */
    private TextView _tv_Address1, _tv_Address2, _tv_ImgDesc1, _tv_Img1, _tv_ImgDesc2, _tv_Img2;
    private ImageView _iv_Img;
    /**
     * Holds the photo controls; it becomes visible only after a description is chosen, so the user
     * picks the description before the photo.
     */
    private RelativeLayout _rl_Img;
    private Button _btn_UploadPhoto;
    private ImageButton _btn_ImgDesc, _btn_Img;
    /**
     * Panel with the camera and gallery options built by createAttachmentOptions; the image button
     * toggles it and choosing an option hides it again.
     */
    private TableLayout _tl_SelectImageOption;

    private MyBroadCastReceiver _receiver;
    private PostObject _currentPost;
    /**
     * Type, name and cname come from the chosen description, and _currentImgURI is the photo's
     * file path; the upload button is enabled only when all four are non-empty.
     * InitializePostPhoto later replaces the path with the temporary upload copy.
     */
    private String _currentImgType, _currentImageName, _currentImageCName, _currentImgURI;
    private MainApplication _mainApplication;

    /**
     * Category list indexed by the group index the description screen returns; a background thread
     * replaces it when descriptions are reloaded.
     */
    private ArrayList<ImageCategoryObject> _imageDescriptions;
    /**
     * Created with the activity on the main thread, so runnables posted here from the reload
     * thread run on the main thread.
     */
    private Handler handler_UpdateImgDesc = new Handler(), handler_PhotoPosted = new Handler();

    /**
     * Preview bitmap decoded scaled down from the selected file; clearCurrentData recycles it when
     * the selection is reset.
     */
    private Bitmap _imageBitmap;
    private ImageCorrectionHelper icHelper;
    /**
     * Indeterminate dialog shown from the upload click until an upload result broadcast arrives.
     */
    private ProgressDialog _progressDialog;

    private PhotoUploader _photoUploader;
    /**
     * True while a child screen (camera, gallery, preview or description list) is open, so the
     * onPause caused by its launch does not wipe the selection; onActivityResult resets it.
     */
    private boolean _isDataCacheNeeded = false;
    /**
     * While false, description reload broadcasts are ignored.
     */
    private boolean _isResumed = false;

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered once in onCreate and unregistered in onDestroy, so upload
        // results are still handled while another screen is in front; descriptions only while
        // this one is.
        _isResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        _isResumed = false;
        // Unless a child screen was just launched, leaving this screen discards the current photo
        // and description choice.
        clearCurrentData();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (_receiver != null){
            unregisterReceiver(_receiver);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before InitializeUI looks up its views.
        setContentView(R.layout.post_image_detail);

        _mainApplication = (MainApplication) this.getApplication();
        // The uploader comes from the application object, so InitializePostPhoto hands the upload
        // to that shared instance.
        _photoUploader = _mainApplication.getPhotoUploader();

        Intent intent = getIntent();
        // _currentPost may be null if the id is unknown. displayCurrentPostInfo then shows
        // nothing, and uploading does nothing.
        _currentPost = _mainApplication.getPostObjectByID(intent.getStringExtra(RcEnum.INTENT_EXTRA_POSTID));

        icHelper = new ImageCorrectionHelper(this);

        // Loaded once here; the receiver replaces it when a description update arrives while the
        // screen is resumed.
        _imageDescriptions = _mainApplication.getImageDescriptionChildList();

        InitializeUI();

        // Relies on the address views found by InitializeUI, so it must come after it.
        displayCurrentPostInfo();

        // The receiver must exist before registerReceiver runs, because onDestroy unregisters
        // this same instance.
        _receiver = new MyBroadCastReceiver();

        // Calls the private helper below, not the Context method, and registers the _receiver
        // built just above.
        registerReceiver();

        InitializePhotoUploader();

        // Listeners are attached last, once every view and the receiver exist.
        AddButtonListeners();
    }

    /**
     * Finds the views and starts in the empty state: the photo section is hidden, the source
     * options are invisible and the upload button is disabled.
     */
    private void InitializeUI(){
        initializeTitleBar();
        _rl_Img = (RelativeLayout) findViewById(R.id.postDetail_rl_img);
        _rl_Img.setVisibility(View.GONE);
        _tv_Address1 = (TextView) findViewById(R.id.postDetail_tv_address1);
        _tv_Address2 = (TextView) findViewById(R.id.postDetail_tv_address2);
        _tv_ImgDesc1 = (TextView) findViewById(R.id.postDetail_tv_imgDesc1);
        _tv_ImgDesc2 = (TextView) findViewById(R.id.postDetail_tv_imgDesc2);
        _tv_Img1 = (TextView) findViewById(R.id.postDetail_tv_img1);
        _tv_Img2 = (TextView) findViewById(R.id.postDetail_tv_img2);
        _iv_Img = (ImageView) findViewById(R.id.postDetail_iv_img);

        _tl_SelectImageOption = (TableLayout) findViewById(R.id.postDetail_tl_imgSource);
        _tl_SelectImageOption.setVisibility(View.INVISIBLE);

        createAttachmentOptions();

        _btn_UploadPhoto = (Button) findViewById(R.id.postDetail_btn_uploadPhoto);
        _btn_ImgDesc = (ImageButton) findViewById(R.id.postDetail_btn_imgDesc);
        _btn_Img = (ImageButton) findViewById(R.id.postDetail_btn_img);

        // Needs _btn_UploadPhoto found above; with no selection field set yet, it disables the
        // button.
        SetUploadButtonClickable();
    }

    private void initializeTitleBar(){
        TextView tv = (TextView) findViewById(R.id.TitleBar_HeaderTitleTV);
        tv.setText(getResources().getString(R.string.ctpost));
    }

    /**
     * Resets the selection fields, labels, preview and photo section to their defaults, then
     * re-evaluates the upload button, which ends up disabled. It does nothing while
     * _isDataCacheNeeded is set, so a pause caused by launching a child screen keeps the
     * selection.
     */
    private void clearCurrentData(){

        if (!_isDataCacheNeeded) {
            _currentImgType = null;
            _currentImageName = null;
            _currentImageCName = null;
            _currentImgURI = null;

            // Each view is null-checked so the reset also works if the views have not been found
            // yet.
            if (_tv_ImgDesc1 != null)
                _tv_ImgDesc1.setText(getResources().getString(R.string.ctpost_notIndicated));

            if (_tv_ImgDesc2 != null)
                _tv_ImgDesc2.setText(getResources().getString(R.string.ctpost_imgDesc));

            if (_tv_Img1 != null)
                _tv_Img1.setText(getResources().getString(R.string.ctpost_notIndicated));

            if (_tv_Img2 != null)
                _tv_Img2.setText(getResources().getString(R.string.ctpost_photo));


            // The placeholder is put into the view before the old bitmap is recycled, so the view
            // is never left drawing a recycled bitmap.
            if (_iv_Img != null){
                Drawable drawable = getResources().getDrawable(R.drawable.branch);

                _iv_Img.setImageDrawable(drawable);
                if (_imageBitmap != null)
                    _imageBitmap.recycle();
            }


            if (_rl_Img != null)
                _rl_Img.setVisibility(View.GONE);

            SetUploadButtonClickable();
        }
    }

    /**
     * Builds one table row with the camera option and the gallery option, and gives each option
     * view its array position as its id. The shared click listener switches on that id, so the
     * array order must match cases 0 and 1.
     */
    private void createAttachmentOptions() {
        int id = 0;

        MyBuilderItem[] options = new MyBuilderItem[2];
        options[0] = new MyBuilderItem(getResources().getString(R.string.take_photo), R.drawable.camera);
        options[1] = new MyBuilderItem(getResources().getString(R.string.gallery), R.drawable.album);

        TableRow tableRow = new TableRow(this);
        LinearLayout optionLayout = null;
        for (MyBuilderItem item : options) {
            optionLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.attachment_button, null);
            TextView optionText = (TextView) optionLayout.findViewById(R.id.share_media_text);
            ImageView optionIcon = (ImageView) optionLayout.findViewById(R.id.share_media_icon);
            optionIcon.setImageDrawable(getResources().getDrawable(item.getIcon()));
            optionText.setText(item.toString());

            optionLayout.setId(id);
            optionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case 0: // take_photo
                            take_photo();
                            break;
                        case 1: // gallery
                            pickImageFromGallery();
                            break;
                        default:
                            break;
                    }
                    // Whichever option was chosen, the panel is hidden again.
                    _tl_SelectImageOption.setVisibility(View.INVISIBLE);
                }
            });
            // The id is also the insertion index, which appends the options in array order.
            tableRow.addView(optionLayout, id);
            id++;
        }

        // Earlier rows are removed so that repeated calls do not stack duplicate options.
        _tl_SelectImageOption.removeAllViews();
        _tl_SelectImageOption.addView(tableRow);
    }

    /**
     * Label and drawable resource for one attachment option; toString supplies the label text.
     */
    private class MyBuilderItem {

        private String text;
        private int icon;

        public MyBuilderItem(String text, Integer icon) {
            this.text = text;
            this.icon = icon;
        }

        public String toString() {
            return text;
        }

        public int getIcon() {
            return icon;
        }

    }

    /**
     * Shows the file at fileName as the preview and stores it as the photo path; a null or empty
     * name restores the placeholder and clears the path. The bitmap is decoded with BitmapHelper
     * at a requested size of 200, then passed through BitmapHelper.rotateBitmap with the file's
     * absolute path.
     */
    private void imageSelected(String fileName) {
        File f = null;
        // Stored before the check so a camera or preview path is kept; the else branch nulls it
        // again.
        _currentImgURI = fileName;

        if (fileName != null && !fileName.equals("")) {
            f = new File(fileName);

            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = false;
            bmOptions.inSampleSize = 10;

            _imageBitmap = BitmapHelper.decodeImageFileWithReqSize(f, 200);
            _imageBitmap = BitmapHelper.rotateBitmap(f.getAbsolutePath(), _imageBitmap, false);

            _iv_Img.setImageBitmap(_imageBitmap);
            // The label shows only the file name, not the full path.
            _tv_Img1.setText(f.getName());

        } else {
            _iv_Img.setImageResource(R.drawable.branch);
            _tv_Img1.setText(getResources().getString(R.string.ctpost_notIndicated));
            _currentImgURI = null;
        }
        SetUploadButtonClickable();
    }

    /**
     * Looks up the chosen description by category index and child index, for example get(1) then
     * getImageDescription(2). On success it stores the category's ref type plus the description's
     * name and cname, shows them, and reveals the photo section. A missing entry or any exception,
     * such as an index out of range, falls through to the reset below. The photo path is left as
     * it was.
     */
    private void imgDescSelected(int groupIndex, int childIndex) {
        ImageDescriptionObject idRes = null;

        try {
            ImageCategoryObject icRes = _imageDescriptions.get(groupIndex);
            if (icRes != null)
                idRes = icRes.getImageDescription(childIndex);

            if (idRes != null && icRes != null) {
                _currentImgType = icRes.getRefType();
                _currentImageName = idRes.getName();
                _currentImageCName = idRes.getCName();
                // Label format: the category cname, a line break, then the description cname, a
                // space and the name.
                _tv_ImgDesc1.setText(icRes.getCName() + "\n" + _currentImageCName + " " + _currentImageName);
                _rl_Img.setVisibility(View.VISIBLE);
                SetUploadButtonClickable();
                return;
            }
        } catch (Exception e) {
        }

        _currentImgType = null;
        _currentImageName = null;
        _currentImageCName = null;
        _tv_ImgDesc1.setText(getResources().getString(R.string.ctpost_notIndicated));
        _rl_Img.setVisibility(View.GONE);
        SetUploadButtonClickable();
    }

    private void displayCurrentPostInfo() {
        String estateOrProperty, phaseAndProperty;
        if (_currentPost != null) {
            if (_currentPost.getC_estate() != null && !_currentPost.getC_estate().equals("")) {
                estateOrProperty = _currentPost.getC_estate();
                phaseAndProperty = " " + _currentPost.getC_phase() + " " + _currentPost.getC_property();
            } else {
                estateOrProperty = _currentPost.getC_property() != null ? _currentPost.getC_property() : "";
                phaseAndProperty = "";
            }

            String address1 = estateOrProperty;
            String address2 = phaseAndProperty + " " + _currentPost.getYAxis() + " " + _currentPost.getXAxis();
            // Concatenation writes a null value as "null", so " null" pieces become spaces and the
            // ends are trimmed. For example, phase null, property "A", Y "3" and X "4" give " null
            // A 3 4", which becomes "A 3 4".
            _tv_Address1.setText(address1.replaceAll(" null", " ").trim());
            _tv_Address2.setText(address2.replaceAll(" null", " ").trim());
        }

    }

    /**
     * Called after every change to the photo path or description fields; it treats null and empty
     * the same.
     */
    private void SetUploadButtonClickable() {
        boolean isClickable =
                _currentImgURI != null && !_currentImgURI.equals("")
                        && _currentImgType != null && !_currentImgType.equals("")
                        && _currentImageName != null && !_currentImageName.equals("")
                        && _currentImageCName != null && !_currentImageCName.equals("");

        _btn_UploadPhoto.setEnabled(isClickable);
        _btn_UploadPhoto.setClickable(isClickable);
    }

    private void AddButtonListeners() {
        _btn_UploadPhoto.setOnClickListener(onUploadPhotoButtonClick);
        _btn_ImgDesc.setOnClickListener(onImgDescButtonClick);
        _btn_Img.setOnClickListener(onImgButtonClick);
    }

    /**
     * Dispatches each child screen's result by its request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case RcEnum.ACTIVITY_RESULT_SELECT_IMGDESC: // image description selection
                // Missing indices default to 0, but they are used only when the screen sets its
                // positive result flag.
                if (resultCode == Activity.RESULT_OK && data.getBooleanExtra(RcEnum.INTENT_EXTRA_SELECT_IMG_DESC_RESULT, false))
                    imgDescSelected(data.getIntExtra(RcEnum.INTENT_EXTRA_IMG_DESC_GROUP_INDEX, 0),
                            data.getIntExtra(RcEnum.INTENT_EXTRA_IMG_DESC_CHILD_INDEX, 0));
                break;

            case RcEnum.ACTIVITY_RESULT_SELECT_PICTURE: // image picked from gallery
                if (resultCode == RESULT_OK) {
                    Uri selectedImage = data.getData();
                    // Turns the URI the picker returned into a file path for the preview screen.
                    String picturePath = RcCloud_File_Helper.getPath(this, selectedImage);

                    // A path that cannot be resolved from the gallery URI ends the handling here,
                    // and no preview follows, so the cache flag is released.
                    if (resultCode != Activity.RESULT_OK || picturePath == null || picturePath.equals("")) {
                        _isDataCacheNeeded = false;
                        return;
                    }

                    // The image is not taken yet; the preview screen's answer decides it in the
                    // ACTIVITY_RESULT_PREVIEW_PICTURE case.
                    startImagePreviewActivity(picturePath);
                }
                break;

            case RcEnum.ACTIVITY_RESULT_TAKE_PICTURE: // photo taken with camera
                if (resultCode == Activity.RESULT_OK) {
                    // take_photo stored TakePhotoHelper's path in _currentImgURI before launching,
                    // and the cache flag kept onPause from clearing it, so that path becomes the
                    // image. A cancelled capture clears it through imageSelected(null).
                    imageSelected(_currentImgURI);
                } else {
                    imageSelected(null);
                }
                break;

            case RcEnum.ACTIVITY_RESULT_PREVIEW_PICTURE: // image preview
                if (resultCode == Activity.RESULT_OK) {
                    String imageUri = data.getStringExtra(RcEnum.INTENT_EXTRA_SELECT_IMAGE_URI);
                    boolean result = data.getBooleanExtra(RcEnum.INTENT_EXTRA_SELECT_IMAGE_RESULT, false);
                    // A declined preview leaves the earlier photo selection untouched.
                    if (result) {
                        imageSelected(imageUri);
                    }
                }
                break;
        }

        // the gallery pick continues into the preview, so keep the cached data for it
        if (requestCode != RcEnum.ACTIVITY_RESULT_SELECT_PICTURE || resultCode != Activity.RESULT_OK)
            _isDataCacheNeeded = false;
    }

    View.OnClickListener onUploadPhotoButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            InitializePostPhoto();
        }

    };

    View.OnClickListener onImgDescButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Set first because starting the list screen pauses this one, and the pause must not
            // clear the selection.
            _isDataCacheNeeded = true;
            Intent intent = new Intent(PostImageDetail_Activity.this, ImageDescriptions_Activity.class);
            intent.putExtra("isVideo", false);
            startActivityForResult(intent, RcEnum.ACTIVITY_RESULT_SELECT_IMGDESC);
        }
    };

    View.OnClickListener onImgButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // INVISIBLE keeps the panel's space in the layout, so the screen does not shift when
            // it toggles.
            if (_tl_SelectImageOption.getVisibility() == View.VISIBLE) {
                _tl_SelectImageOption.setVisibility(View.INVISIBLE);
            } else {
                _tl_SelectImageOption.setVisibility(View.VISIBLE);
            }
        }
    };

    private void pickImageFromGallery() {
        // Set before launching because the chooser pauses this screen; it stays set through the
        // following preview step.
        _isDataCacheNeeded = true;

        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(i, "Select Image"), RcEnum.ACTIVITY_RESULT_SELECT_PICTURE);
    }

    private void take_photo() {
        _isDataCacheNeeded = true;

        TakePhotoHelper takePhotoHelper = new TakePhotoHelper();
        // The returned path is kept so the camera result case can show it.
        _currentImgURI = takePhotoHelper.startTakePhoto(this);
    }

    private void startImagePreviewActivity(String path) {
        _isDataCacheNeeded = true;

        Intent intent = new Intent(this, PreviewImage_Activity.class);
        intent.putExtra(RcEnum.INTENT_EXTRA_SELECT_IMAGE_URI, path);
        startActivityForResult(intent, RcEnum.ACTIVITY_RESULT_PREVIEW_PICTURE);
    }

    /**
     * Resolves a media URI to a file path by reading the DATA column of its first row. When the
     * query returns no cursor, it falls back to the URI's own path.
     */
    private String getImagePathForUploadingImage(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String filePath = cursor.getString(column_index);
            cursor.close();

            return filePath;
        } else
            return uri.getPath();
    }

    private final Runnable imgDescUpdated = new Runnable() {
        @Override
        public void run() {

        }
    };

    /**
     * On a successful broadcast, reloads descriptions on a new thread, swaps in the new list and
     * posts imgDescUpdated to the main-thread handler. Any failure is caught, so the old list
     * stays.
     */
    private void updateImageDescriptions(boolean isResultOK) {
        if (isResultOK) {
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        _mainApplication.UpdateImageDescriptions();
                        _imageDescriptions = _mainApplication.getImageDescriptionChildList();
                        handler_UpdateImgDesc.post(imgDescUpdated);
                    } catch (Throwable e) {

                    }
                }
            });

            thread.start();
        }
    }

    /**
     * Only the two actions added in registerReceiver reach this receiver. super.onReceive runs
     * before the type and result flag are read from the base class, and any exception during
     * handling is caught and dropped.
     */
    private class MyBroadCastReceiver extends PhotoUploaderBroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                super.onReceive(context, intent);
                BroadCastType broadCastType = super.getBroadCastType();
                if (broadCastType != null)
                    switch (broadCastType) {
                        case GET_IMAGEDESC:
                            // A reload broadcast that arrives while this screen is paused is
                            // dropped, and the list keeps its earlier contents.
                            if (_isResumed)
                                updateImageDescriptions(super.getIsResultOK());
                            break;

                        case GET_POSTIMAGERESULT:
                            String msg = intent.getStringExtra(PhotoUploaderEnum.INTENT_EXTRA_RESULTMESSAGE);
                            String imgType = intent.getStringExtra(PhotoUploaderEnum.INTENT_EXTRA_IMAGETYPE);
                            String imgCName = intent.getStringExtra(PhotoUploaderEnum.INTENT_EXTRA_IMAGECNAME);
                            String imgEName = intent.getStringExtra(PhotoUploaderEnum.INTENT_EXTRA_IMAGENAME);
                            String imgURI = intent.getStringExtra(PhotoUploaderEnum.INTENT_EXTRA_IMAGEURI);
                            String postId = intent.getStringExtra(PhotoUploaderEnum.INTENT_EXTRA_POSTID);
                            // All extras are passed on; onPhotoPosted shows the message and logs
                            // the rest.
                            onPhotoPosted(super.getIsResultOK(), msg, imgType, imgCName, imgEName, imgURI, postId);
                            break;
                        default:
                            break;
                    }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs for both success and failure: it resets the selection (unless a child screen is open),
     * closes the waiting dialog and toasts the uploader's message.
     */
    private void onPhotoPosted(boolean isResultOK, String msg, String imgType, String imgCName, String imgEName,
                               String imgURI, String postId) {
        clearCurrentData();
        cancelWaitingDialog();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        Log.d("PostDetail", "PostDetail " + msg + " " + imgType + " " + imgCName + " " + imgEName + " " + imgURI);
    }

    /**
     * Copies the selected file through ImageCorrectionHelper.saveTemporaryFileForUpload and
     * uploads that copy with the post id and the three description fields. The waiting dialog
     * appears first and stays until a result broadcast arrives.
     */
    private void InitializePostPhoto() {
        if (_currentPost == null)
            return;
        final ImageCorrectionHelper imageCorrectionHelper = ImageCorrectionHelper.getInstance(this);

        makeWaitingDialog();
        // The button is enabled only with a non-empty _currentImgURI, so Uri.parse always gets a
        // value here; its string form is the stored path unchanged.
        final File currentImageFile = new File(Uri.parse(this._currentImgURI).toString());
        final String uploadFilePath = imageCorrectionHelper.saveTemporaryFileForUpload(currentImageFile);

        // Pointing the selection at the copy keeps the upload button enabled for a retry.
        this._currentImgURI = uploadFilePath;

        _photoUploader.postPhoto(uploadFilePath, null, _currentPost.getPostid(), _currentImgType,
                _currentImageName, _currentImageCName);
    }

    /**
     * Runs the file behind uri through icHelper.correctImage and copies the resulting stream in
     * 1024-byte chunks into icHelper's cache directory under the URI's file name. Any exception is
     * printed and swallowed.
     */
    private void copyFileStream(File dest, Uri uri) throws IOException {
        icHelper.clear();
        try {
            InputStream is = icHelper.correctImage(RcCloud_File_Helper.getPath(this, uri));

            OutputStream os = new FileOutputStream(icHelper.getCacheDir() + File.separator
                    + RcCloud_File_Helper.getFileName(this, uri));
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which the > 0 test stops on.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }

            is.close();
            os.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Subscribes _receiver to the upload-result and description-update actions; a registration
     * failure is only logged.
     */
    private void registerReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(PhotoUploaderBroadcastReceiver.BroadCastType.GET_POSTIMAGERESULT.getAction());
            intentFilter.addAction(PhotoUploaderBroadcastReceiver.BroadCastType.GET_IMAGEDESC.getAction());

            registerReceiver(_receiver, intentFilter);

        } catch (Exception ex) {
            Log.d("main", "mainActivity registerReceiver fail " + ex.getMessage());
        }
    }

    private void InitializePhotoUploader() {
    }

    /**
     * Dismisses any dialog still showing, then shows an indeterminate one with an empty title and
     * the upload-in-progress message.
     */
    private void makeWaitingDialog() {
        cancelWaitingDialog();
        _progressDialog = ProgressDialog.show(this, "", "上載相片中，請稍候", true);
        _progressDialog.show();
    }

    /**
     * Does nothing when no dialog was made or it is already closed.
     */
    private void cancelWaitingDialog() {
        if (_progressDialog != null) {
            if (_progressDialog.isShowing()) {
                _progressDialog.dismiss();
            }
        }
    }

}
