/*
 * Runs the app's attendance work: it starts background tasks for event check-in, posting
 * attendance, uploading the saved attendance queue and loading attendance history page by page,
 * and it also holds the blocking network calls that work needs. The attendance tasks get this
 * model as an argument, and results come back through ProcessCallback listeners. Fields kept on
 * the instance link calls together: getAttendanceProcess stores the next offset, and
 * getAttendances reads it on the next "more" request. Two busy flags drop overlapping history and
 * queue requests instead of queuing them. The network methods log failures and return null instead
 * of throwing.
 */
package com.pelnorex.rcCommunicator.models;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.pelnorex.rcCommunicator.AsyncTask.AttendanceProcessAsyncTask;
import com.pelnorex.rcCommunicator.AsyncTask.AzureOAuthProcessAsyncTask;
import com.pelnorex.rcCommunicator.AsyncTask.base.process.ProcessCallback;
import com.pelnorex.rcCommunicator.Config;
import com.pelnorex.rcCommunicator.Feeds;
import com.pelnorex.rcCommunicator.Helper.AttendanceQueueHelper;
import com.pelnorex.rcCommunicator.Helper.UserInfoHelper;
import com.pelnorex.rcCommunicator.connect_helper.ConnectionHelper_HttpsConnection;
import com.pelnorex.rcCommunicator.connect_helper.responseHolders.ResponseHolder;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.rc_object.AttendanceProcessObj;
import com.pelnorex.rcCommunicator.rc_object.AzureAndSASResponseData;
import com.pelnorex.rcCommunicator.rc_object.jsonContainer.response.AttendanceJsonContainer;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

public class AttendanceModel {
    private Context mContext;
    private MainApplication mApplication;

    //region Fields
    private int mCurrentAttendancePageIndex = 0;
    /**
     * Results of one queue upload. The list is rebuilt at the start of each attendanceQueueProcess
     * run, and each task's callback adds its item in the order the tasks complete.
     */
    private ArrayList<AttendanceProcessObj> attendanceProcesses;
    /**
     * Counts finished queue tasks. Each callback compares the count before adding one, so the last
     * callback sees size minus one. For example, with three queued items the third completion sees
     * 2 == 3 - 1 and reports.
     */
    private int mProcessQueue = 0;
    /**
     * While either flag is set, a new call of the matching method returns at once and never calls
     * its listener.
     */
    private boolean isRequestingMore = false, isAttendanceQueueUploading = false;
    //endregion

    //region Constructor
    public AttendanceModel(Context context){
        this.mContext = context;
        // The cast needs the application context to be MainApplication, or the constructor throws
        // ClassCastException.
        this.mApplication = (MainApplication)context.getApplicationContext();
    }
    //endregion

    //region Multi Thread Process
    public void authentication(ProcessCallback<ResponseHolder> feedbackListener){
        // Starts the OAuth task; its result goes straight to the caller's listener and sets
        // nothing on this model.
        new AzureOAuthProcessAsyncTask(mContext, feedbackListener).execute();
    }

    public void eventCheckInProcess(AttendanceProcessObj attendance, ProcessCallback feedbackListener){
        // Unlike attendanceProcess, this task has no timeout watchdog.
        new AttendanceProcessAsyncTask(mContext, AttendanceModel.this, AttendanceProcessAsyncTask.ProcessType.EVENT_CHECK_IN, attendance, feedbackListener).execute();
    }

