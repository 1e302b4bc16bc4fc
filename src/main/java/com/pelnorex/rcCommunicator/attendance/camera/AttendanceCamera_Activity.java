package com.pelnorex.rcCommunicator.attendance.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelnorex.rcCommunicator.Helper.BitmapHelper;
import com.pelnorex.rcCommunicator.conversation_list.Conversation_TakePhotoHelper;
import com.pelnorex.rcCommunicator.enums.IntentExtraEnum;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Takes one photo with the camera app. With EXTRA_TAKE_PHOTO it returns the photo's path and time
 * for an attendance record; otherwise it reads a QR code from the photo and returns its text
 * under IntentExtraEnum.QR_CODE_DATA (an unreadable photo returns OK without the text). The
 * caller must hold the camera permission.
 */
public class AttendanceCamera_Activity extends Activity {

    public static final String EXTRA_TAKE_PHOTO = "take_photo";
    public static final String EXTRA_PHOTO_PATH = "photo_path";
    public static final String EXTRA_PHOTO_TIME = "photo_time";
    private static final int REQUEST_CODE_TAKE_PICTURE = 5;
    private static final int MAX_DECODE_SIZE = 1600;

    private String mPhotoPath;
    private boolean mIsTakePhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsTakePhoto = getIntent().getBooleanExtra(EXTRA_TAKE_PHOTO, false);
        if (savedInstanceState != null) {
            mPhotoPath = savedInstanceState.getString(EXTRA_PHOTO_PATH);
        } else {
            try {
                // The helper starts the camera for request code 5 and gives the file it writes to.
                mPhotoPath = new Conversation_TakePhotoHelper().startTakePhoto(this);
            } catch (Exception e) {
                Log.d("runtime", "AttendanceCamera start camera fail " + e.getMessage());
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_PHOTO_PATH, mPhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_TAKE_PICTURE)
            return;
        File photo = mPhotoPath != null ? new File(mPhotoPath) : null;
        if (resultCode != RESULT_OK || photo == null || !photo.exists() || photo.length() == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent();
        if (mIsTakePhoto) {
            result.putExtra(EXTRA_PHOTO_PATH, mPhotoPath);
            result.putExtra(EXTRA_PHOTO_TIME, System.currentTimeMillis());
        } else {
            String qrData = decodeQrCode(mPhotoPath);
            if (qrData != null)
                result.putExtra(IntentExtraEnum.QR_CODE_DATA.toString(), qrData);
            photo.delete();
        }
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * The QR text in the photo, or null when none can be read.
     */
    static String decodeQrCode(String path) {
        try {
            Bitmap bitmap = BitmapHelper.decodeImageFileWithMaxSize(path, MAX_DECODE_SIZE);
            if (bitmap == null)
                return null;
            int width = bitmap.getWidth(), height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            bitmap.recycle();
            Map<DecodeHintType, Object> hints = new HashMap<>();
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (Exception e) {
            Log.d("runtime", "decodeQrCode fail " + e.getMessage());
            return null;
        }
    }
}
