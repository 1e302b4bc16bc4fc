/*
 * Attendance screen that runs the device self-check, captures and posts an attendance photo, and
 * lists past records. AttandenceSelfCheckHelper reports each check through the listener methods
 * below, and each report becomes one status line. onCheckingFinish then sets the result that
 * decides whether the button works and which path it takes. The button goes through the camera
 * permission, then an optional QR scan, then the photo, chained through onActivityResult.
 * postAttendance reads the photo, adds the last known location and any QR text, and hands the
 * record to AttendanceModel. The check restarts on every resume and stops on pause, and history is
 * reloaded on resume and extended when the list reaches its bottom.
 */
package com.pelnorex.rcCommunicator.attendance;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnorex.rcCommunicator.AsyncTask.AttendanceProcessAsyncTask;
import com.pelnorex.rcCommunicator.AsyncTask.base.process.ProcessCallback;
import com.pelnorex.rcCommunicator.Helper.AttandenceSelfCheckHelper;
import com.pelnorex.rcCommunicator.Helper.AttendanceQueueHelper;
import com.pelnorex.rcCommunicator.Helper.BitmapHelper;
import com.pelnorex.rcCommunicator.Helper.DateComparator;
import com.pelnorex.rcCommunicator.Helper.FileHelper;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.attendance.camera.AttendanceCamera_Activity;
import com.pelnorex.rcCommunicator.connect_helper.responseHolders.ResponseHolder;
import com.pelnorex.rcCommunicator.enums.AndroidPermissionEnum;
import com.pelnorex.rcCommunicator.enums.AttendanceSelfCheckingResultEnum;
import com.pelnorex.rcCommunicator.enums.IntentExtraEnum;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.models.AttendanceModel;
import com.pelnorex.rcCommunicator.rc_object.AttendanceObj;
import com.pelnorex.rcCommunicator.rc_object.AttendanceProcessObj;
import com.pelnorex.rcCommunicator.rc_object.jsonContainer.response.AttendanceJsonContainer;
import com.pelnorex.rcCommunicator.ui.AttendanceConfirmDialog;
import com.pelnorex.rcCommunicator.ui.RcListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Attendance tab (also opened from the login page with extra "USERID" in emergency mode). It runs
 * the self-check, takes a photo with the current location and posts it as an attendance record;
 * when only inside attendance is possible (GPS off) the office QR code is scanned first. A record
 * that fails to post is kept in the attendance queue for a later retry. Below, the user's past
 * attendance records are listed page by page.
 */
