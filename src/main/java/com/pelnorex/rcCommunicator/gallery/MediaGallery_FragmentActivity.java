/*
 * Shows a full-screen, swipeable pager over the image messages of one conversation. onCreate
 * copies any message list from the intent, records the message to start on and measures the
 * screen. Each onResume runs getMediaList on a background thread. When the list is empty, it loads
 * the contact's image messages from Conversation_SqlHelper and keeps those whose original and
 * thumbnail files exist. The thread posts mediaListUpdated to the main thread, which finds the
 * start position, builds a new pager adapter, closes the waiting dialog and shows the image. Each
 * page is a MediaGallery_Fragment_zoom sized to the measured screen. The page listener keeps
 * _curMediaPos, the description and the counter in step.
 */
package com.pelnorex.rcCommunicator.gallery;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelnorex.rcCommunicator.Feeds;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.rc_object.MessageObj;
import com.pelnorex.rcCommunicator.sql_helper.Conversation_SqlHelper;

import java.io.File;
import java.util.ArrayList;

public class MediaGallery_FragmentActivity extends FragmentActivity {
    public static final String MSG_IMAGE_THUMBNAIL_PATH = Feeds.MSG_IMAGE_THUMBNAIL_PATH;
    public static final String TAKE_PHOTO_DIRECTORY = Feeds.TAKE_PHOTO_DIRECTORY;

    private static final int SWIPE_MIN_DISTANCE = 60;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    private MainApplication _mainApplication;
    private Context _context;
    private Gallery _gallery;
    private ViewPagerFixed _pager;
    private PagerAdapter _pagerAdapter;
    private Conversation_SqlHelper _conversationDBHelper = null;
    private Bitmap _bm;

    private TextView _tv_ImageDescription;
    private TextView _tv_ImageOrder;

    private ProgressDialog _progressDialog;

    private GestureDetector _tapGestureDetector;
    private GestureDetector _gdt;
    private String _userID = "";

    private String _contactPersonID = "";
    private String _contactPersonName = "";
    private String _curMessageID = "";
    private int _curMediaPos;

    /**
     * Passed to every page fragment. The height has an estimated status bar height taken off.
     */
    private int _screen_width = 0;
    private int _screen_height = 0;

    private ArrayList<MessageObj> _mediaList;

    // *******************************************************
    // Status bar heights by screen density
    // *******************************************************
    private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;
    /**
     * Fixed pixel estimates chosen by screen density in initializeUI; any density outside low,
     * medium and high keeps the medium value.
     */
    private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
    private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;

    /**
     * The Handler is built while the activity is constructed on the main thread, so posted
     * runnables run there and may touch views.
     */
    private Handler handler_GetMediaList = new Handler();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (_bm != null) {
            _bm.recycle();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.media_gallery_activity);

        _context = getApplicationContext();

        _mainApplication = ((MainApplication) getApplication());
        _userID = _mainApplication.getUserID();
        _conversationDBHelper = _mainApplication.getConversationDBHelper();

        _contactPersonID = getIntent().getStringExtra(RcEnum.INTENT_EXTRA_CONTACT_PERSON_ID);
        _contactPersonName = getIntent().getStringExtra(RcEnum.INTENT_EXTRA_CONTACT_PERSON_NAME);

        // The intent's list is copied into a new list, so the later clear and reload never change
        // the intent's own data.
        ArrayList<MessageObj> tmpList = (ArrayList<MessageObj>) getIntent().getSerializableExtra(RcEnum.INTENT_EXTRA_ARRAY_OF_MESSAGE);

        _mediaList = new ArrayList<MessageObj>();

        if (tmpList != null) {
            for (MessageObj tmp : tmpList) {
                _mediaList.add(tmp);
            }
        }

        _curMessageID = getIntent().getStringExtra(RcEnum.INTENT_EXTRA_MESSAGE_ID);

        initializeUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getMediaList();
    }

    // *******************************************************
    // Initialize all UI element
    // *******************************************************
    private void initializeUI() {

        _pager = (ViewPagerFixed) findViewById(R.id.mediaList_pager);
        _pager.setOnPageChangeListener(onPagerChangeListener);

        _tv_ImageDescription = (TextView) findViewById(R.id.mediaList_tv_ImageDescription);

        _tv_ImageOrder = (TextView) findViewById(R.id.mediaList_tv_ImageOrder);

        // obtain the size of screen
        Display display = ((WindowManager) _context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(
                metrics);

        // Worked example: a high-density screen 1920 pixels high gives _screen_height 1920 - 38 =
        // 1882.
        int statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                statusBarHeight = LOW_DPI_STATUS_BAR_HEIGHT;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                statusBarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                statusBarHeight = HIGH_DPI_STATUS_BAR_HEIGHT;
                break;
        }
        _screen_height = display.getHeight() - statusBarHeight;
        _screen_width = display.getWidth();

    }

    public void setPagingEnable(boolean isEnable) {
        _pager.setEnabled(isEnable);
    }

    // *******************************************************
    // obtain the sender and time of the message and show it on the textview
    // *******************************************************
    private void setImageDescription() {
        // Without this guard, get(_curMediaPos) would throw on an empty list.
        if (_mediaList.isEmpty()) {
            return;
        }
        MessageObj tmpMessageObj = _mediaList.get(_curMediaPos);

        String content = tmpMessageObj.getContent();

        // isLocalPhoto is true unless the content holds both "ImageStore/" and the server address.
        // Such photos show a fixed label in place of the sender's name.
        boolean isLocalPhoto = !content.contains("ImageStore/") || !content.contains("http://apps.chatserver.example");
        String str = isLocalPhoto ? "你 <br/>" : tmpMessageObj.getSenderName();

        // The text is parsed as HTML so that the <br/> tags become line breaks before the
        // formatted send or receive time.
        str += " 於 " + " <br/> " + RcEnum.DATE_FORMAT.format(tmpMessageObj.getSendOrRevTime()) + ":";
        _tv_ImageDescription.setText(Html.fromHtml(str));

        // The counter is 1-based: position 2 of 5 shows "3/5".
        _tv_ImageOrder.setText((_curMediaPos + 1) + "/" + _mediaList.size());
    }

    // *******************************************************
    // show the image at _curMediaPos
    // *******************************************************
    private void showImage() {
        _pager.setCurrentItem(_curMediaPos);
        setImageDescription();
    }

    // *******************************************************
    // determine whether the description will be shown or not
    // *******************************************************
    public void showImageDescription() {
        // Toggles the description and the counter together, based on the description's current
        // visibility.
        if (_tv_ImageDescription.getVisibility() == View.VISIBLE) {
            showImageDescription(View.INVISIBLE);
        } else {
            showImageDescription(View.VISIBLE);
        }
    }

    private void showImageDescription(int visibility) {
        _tv_ImageDescription.setVisibility(visibility);
        _tv_ImageOrder.setVisibility(visibility);
    }

    private void showNextImage() {
        _curMediaPos++;

        if (_mediaList.size() == _curMediaPos) {
            _curMediaPos = 0;
        }

        _gallery.setSelection(_curMediaPos, true);
        showImage();
    }

    private void showPreviousImage() {
        if (_curMediaPos == 0) {
            _curMediaPos = _mediaList.size() - 1;
        } else {
            _curMediaPos--;
        }

        showImage();
    }

    private void setAdapter() {
        // A new adapter is built on every mediaListUpdated run, that is on every resume, so the
        // pages are rebuilt from the current list.
        _pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        _pager.setAdapter(_pagerAdapter);
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Every page gets its own fragment, built from the message at that position and the
            // screen size measured in initializeUI.
            return MediaGallery_Fragment_zoom.create(_mediaList.get(position), _screen_height, _screen_width);
        }

        @Override
        public int getCount() {
            return _mediaList.size();
        }
    }

    ViewPager.OnPageChangeListener onPagerChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Swipes update the shared position, so the description and the counter follow the
            // visible page.
            _curMediaPos = position;
            setImageDescription();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    // *******************************************************
    // Get array list from conversation database
    // *******************************************************
    private void getMediaList() {
        // The dialog opens before the thread starts; mediaListUpdated closes it on the main
        // thread.
        makeWaitingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The database is read only when the list is empty. A list passed in the
                    // intent is used as it is, and a later resume does not load it again.
                    if (_mediaList.size() == 0) {
                        _mediaList.clear();
                        ArrayList<MessageObj> tmpMediaArray = _conversationDBHelper.getMediaMsgArray(_contactPersonID);

                        // Only the adding of messages is done under the list's lock; the loop
                        // keeps messages whose two image files are both present.
                        synchronized (_mediaList) {
                            for (MessageObj msg : tmpMediaArray) {
                                if (isImageAndThumbnailExist(msg.getContent()))
                                    _mediaList.add(msg);
                            }
                        }
                    }
                    // The UI update is posted to the main-thread handler. If loading throws, the
                    // failure is logged and the update is still posted so the dialog closes.
                    handler_GetMediaList.post(mediaListUpdated);
                } catch (Throwable th) {
                    Log.e("MediaGallery", "Media list load error: " + th.getMessage());
                    handler_GetMediaList.post(mediaListUpdated);
                }
            }
        }).start();
    }

    // *******************************************************
    // Get the position of the first image for showing
    // *******************************************************
    private void setCurrentMediaPosition() {
        // Picks the first message whose id equals _curMessageID. With no match, _curMediaPos stays
        // as it was, which is 0 on the first load.
        for (MessageObj msg : _mediaList) {
            if (_curMessageID.equals(msg.getMsgID())) {
                _curMediaPos = _mediaList.indexOf(msg);
                break;
            }
        }
    }

    // *******************************************************
    // Runnable for show images in the gallery
    // *******************************************************
    private final Runnable mediaListUpdated = new Runnable() {
        public void run() {
            // The position is set before the adapter, so showImage moves the new pager to the
            // right page and labels it.
            setCurrentMediaPosition();
            setAdapter();
            cancelWaitingDialog();
            showImage();
        }
    };

    // *******************************************************
    // progressdialog
    // *******************************************************
    private void makeWaitingDialog() {
        // Any dialog still showing is closed first, so repeated resumes do not stack waiting
        // dialogs.
        cancelWaitingDialog();
        _progressDialog = ProgressDialog.show(this, "", "下載樓盤資料中，請稍候", true);
        _progressDialog.show();
    }

    private void cancelWaitingDialog() {
        if (_progressDialog != null && _progressDialog.isShowing()) {
            _progressDialog.dismiss();
        }
    }

    private boolean isImageAndThumbnailExist(String orgImagePath) {
        // true -> 自己傳給別人
        // false -> 他人傳來的
        boolean isLocalPhoto = !(orgImagePath.contains("ImageStore/") && orgImagePath.contains("http://apps.chatserver.example"));

        // A local photo's content is already its file path. Otherwise the original is looked up in
        // TAKE_PHOTO_DIRECTORY by the last path part, and the thumbnail always is. For a server
        // path ending in "x.jpg", the files checked are TAKE_PHOTO_DIRECTORY + "x.jpg" and
        // MSG_IMAGE_THUMBNAIL_PATH + "x.jpg".
        String orgImageFilePath = (isLocalPhoto) ? orgImagePath : getImagePath(orgImagePath, Feeds.TAKE_PHOTO_DIRECTORY);
        String thumbnailFilePath = getImagePath(orgImagePath, Feeds.MSG_IMAGE_THUMBNAIL_PATH);

        // A null path from getImagePath makes the result false before any file is checked.
        return (orgImageFilePath != null && thumbnailFilePath != null && checkHaveFile(orgImageFilePath) && checkHaveFile(thumbnailFilePath));
    }

    private boolean checkHaveFile(String filePath) {
        File file = new File(filePath);
        boolean status = false;
        try {
            // A zero-length file is deleted and counts as missing, so an empty file drops its
            // message from the gallery.
            if (file.exists()) {
                if (file.length() > 0) {
                    status = true;
                } else {
                    file.delete();
                }
            }
        } catch (Exception ex) {
            Log.d("FILE", "Thumbnail error: " + ex.getMessage());
        }
        return status;
    }

    private String getImagePath(String content, String fileDir) {
        // Content made only of slashes splits to an empty array and gives null, which
        // isImageAndThumbnailExist treats as missing.
        String[] serverImagePathSplit = content.split("/");
        if (serverImagePathSplit.length != 0) {
            return fileDir + serverImagePathSplit[serverImagePathSplit.length - 1];
        } else {
            return null;
        }
    }

}