    public void attendanceProcess(final AttendanceProcessObj attendance, final ProcessCallback feedbackListener){
        try {
            final AttendanceProcessAsyncTask asyncTask = new AttendanceProcessAsyncTask(mContext, AttendanceModel.this, AttendanceProcessAsyncTask.ProcessType.DO_ATTENDANCE, attendance, feedbackListener);
            // The Handler posts to the looper of the calling thread, so this method must be called
            // from a thread that has one.
            asyncTask.execute();
            // cancel the task and report a timeout if it is still running after 90 seconds
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The check only acts while the task is RUNNING, so a task that has already
                    // finished gets no second 408 report. The listener gets data null and
                    // isUnauthorized false.
                    if(asyncTask.getStatus() == AsyncTask.Status.RUNNING){
                        asyncTask.cancel(true);
                        feedbackListener.onProcessFinish(false, 408, false, null);
                    }
                }
            }, Config.ATTENDANCE_PROCESS_TIME_LIMIT);
        } catch (Exception e) {
            Log.d("runtime", "attendanceProcess process fail : " + e.getMessage());
            // Interruption or execution failures are reported as 408, like a timeout; any other
            // exception is reported with code 0.
            if((e instanceof InterruptedException) || (e instanceof ExecutionException)) { feedbackListener.onProcessFinish(false, 408, false, null); } else { feedbackListener.onProcessFinish(false, 0, false, null); }
        }
    }

    public void attendanceQueueProcess(final ProcessCallback feedbackListener){
        // A second call during an upload is ignored silently, so its listener never hears back.
        if(isAttendanceQueueUploading){ return; }
        isAttendanceQueueUploading = true;

        try {
            mProcessQueue = 0;
            final ArrayList<AttendanceProcessObj> attendanceQueues = AttendanceQueueHelper.getAttendanceQueue(mApplication);
            // A null or empty queue clears the flag and returns without calling feedbackListener.
            if(attendanceQueues == null || (attendanceQueues != null && attendanceQueues.size() <= 0)){ isAttendanceQueueUploading = false; return; }
            attendanceProcesses = new ArrayList<>();
            for(int i = 0; i < attendanceQueues.size(); i++){
                // The task is built with a null listener and gets one right after. That way the
                // callback can reach this same task through the final variable and update its
                // AttendanceProcessObj.
                final AttendanceProcessAsyncTask queueAsyncProcess = new AttendanceProcessAsyncTask(mContext, AttendanceModel.this, AttendanceProcessAsyncTask.ProcessType.DO_ATTENDANCE, attendanceQueues.get(i), null);
                queueAsyncProcess.setFeedbackListener(new ProcessCallback() {
                    @Override
                    public void onProcessFinish(Boolean isSuccess, int responseCode, boolean isUnauthorized, Object data) {
                        // Success needs both isSuccess and code 200. A 200 whose body has no
                        // attendance record is marked API_CANT_DETECT_USER. On failure, a FailType
                        // passed as data is kept; anything else becomes OTHER.
                        if(isSuccess && responseCode == 200){
                            // attendanceQueues upload success
                            // check data
                            if(data != null && data instanceof ResponseHolder){
                                ResponseHolder attendanceResponseHolder = (ResponseHolder)data;
                                if(attendanceResponseHolder.data != null && attendanceResponseHolder.data instanceof AttendanceJsonContainer && ((AttendanceJsonContainer)attendanceResponseHolder.data).hasAttendanceRecord()){
                                    // good
                                    queueAsyncProcess.getmAttendanceProcessObj().failType = null;
                                    queueAsyncProcess.getmAttendanceProcessObj().successQueueProcess = true;
                                }else{
                                    // fail attendanceQueues process
                                    // attendance upload is success but cannot detect user
                                    queueAsyncProcess.getmAttendanceProcessObj().failType = AttendanceProcessAsyncTask.FailType.API_CANT_DETECT_USER;
                                }
                            }else{
                                // fail attendanceQueues process
                                // attendance upload is success but cannot detect user
                                queueAsyncProcess.getmAttendanceProcessObj().failType = AttendanceProcessAsyncTask.FailType.API_CANT_DETECT_USER;
                            }
                        }else{
                            // attendanceQueues upload fail
                            if(data instanceof AttendanceProcessAsyncTask.FailType){
                                queueAsyncProcess.getmAttendanceProcessObj().failType = (AttendanceProcessAsyncTask.FailType)data;
                            }else {
                                queueAsyncProcess.getmAttendanceProcessObj().failType = AttendanceProcessAsyncTask.FailType.OTHER;
                            }
                        }

                        // Every outcome is added, success or not, so the list ends with one entry
                        // per queued item.
                        attendanceProcesses.add(queueAsyncProcess.getmAttendanceProcessObj());

                        // The final report is always true and 200, however the single items turned
                        // out. Callers must read each object's failType and successQueueProcess to
                        // see what failed.
                        if(mProcessQueue == (attendanceQueues.size() - 1)){
                            feedbackListener.onProcessFinish(true, 200, false, attendanceProcesses);
                            // reset state
                            mProcessQueue = 0;
                            isAttendanceQueueUploading = false;
                        }
                        mProcessQueue ++;
                    }
                });
                queueAsyncProcess.execute();
            }
        } catch (Exception e) {
            Log.d("runtime", "attendanceQueueProcess fail :" + e.getMessage());
            // An exception clears the flag so a later call can try again, but no listener is
            // called.
            isAttendanceQueueUploading = false;
        }
    }

    public void getAttendanceProcess(boolean isEvent, boolean requestMore, final ProcessCallback feedbackListener){
        if(!requestMore){
            // A fresh request resets the index to 0, so getAttendances sends no offset and loads
            // the first page.
            mCurrentAttendancePageIndex = 0;
        }

        // The flag is set before the task starts and cleared only inside its callback, so a second
        // call made during loading is dropped.
        if(!isRequestingMore) {
            isRequestingMore = true;
            new AttendanceProcessAsyncTask(mContext, AttendanceModel.this, isEvent, requestMore, new ProcessCallback() {
                @Override
                public void onProcessFinish(Boolean isSuccess, int responseCode, boolean isUnauthorized, Object data) {
                    if (data != null && data instanceof ResponseHolder) {
                        ResponseHolder<AttendanceJsonContainer> attendanceResponse = (ResponseHolder<AttendanceJsonContainer>)data;
                        // Only a parsed AttendanceJsonContainer is converted; any other holder is
                        // passed on as a failure with its original code and data.
                        if (attendanceResponse.data instanceof AttendanceJsonContainer && attendanceResponse.data != null) {
                            ArrayList attendances = new ArrayList<>();

                            // record next page index
                            mCurrentAttendancePageIndex = attendanceResponse.data.end + 1;

                            // get attendance list
                            if(attendanceResponse.data.results != null) {
                                // A null results array still produces an empty list, so listeners
                                // never get null data on this path.
                                for (int i = 0; i < attendanceResponse.data.results.length; i++) {
                                    attendances.add(attendanceResponse.data.results[i]);
                                }
                            }

                            // record can load more or not
                            attendanceResponse.canRequestMore = (attendanceResponse.data.page >= attendanceResponse.data.numPages) ? false : true;
                            ((ResponseHolder)attendanceResponse).data = attendances;
                            feedbackListener.onProcessFinish(isSuccess, responseCode, false, data);
                        } else {
                            feedbackListener.onProcessFinish(false, responseCode, isUnauthorized, data);
                        }
                    } else {
                        feedbackListener.onProcessFinish(false, responseCode, isUnauthorized, data);
                    }
                    // The busy flag is cleared on every path, after the listener has run.
                    isRequestingMore = false;
                }
            }).execute();
        }
    }
    //endregion

    //region SAS
    public ResponseHolder<AzureAndSASResponseData> getSAS(){
        try {
            // The stored username is formatted into the SAS feed URL. If no user info is stored,
            // the exception is caught and null is returned.
            final UserInfoHelper.UserInfo userCredInfo = UserInfoHelper.getDecrytedStoredUserInfo(mContext, false);
            String url = String.format(Feeds.URL_GET_SAS, userCredInfo.username);

            HashMap <String, String> headersTemp = new HashMap<>();
            // Headers are built here rather than by generateHeaders and carry no Authorization
            // header.
            headersTemp.put("Content-Type", "application/json");
            headersTemp.put("Ocp-Apim-Subscription-Key", "YOUR_SUBSCRIPTION_KEY");

            return new ConnectionHelper_HttpsConnection().apiRequest(url, headersTemp, null, AzureAndSASResponseData.class);

        } catch (Exception e) {
            Log.d("runtime", "Connection getSAS error :" + e.getMessage());
        }
        return null;
    }

    public String uploadPhotoToBlob(String sas, String blobUri, byte[] photo, String contentType){
        try {
            // The stream is unread, so available() below returns the full array length. A null
            // photo throws here and ends in the catch, which returns null.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(photo);
            if(sas != null && !sas.isEmpty() && photo != null) {
                CloudBlobContainer blobContainer = new CloudBlobContainer(new URI(sas));
                // The sas value is used as the container URI, and the blob name always ends in
                // ".jpg" whatever contentType says.
                CloudBlockBlob blockBlob = blobContainer.getBlockBlobReference(blobUri + ".jpg");
                blockBlob.getProperties().setContentType(contentType);
                blockBlob.upload(inputStream, inputStream.available());
                // Returns the uploaded blob's URI. Null means bad input or a failed upload.
                return blockBlob.getUri().toString();
            }else{ Log.d("runtime", "Connection sendBlobToAzure: url/filtePath invalid"); }

        } catch (Exception e) {
            Log.d("runtime", "Connection sendBlobToAzure error :" + e.getMessage());
        }
        return null;
    }
    //endregion

    //region Attendance
    public ResponseHolder postAttendanceRecord(String photoPath, Double latitude, Double longitude, Long photoTime, String qrCode, Boolean isEvent){
        try {
            final String requestUrl = Feeds.URL_ATTENDANCE;
            // Key header only, no bearer token.
            HashMap<String, String> headers = generateHeaders(mApplication, false, true, false);

            // get user info
            final UserInfoHelper.UserInfo userCredInfo = UserInfoHelper.getDecrytedStoredUserInfo(mContext, false);

            // create param
            HashMap<String, Object> requestParams = new HashMap<>();
            // Optional fields are left out of the body when missing or empty, not sent as empty
            // values.
            if(userCredInfo != null && userCredInfo.username != null && !userCredInfo.username.isEmpty()){ requestParams.put("userId", userCredInfo.username); }
            if(photoPath != null && !photoPath.isEmpty()){ requestParams.put("photoPath", photoPath); }
            long duration = 0;
            if(photoTime != null && photoTime > 0){
                requestParams.put("datePhotoTaken", "" + photoTime);
                // The delay from taking the photo to posting it. For example, a photo taken 10 000
                // ms ago gives 10000. It is sent only when it is positive and a QR code is
                // present.
                duration = System.currentTimeMillis() - photoTime;
            }
            boolean hasQrCode = qrCode != null && !qrCode.isEmpty()? true : false;
            if(duration > 0 && hasQrCode) { requestParams.put("duration", "" + duration); }
            requestParams.put("datePosted", "" + System.currentTimeMillis());
            // Coordinates are sent only when non-zero, so zero latitudes and longitudes are
            // never posted.
            if(latitude != null && latitude != 0){ requestParams.put("latitude", "" + latitude); }
            if(longitude != null && longitude != 0){ requestParams.put("longitude", "" + longitude); }
            if(qrCode != null && qrCode.length() > 0) { requestParams.put("qrCode", qrCode); }
            if(isEvent != null){ requestParams.put("isEvent", "" + isEvent); }
            requestParams.put("platform", "android");
            requestParams.put("packageId", mContext.getPackageName());
            // If the package lookup fails, the NameNotFoundException is caught and the method
            // returns null.
            requestParams.put("appVersion", mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
            // Tells the server which coordinate system the latitude and longitude values above
            // use.
            requestParams.put("coordinateSystem", (MainApplication.isApplyGoogleLocation() ? "google" : "gaode"));
            // The response is parsed into AttendanceJsonContainer, which callers check for an
            // attendance record.
            return new ConnectionHelper_HttpsConnection().apiRequest(requestUrl, headers, requestParams, AttendanceJsonContainer.class);

        } catch (Exception e) {
            Log.d("runtime", "Connection postAttendanceRecord error :" + e.getMessage());
        }
        return null;
    }

    /**
     * Beacon fields that are null or empty are skipped. A non-empty coordinate map is added as one
     * nested value, and the reply is parsed like an attendance post.
     */
    public ResponseHolder postBeacon(String major, String minor, String teamCode, HashMap<String, String> coordinate){
        try {
            String requestUrl = Feeds.URL_BEACON;
            HashMap<String, String> headers = generateHeaders(mApplication, false, true, false);

            // create param
            HashMap<String, Object> params = new HashMap<>();
            if(major != null && !major.isEmpty()) { params.put("major", major); }
            if(minor != null && !minor.isEmpty()){ params.put("minor", minor); }
            if(teamCode != null && !teamCode.isEmpty()) { params.put("teamCode", teamCode); }
            if(coordinate != null && !coordinate.isEmpty()){ params.put("coordinate", coordinate); }
            params.put("platform", "android");

            return new ConnectionHelper_HttpsConnection().apiRequest(requestUrl, headers, params, AttendanceJsonContainer.class);

        } catch (Exception e) {
            Log.d("runtime", "Connection postBeacon error :" + e.getMessage());
        }
        return null;
    }

    public ResponseHolder getAttendances(boolean isEvent, boolean requestMore){
        try {
            final String requestUrl = Feeds.URL_ATTENDANCE;
            String tempRequestUrl;
            String hostApi = requestUrl;
            // get user info
            final UserInfoHelper.UserInfo userCredInfo = UserInfoHelper.getDecrytedStoredUserInfo(mContext, false);
            // Builds the query by hand. With username "u" and a "more" request after a page ending
            // at 14, the URL ends "?userIds=u&offset=15&isEvent=false&limit=15".
            if(userCredInfo != null && userCredInfo.username != null && !userCredInfo.username.isEmpty()){ hostApi += "?userIds=" + userCredInfo.username; }
            tempRequestUrl = hostApi;
            // The offset is sent only on "more" requests once an earlier page has stored a
            // positive index. The page size is fixed at 15.
            if(requestMore && mCurrentAttendancePageIndex > 0) { tempRequestUrl += "&offset=" + mCurrentAttendancePageIndex; }
            tempRequestUrl += "&isEvent=" + String.valueOf(isEvent);
            tempRequestUrl += "&limit=15";

            HashMap <String, String> headersTemp = generateHeaders(mApplication, false, true, false);
            // Uses the same key-only headers as the posts; any failure returns null.
            return new ConnectionHelper_HttpsConnection().apiRequest(tempRequestUrl, headersTemp, null, AttendanceJsonContainer.class);

        } catch (Exception e) {
            Log.d("runtime", "Connection getAttendances error :" + e.getMessage());
        }
        return null;
    }
    //endregion

    //region Static
    public static HashMap<String, String> generateHeaders(MainApplication mApplication, boolean withAuthorization, boolean usingKey, boolean isSuperKey){
        HashMap <String, String> headers = new HashMap<>();

        headers.put("Content-Type", "application/json");

        if(withAuthorization) { headers.put("Authorization", "Bearer " + mApplication.accessToken); }

        if(usingKey) {
            if(isSuperKey) { headers.put("Ocp-Apim-Subscription-Key", "YOUR_SUBSCRIPTION_KEY"); }
            else{ headers.put("Ocp-Apim-Subscription-Key", "YOUR_SUBSCRIPTION_KEY"); }
        }
        return headers;
    }
    //endregion
}