public class Attendance_Activity extends AppCompatActivity implements AttandenceSelfCheckHelper.OnSelfTestListener,
        RcListView.OnListProcessListener, EasyPermissions.PermissionCallbacks {

    /**
     * Request codes tell the two returns from AttendanceCamera_Activity apart in onActivityResult,
     * and the permission tags send EasyPermissions results back to the step that asked.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 1;
    private static final int REQUEST_CODE_SCAN_QR = 2;
    private static final int PERMISSION_LOCATION_TAG_ID = 114;
    private static final int PERMISSION_CAMERA_TAG_ID = 115;
    /**
     * Passed as the size limit to decodeImageFileWithMaxSize before the photo is compressed.
     */
    private static final int MAX_PHOTO_SIZE = 1280;

    private AttendanceModel mModel;
    private AttandenceSelfCheckHelper mSelfCheckHelper;
    /**
     * Null while a check is running (startSelfChecking clears it) and set by onCheckingFinish;
     * startAttendance reads it to choose between the QR path and a direct photo.
     */
    private AttendanceSelfCheckingResultEnum mCheckResult;
    private String mUserId;
    /**
     * Cleared at each start, so QR text from an earlier attempt is never attached to a photo taken
     * on the direct path; it is copied into the record in postAttendance.
     */
    private String mQrData;
    /**
     * Limits the location prompt to one per activity instance.
     */
    private boolean mIsLocationPermissionAsked = false;
    private TextView mCheckStateTv;
    private Button mAttendanceBtn;
    private RcListView mHistoryLv;
    private ProgressDialog mProgressDialog;
    /**
     * One status line per check, each replaced by its own callback and joined in a fixed order by
     * updateCheckState. startSelfChecking does not clear them, so earlier lines stay shown until
     * each check reports again.
     */
    private String mNetworkState = "", mPermissionState = "", mDeveloperState = "", mGPSState = "", mGPSResponseState = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_main_page);
        mModel = new AttendanceModel(this);
        // The USERID extra takes precedence over the application's user id; the title adds " - id"
        // only when an id was found.
        mUserId = getIntent().getStringExtra("USERID");
        if (mUserId == null)
            mUserId = ((MainApplication) getApplication()).getUserID();

        ((TextView) findViewById(R.id.TitleBar_HeaderTitleTV)).setText(getString(R.string.attendance_page_title) + (mUserId != null ? " - " + mUserId : ""));
        mCheckStateTv = (TextView) findViewById(R.id.attendance_check_state_tv);
        mAttendanceBtn = (Button) findViewById(R.id.attendance_btn);
        mAttendanceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAttendance();
            }
        });
        mHistoryLv = (RcListView) findViewById(R.id.attendance_history_lv);
        mHistoryLv.setOnListProcessListener(this);

        // The dialog cannot be cancelled by the user; only the post callback dismisses it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.attendance_processing));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Inside MainTab the tab host asks for location itself; otherwise (emergency mode) it is
        // asked once here, so a denial does not bring the prompt back on every resume.
        if (getParent() == null && !mIsLocationPermissionAsked && !EasyPermissions.hasPermissions(this, AndroidPermissionEnum.ATTENDANCE.getPermissions())) {
            mIsLocationPermissionAsked = true;
            EasyPermissions.requestPermissions(this, getString(R.string.attendance_location_permission_rationale), PERMISSION_LOCATION_TAG_ID, AndroidPermissionEnum.ATTENDANCE.getPermissions());
        }
        // Restarted on each resume because onPause stops it; loadHistory(false) fetches the first
        // page again.
        startSelfChecking();
        loadHistory(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopSelfChecking();
    }

    private void startSelfChecking() {
        // Stops any earlier helper first, so only one helper reports into these fields; the button
        // stays disabled until onCheckingFinish.
        stopSelfChecking();
        mCheckResult = null;
        mAttendanceBtn.setEnabled(false);
        mAttendanceBtn.setText(R.string.attendance_checking);
        mSelfCheckHelper = new AttandenceSelfCheckHelper(this);
        mSelfCheckHelper.setListener(this);
        mSelfCheckHelper.startChecking();
    }

    private void stopSelfChecking() {
        // The null check lets this run twice in a row, as it does when startSelfChecking follows
        // onPause.
        if (mSelfCheckHelper != null) {
            mSelfCheckHelper.onPause();
            mSelfCheckHelper.dismiss();
            mSelfCheckHelper = null;
        }
    }

    private void loadHistory(boolean requestMore) {
        // requestMore false asks for the first page and true for the next one; the list is told
        // whether this was the first page (!requestMore) and whether more can be requested.
        mModel.getAttendanceProcess(false, requestMore, new ProcessCallback() {
            @Override
            public void onProcessFinish(Boolean isSuccess, int statusCode, boolean isLocal, Object response) {
                // The model replaces the container with the list of this page's records.
                if (!isFinishing() && response instanceof ResponseHolder && ((ResponseHolder) response).data instanceof ArrayList) {
                    ResponseHolder holder = (ResponseHolder) response;
                    mHistoryLv.setUpdate((ArrayList<Object>) holder.data, !requestMore, holder.canRequestMore);
                }
            }
        });
    }

    /**
     * Inside-only attendance needs the office QR code before the photo.
     */
    private void startAttendance() {
        // When the permission is granted, onPermissionsGranted calls startAttendance again, so the
        // flow continues without another tap.
        if (!EasyPermissions.hasPermissions(this, AndroidPermissionEnum.CAMEAR.getPermissions())) {
            EasyPermissions.requestPermissions(this, getString(R.string.attendance_camera_permission_rationale), PERMISSION_CAMERA_TAG_ID, AndroidPermissionEnum.CAMEAR.getPermissions());
            return;
        }
        mQrData = null;
        Intent intent = new Intent(this, AttendanceCamera_Activity.class);
        // The camera activity is started without EXTRA_TAKE_PHOTO, so it decodes a QR code; the
        // photo is taken only after non-empty QR text comes back.
        if (mCheckResult == AttendanceSelfCheckingResultEnum.INSIDE_ONLY) {
            intent.putExtra("inside_attendance", true);
            startActivityForResult(intent, REQUEST_CODE_SCAN_QR);
        } else {
            takePhoto();
        }
    }

    private void takePhoto() {
        Intent intent = new Intent(this, AttendanceCamera_Activity.class);
        intent.putExtra(AttendanceCamera_Activity.EXTRA_TAKE_PHOTO, true);
        startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or scan ends the attempt and the user taps again.
        if (resultCode != RESULT_OK || data == null)
            return;
        if (requestCode == REQUEST_CODE_SCAN_QR) {
            mQrData = data.getStringExtra(IntentExtraEnum.QR_CODE_DATA.toString());
            // The camera activity returns OK without the extra when the photo holds no readable
            // code, so a null value here means an unreadable photo.
            if (mQrData == null || mQrData.isEmpty())
                Toast.makeText(this, getString(R.string.attendance_qr_code_fail), Toast.LENGTH_LONG).show();
            else
                takePhoto();
        } else if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
            String path = data.getStringExtra(AttendanceCamera_Activity.EXTRA_PHOTO_PATH);
            // The current time is used when the camera activity did not send one.
            long photoTime = data.getLongExtra(AttendanceCamera_Activity.EXTRA_PHOTO_TIME, System.currentTimeMillis());
            postAttendance(path, photoTime);
        }
    }

    private void postAttendance(String path, long photoTime) {
        final AttendanceProcessObj attendance = new AttendanceProcessObj();
        // readPhoto returns null on any failure, and the file is deleted only after its bytes have
        // been read. From then on the record carries the bytes, not the path.
        attendance.savePhotoData(readPhoto(path));
        if (attendance.photoData == null) {
            Toast.makeText(this, getString(R.string.attendance_result_fail), Toast.LENGTH_LONG).show();
            return;
        }
        new File(path).delete();
        attendance.photoMimeType = "image/jpeg";
        // For example, user "rc.chantm" with photo time 1500000000000 gives
        // "rc.chantm_1500000000000".
        attendance.photoName = mUserId + "_" + photoTime;
        attendance.datePhotoTaken = photoTime;
        attendance.qrData = mQrData;
        // Without any fix the coordinates are left unset and the record is still posted.
        Location location = getLastLocation();
        if (location != null) {
            attendance.latitude = location.getLatitude();
            attendance.longitude = location.getLongitude();
        }
        mProgressDialog.show();
        mModel.attendanceProcess(attendance, new ProcessCallback() {
            @Override
            public void onProcessFinish(Boolean isSuccess, int statusCode, boolean isLocal, Object response) {
                // If the activity is closing, the result is dropped and the dialog goes with the
                // activity.
                if (isFinishing())
                    return;
                mProgressDialog.dismiss();
                // The outcomes are tested in this order: success with a record, success without
                // one, failure with a full queue, and failure that is queued. The queue limit is
                // checked only after a failure.
                if (isSuccess && response instanceof ResponseHolder && ((ResponseHolder) response).data instanceof AttendanceJsonContainer
                        && ((AttendanceJsonContainer) ((ResponseHolder) response).data).hasAttendanceRecord()) {
                    showSuccessDialog(((AttendanceJsonContainer) ((ResponseHolder) response).data).results);
                    loadHistory(false);
                } else if (isSuccess) {
                    // Posted, but the server found no attendance record for the photo.
                    showDialog(getString(R.string.attendance_result_fail_title), getString(R.string.attendance_result_fail), false);
                } else if (AttendanceQueueHelper.whetherLimit(Attendance_Activity.this)) {
                    showDialog(getString(R.string.attendance_result_fail_title), getString(R.string.attendance_queue_full), false);
                } else {
                    // The queued record keeps the failure type the task reported, or OTHER when
                    // the response is something else.
                    attendance.failType = response instanceof AttendanceProcessAsyncTask.FailType ? (AttendanceProcessAsyncTask.FailType) response : AttendanceProcessAsyncTask.FailType.OTHER;
                    AttendanceQueueHelper.saveAttendanceQueue(Attendance_Activity.this, attendance, false);
                    showDialog(getString(R.string.attendance_result_fail_title), getString(R.string.attendance_saved_in_queue), false);
                }
            }
        });
    }

    /**
     * The photo scaled down to at most MAX_PHOTO_SIZE pixels, upright, as JPEG bytes.
     */
    private byte[] readPhoto(String path) {
        try {
            // rotateBitmap reads the file at path, so the file must still exist here;
            // postAttendance deletes it only after this returns. The image is compressed at
            // quality 80.
            Bitmap bitmap = BitmapHelper.rotateBitmap(path, BitmapHelper.decodeImageFileWithMaxSize(path, MAX_PHOTO_SIZE), false);
            return bitmap != null ? FileHelper.compressPhoto(bitmap, 80) : null;
        } catch (Exception e) {
            Log.d("runtime", "readPhoto fail " + e.getMessage());
            return null;
        }
    }

    private Location getLastLocation() {
        try {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // GPS is tried first and the network provider second. A missing permission raises
            // SecurityException and yields null.
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null)
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return location;
        } catch (SecurityException e) {
            return null;
        }
    }

    private void showSuccessDialog(AttendanceObj[] results) {
        StringBuilder users = new StringBuilder();
        String location = "", date = "";
        // Every result with a user id adds a line, the last non-empty location name wins, and the
        // first positive date is kept. For example, results at "A" then "B" show "B".
        for (AttendanceObj result : results) {
            if (result.userId != null && result.userId.length() > 0)
                users.append(result.userId).append(" ,").append(result.displayName).append("\n");
            if (result.locationName != null && result.locationName.length() > 0)
                location = result.locationName;
            if (date.length() == 0 && result.date != null && result.date > 0)
                date = DateComparator.toString(result.date);
        }
        showDialog(getString(R.string.attendance_result_success_title),
                String.format(getString(R.string.event_check_in_result_success_1), users) + "\n" + String.format(getString(R.string.event_check_in_result_success_2), location + " " + date), true);
    }

    private void showDialog(String title, String message, boolean positive) {
        if (!isFinishing())
            AttendanceConfirmDialog.newInstance(title, message, positive, null).show(getSupportFragmentManager(), null);
    }

    private void updateCheckState() {
        // The order is network, permission, developer mode, GPS, GPS response.
        mCheckStateTv.setText(mNetworkState + mPermissionState + mDeveloperState + mGPSState + mGPSResponseState);
    }

    private String checkLine(int nameRes, boolean isValid) {
        // Builds the check name, " : ", the OK or fail text, then a newline, so the lines stack in
        // the status text.
        return getString(nameRes) + " : " + getString(isValid ? R.string.attendance_check_ok : R.string.attendance_check_fail) + "\n";
    }

    // ==== AttandenceSelfCheckHelper.OnSelfTestListener ====
    @Override
    public void checkNetworkState(boolean isNetworkStateValid) {
        mNetworkState = checkLine(R.string.attendance_check_network, isNetworkStateValid);
        updateCheckState();
    }

    @Override
    public void checkLocationAccessPermission(boolean isPermissionGranted) {
        mPermissionState = checkLine(R.string.attendance_check_permission, isPermissionGranted);
        updateCheckState();
    }

    @Override
    public void checkDeveloperMode(boolean isDeveloperModeDisable) {
        mDeveloperState = checkLine(R.string.attendance_check_developer_mode, isDeveloperModeDisable);
        updateCheckState();
    }

    @Override
    public void checkGPSFeature(boolean isGPSEnable) {
        mGPSState = checkLine(R.string.attendance_check_gps, isGPSEnable);
        updateCheckState();
    }

    @Override
    public void checkGPSResponse(boolean isGPSResponse) {
        mGPSResponseState = checkLine(R.string.attendance_check_gps_response, isGPSResponse);
        updateCheckState();
    }

    @Override
    public void onCheckingFinish(AttendanceSelfCheckingResultEnum result) {
        mCheckResult = result;
        // Any result other than FAIL enables the button, so INSIDE_ONLY also allows attendance,
        // through the QR path; the label follows the result.
        mAttendanceBtn.setEnabled(result != AttendanceSelfCheckingResultEnum.FAIL);
        mAttendanceBtn.setText(result == AttendanceSelfCheckingResultEnum.SUCCESS ? R.string.attendance_take_photo
                : result == AttendanceSelfCheckingResultEnum.INSIDE_ONLY ? R.string.attendance_inside_only : R.string.attendance_check_failed);
    }

    // ==== RcListView.OnListProcessListener ====
    @Override
    public void onScrollToBottom() {
        loadHistory(true);
    }

    @Override
    public void onAttendanceClick(AttendanceObj data) {
    }

    @Override
    public void onAttendanceLocationClick(Double latitude, Double longitude) {
        // For example, 22.3 and 114.2 give "geo:22.3,114.2?q=22.3,114.2", with the coordinates
        // repeated as the query.
        openUri(Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude));
    }

    @Override
    public void onAttendancePhotoClick(AttendanceObj data) {
        if (data.cdnPath != null)
            openUri(Uri.parse(data.cdnPath.split("\\?")[0] + "?autorotate=true"));
    }

    @Override
    public void onItemClick(Object object) {
    }

    private void openUri(Uri uri) {
        try {
            // When no app can open the URI, nothing happens.
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    // ==== EasyPermissions ====
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into onPermissionsGranted or onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // A location grant restarts the check so the permission line reflects the grant; a camera
        // grant resumes the button flow.
        if (requestCode == PERMISSION_LOCATION_TAG_ID)
            startSelfChecking();
        else if (requestCode == PERMISSION_CAMERA_TAG_ID)
            startAttendance();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial shows the rationale of whichever permission was asked for.
        Toast.makeText(this, getString(requestCode == PERMISSION_CAMERA_TAG_ID ? R.string.attendance_camera_permission_rationale : R.string.attendance_location_permission_rationale), Toast.LENGTH_LONG).show();
    }
}
