/*
 * Runs a one-shot event check-in. Once the camera permission is held, it opens the QR scanner
 * activity and sends the scanned text, stamped with the current time, through AttendanceModel. The
 * outcome appears as a result dialog or a fail toast. onResume starts the flow through
 * checkCameraPermission only while processingEventCheckIn is false, so coming back from the
 * scanner does not open a second scan. @AfterPermissionGranted makes EasyPermissions re-run
 * checkCameraPermission after request 113 is granted, which is why onPermissionsGranted is empty.
 * A cancelled scan and the fail toast close the page directly; the result dialogs close it through
 * onConfirmClick.
 */
package com.pelnorex.rcCommunicator.event_check_in;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnorex.rcCommunicator.AsyncTask.base.process.ProcessCallback;
import com.pelnorex.rcCommunicator.Helper.DateComparator;
import com.pelnorex.rcCommunicator.R;
import com.pelnorex.rcCommunicator.attendance.camera.AttendanceCamera_Activity;
import com.pelnorex.rcCommunicator.connect_helper.responseHolders.ResponseHolder;
import com.pelnorex.rcCommunicator.enums.ActivityResultEnum;
import com.pelnorex.rcCommunicator.enums.AndroidPermissionEnum;
import com.pelnorex.rcCommunicator.enums.IntentExtraEnum;
import com.pelnorex.rcCommunicator.models.AttendanceModel;
import com.pelnorex.rcCommunicator.rc_object.AttendanceObj;
import com.pelnorex.rcCommunicator.rc_object.AttendanceProcessObj;
import com.pelnorex.rcCommunicator.rc_object.jsonContainer.response.AttendanceJsonContainer;
import com.pelnorex.rcCommunicator.ui.AttendanceConfirmDialog;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class EventCheckInActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks, AttendanceConfirmDialog.OnConfirmClickListener {
    private static final int PERMISSION_CAMERA_TAG_ID = 113;
    private Context mSelf = this;
    private ProgressDialog mProgressDialog;

    private AttendanceModel mModel;
    /**
     * Becomes true just before the scanner is launched and is never reset here, so any later
     * onResume skips the permission check and the scan.
     */
    private boolean processingEventCheckIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mModel = new AttendanceModel(this);

        setTitle(getResources().getString(R.string.event_check_in_page_title));

        initializeProgressBar();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!processingEventCheckIn) {
            checkCameraPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result to EasyPermissions is what triggers onPermissionsDenied and the
        // annotated retry of checkCameraPermission.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Denial of the camera request shows the location-denied text and closes the page.
        if (requestCode == PERMISSION_CAMERA_TAG_ID) {
            Toast.makeText(this, getResources().getString(R.string.location_permission_denied), Toast.LENGTH_LONG).show();
            this.finish();
        }
    }

    public void initializeProgressBar() {
        // The dialog cannot be cancelled, so it stays up while the check-in request runs;
        // onActivityResult shows it and the process callback dismisses it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("處理中...");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
    }

    @AfterPermissionGranted(PERMISSION_CAMERA_TAG_ID)
    private void checkCameraPermission() {
        try {
            // With the permission already held, the scan starts at once; otherwise the rationale
            // text is shown and the system request goes out under id 113.
            if (EasyPermissions.hasPermissions(this, AndroidPermissionEnum.CAMEAR.getPermissions())) {
                startEventCheckIn();
            } else {
                EasyPermissions.requestPermissions(
                        this, "需要使用\"相機\"權限以\n進行活動簽到", PERMISSION_CAMERA_TAG_ID, AndroidPermissionEnum.CAMEAR.getPermissions());
            }
        } catch (Exception ex) {
            // Any exception is only logged, and the page then stays open with no scan started.
            Log.d("TAG", "AuthenticateActivity doAuthentication error" + ex.getMessage());
        }
    }

    private void launchToQrScanner() {
        Intent intent = new Intent(mSelf, AttendanceCamera_Activity.class);
        // if the QR Scanner start from the attendance page (Not Contact List Page)
        // need to pass the variable "inside_attendance" to specify whether the attendance page is launch by contact list or not
        intent.putExtra("inside_attendance", true);
        // The scanner's answer comes back in onActivityResult under this same QR_SCANNER code.
        startActivityForResult(intent, ActivityResultEnum.QR_SCANNER.getCode());
    }

    private void showEventCheckInResults(ResponseHolder responseHolder) {
        // A success dialog needs a non-null AttendanceJsonContainer with at least one result.
        // Anything else, including an empty results array, shows a fail toast and closes the
        // page.
        if ((responseHolder.data != null
                && responseHolder.data instanceof AttendanceJsonContainer
                && (((AttendanceJsonContainer) responseHolder.data).results.length > 0))) {
            String msg = "";
            String listOfUser = "";
            String date = "";
            String location = "";
            String msg_success_template1 = getResources().getString(R.string.event_check_in_result_success_1);
            String msg_success_template2 = getResources().getString(R.string.event_check_in_result_success_2);
            try {
                AttendanceObj[] results = ((AttendanceJsonContainer) responseHolder.data).results;
                // listOfUser gains one "userId ,displayName" line per result with a non-empty
                // userId. date comes from the first result with a positive date, because the
                // length check blocks any later overwrite. location ends as the last non-empty
                // locationName. For results A (date 0, location "Hall"), B (date set, location "")
                // and C (date set, location "Room"), date is taken from B and location is "Room".
                for (AttendanceObj result : results) {
                    if (result.userId != null && result.userId.length() > 0) {
                        String userId = result.userId;
                        listOfUser += userId + " ," + result.displayName + "\n";
                    }
                    if (result.date != null && result.date > 0 && (date == null || (date != null && date.length() <= 0))) {
                        date = DateComparator.toString(result.date);
                    }
                    if (result.locationName != null && result.locationName.length() > 0) {
                        location = result.locationName;
                    }
                }
            } catch (Exception ex) {
                // A failure part-way through keeps what was gathered so far, and the success
                // dialog is still built from it.
                Log.d("runtime", "showAttendanceResults >listOfUser process fail " + ex.getMessage());
            }
            Log.d("runtime", "attendance record : " + "\n" + listOfUser);
            // Location and date are joined with a space; either part may be empty, leaving a stray
            // space.
            String location_dat = location + " " + date;
            // The first template is filled with the user lines, the second with the location and
            // date, joined by a newline.
            msg = String.format(msg_success_template1, listOfUser) + "\n" + String.format(msg_success_template2, location_dat);

            AttendanceConfirmDialog dialog = AttendanceConfirmDialog.newInstance(getResources().getString(R.string.event_check_in_result_success_title), msg, true, this);
            // The callback can arrive after the page has started closing, and a dialog is shown
            // only while it has not.
            if (!this.isFinishing()) {
                dialog.show(getSupportFragmentManager(), null);
            }
        } else {
            String msg = getResources().getString(R.string.attendance_result_fail);
            Toast.makeText(mSelf, msg, Toast.LENGTH_LONG).show();
            this.finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful scan result goes on; any other request code or a cancelled scanner
        // closes the page.
        if (requestCode == ActivityResultEnum.QR_SCANNER.getCode() && resultCode == RESULT_OK) {
            String qrData = data.getStringExtra(IntentExtraEnum.QR_CODE_DATA.toString());
            // A missing or empty scan result shows the fail dialog without any request being sent.
            if (qrData == null || qrData.isEmpty()) {
                showFailEventChecInDialog();
            } else {
                mProgressDialog.show();
                Log.d("runtime", "qrData : " + qrData);
                AttendanceProcessObj attendanceProcessObj = new AttendanceProcessObj();
                attendanceProcessObj.qrData = qrData;
                // The photo time is the moment the scan result is handled, in epoch milliseconds.
                attendanceProcessObj.datePhotoTaken = System.currentTimeMillis();

                mModel.eventCheckInProcess(attendanceProcessObj, new ProcessCallback() {
                    @Override
                    public void onProcessFinish(Boolean process_status, int HTTPcode, boolean eKYC, Object results) {
                        // The progress dialog is dismissed only when the page is not finishing.
                        if (!isFinishing()) {
                            mProgressDialog.dismiss();
                        }
                        // Success needs a true status and a ResponseHolder result; HTTPcode and
                        // eKYC are not used.
                        if (process_status && results != null && results instanceof ResponseHolder) {
                            showEventCheckInResults((ResponseHolder) results);
                        } else {
                            showFailEventChecInDialog();
                        }
                    }
                });
            }
        } else {
            this.finish();
        }
    }

    /** The result dialog's confirm closes the page, also after the dialog is recreated. */
    @Override
    public void onConfirmClick() {
        finish();
    }

    private void showFailEventChecInDialog() {
        // The false flag marks the dialog as a failure; confirming it still closes the page
        // through onConfirmClick.
        AttendanceConfirmDialog dialog = AttendanceConfirmDialog.newInstance(getResources().getString(R.string.event_check_in_fail1)
                , getResources().getString(R.string.event_check_in_fail2), false, this);
        if (!this.isFinishing()) {
            dialog.show(getSupportFragmentManager(), null);
        }
    }

    private void startEventCheckIn() {
        // The flag is set before the scanner opens, so the onResume that follows the scanner's
        // return does not start another scan.
        processingEventCheckIn = true;
        launchToQrScanner();
    }
}
