/*
 * Runs one attendance-related network operation in the background and reports it through a
 * ProcessCallback. Each constructor fixes a ProcessType, and doInBackground dispatches on it to a
 * photo attendance, an event check-in, an attendance list fetch or a beacon post, each handing its
 * requests to AttendanceModel. Every operation yields null, a FailType or a ResponseHolder, and
 * onPostExecute maps that value to the callback's success flag and response code on the UI thread.
 * The callback must be set before the task finishes, since onPostExecute calls it without a null
 * check.
 */
package com.pelnorex.rcCommunicator.AsyncTask;

import android.content.Context;
import android.util.Log;

import com.pelnorex.rcCommunicator.AsyncTask.base.RcOldAsyncTask;
import com.pelnorex.rcCommunicator.AsyncTask.base.process.ProcessCallback;
import com.pelnorex.rcCommunicator.Helper.NetworkConnectStateHelper;
import com.pelnorex.rcCommunicator.connect_helper.responseHolders.ResponseHolder;
import com.pelnorex.rcCommunicator.models.AttendanceModel;
import com.pelnorex.rcCommunicator.rc_object.AttendanceProcessObj;
import com.pelnorex.rcCommunicator.rc_object.AzureAndSASResponseData;

import java.util.HashMap;

public class AttendanceProcessAsyncTask extends RcOldAsyncTask{


    public enum ProcessType
    {
        DO_ATTENDANCE,
        GET_ATTENDANCES,
        EVENT_CHECK_IN,
        POST_BEACON
    }

    /**
     * Failure reasons passed as the callback's result object; of these, this class only produces
     * NETWORK_DISCONNECT.
     */
    public enum FailType
    {
        NETWORK_DISCONNECT,
        PHOTO_MOVED,
        API_CANT_DETECT_USER,
        OTHER
    }



    /**
     * Outcome flags for the SAS, upload and post steps of doAttendanceAsync; each is written by
     * its step and checked before the next step runs.
     */
    private boolean getSasSuccess = false;
    private boolean uploadToBlobSuccess = false;
    private boolean postAttendanceRecord = false;
    private AttendanceModel mAttendanceModel;
    private AttendanceProcessObj mAttendanceProcessObj;
    private ProcessCallback mCallback;
    private ProcessType mProcessType;
    private Context mContext;
    private boolean mIsEvent;
    private boolean mGetMore;


    /**
     * Takes any ProcessType; DO_ATTENDANCE and EVENT_CHECK_IN read their photo, coordinates, date
     * and QR data from the process object given here.
     */
    public AttendanceProcessAsyncTask(Context context, AttendanceModel attendanceModel, ProcessType processType, AttendanceProcessObj attendanceProcessObj, ProcessCallback callback)
    {
        super();

        mContext = context;
        this.mAttendanceModel = attendanceModel;
        this.mProcessType = processType;
        this.mAttendanceProcessObj = attendanceProcessObj;
        this.setFeedbackListener(callback);
    }


    /**
     * Fixed to GET_ATTENDANCES; both flags go straight to AttendanceModel.getAttendances, and no
     * process object is set, so getmAttendanceProcessObj returns null for tasks built here.
     */
    public AttendanceProcessAsyncTask(Context context, AttendanceModel attendanceModel, boolean isEvent, boolean getMore, ProcessCallback callback)
    {
        super();

        mContext = context;
        this.mAttendanceModel = attendanceModel;

        this.mCallback = callback;
        mProcessType = ProcessType.GET_ATTENDANCES;

        this.mGetMore = getMore;
        this.mIsEvent = isEvent;
    }


    public AttendanceProcessObj getmAttendanceProcessObj() {
        return mAttendanceProcessObj;
    }


    /**
     * Fixed to POST_BEACON with a new AttendanceModel built from the context; the callback set
     * here has an empty body, so the beacon result reaches no listener.
     */
    public AttendanceProcessAsyncTask(Context context, String majorid, String minorid, String teamcode,HashMap<String, String> location)
    {
        super();

        mContext = context;
        this.mAttendanceModel = new AttendanceModel(context);

        this.major = majorid;
        this.minor = minorid;
        this.teamCode = teamcode;

        mProcessType = ProcessType.POST_BEACON;

        this.coordinate = location;

        mCallback = new ProcessCallback() {
            @Override
            public void onProcessFinish(Boolean success, int responseCode, boolean cancel, Object result) {

            }
        };
    }


    /**
     * Beacon arguments, set only by the POST_BEACON constructor and null for tasks built by the
     * other two.
     */
    String major;
    String minor;
    String teamCode;
    HashMap<String, String> coordinate;



    public void setFeedbackListener(ProcessCallback callback)
    {
        this.mCallback = callback;
    }


    @Override
    protected Object doInBackground(Object... params) {

        Object process_return = null;
        try
        {
            // An exception from any branch is caught below, leaving process_return null, which
            // onPostExecute reports as a plain failure.
            switch (mProcessType)
            {
                case DO_ATTENDANCE:
                    process_return = this.doAttendanceAsync(mAttendanceProcessObj);
                    break;
                case GET_ATTENDANCES:
                    process_return = this.getAttendancesAsync();
                    break;
                case EVENT_CHECK_IN:
                    process_return = this.doEventCheckInAsync(mAttendanceProcessObj);
                    break;
                case POST_BEACON:
                    process_return = this.doBeaconAsync(major,minor,teamCode,coordinate);
                    break;
            }
        }
        catch (Exception ex)
        {
            Log.d("runtime", "" );
            getSasSuccess = false;
        }
        return process_return;

    }


    private Object doEventCheckInAsync(AttendanceProcessObj attendanceProcessObj)
    {

        // Checked first so an offline device gets NETWORK_DISCONNECT instead of an attempted
        // request.
        if(!NetworkConnectStateHelper.getInstance(mContext).isNetworkOnline())
            return FailType.NETWORK_DISCONNECT;

        ResponseHolder cRespHolder = null;
        try
        {
            // Check-in sends no blob URL or coordinates, only the date and QR data, and passes
            // true as the last argument where the photo path passes null.
            cRespHolder = this.mAttendanceModel.postAttendanceRecord(null,null,null, attendanceProcessObj.datePhotoTaken, attendanceProcessObj.qrData, true);
            postAttendanceRecord = true;
        }
        catch (Exception ex)
        {
            postAttendanceRecord = false;
            Log.d("runtime", "postAttendanceRecord fail : " + ex.getMessage());
        }

        // Only an exception gives null here; a response with a non-200 code is still returned and
        // judged in onPostExecute.
        if(!postAttendanceRecord)
            return null;

        return cRespHolder;
    }



    private Object getAttendancesAsync()
    {
        // No network check or exception handling here; an exception escapes to doInBackground and
        // becomes a null result.
        ResponseHolder cRespHolder = mAttendanceModel.getAttendances(mIsEvent ,mGetMore);
        return cRespHolder;
    }


    private Object doBeaconAsync(String major,String minor,String teamcode,HashMap<String, String> location)
    {
        ResponseHolder cRespHolder = mAttendanceModel.postBeacon(major,minor,teamcode,location);
        return cRespHolder;
    }

    private Object doAttendanceAsync(AttendanceProcessObj attendanceProcessObj)
    {

        // The network is checked again before each of the three requests, so going offline midway
        // returns NETWORK_DISCONNECT instead of continuing.
        if(!NetworkConnectStateHelper.getInstance(mContext).isNetworkOnline())
            return FailType.NETWORK_DISCONNECT;


        //get sas string here -
        ResponseHolder cRespHolder = this.mAttendanceModel.getSAS();
        String blobUrl = null;
        // The SAS step counts as successful only when the holder, its data and a non-empty token
        // are all present; the cast expects getSAS to put an AzureAndSASResponseData in data.
        if(cRespHolder != null && cRespHolder.data != null && ((AzureAndSASResponseData) cRespHolder.data).sasToken != null && !((AzureAndSASResponseData) cRespHolder.data).sasToken.isEmpty())
            getSasSuccess = true;
        else
            getSasSuccess = false;


        if(!getSasSuccess) {
            Log.d("runtime", "getSAS fail ");
            return null;
        }




        if(!NetworkConnectStateHelper.getInstance(mContext).isNetworkOnline())
            return FailType.NETWORK_DISCONNECT;


        try
        {
            // The upload uses the token from the SAS step; an exception here leaves blobUrl null,
            // which the next check treats as failure.
            blobUrl = mAttendanceModel.uploadPhotoToBlob(((AzureAndSASResponseData) cRespHolder.data).sasToken, attendanceProcessObj.photoName, attendanceProcessObj.photoData, attendanceProcessObj.photoMimeType);
            Log.d("runtime", "uploadPhotoToBlob success: " + blobUrl);
        }
        catch (Exception ex)
        {
            Log.d("runtime", "uploadPhotoToBlob fail : " + ex.getMessage());
        }
        uploadToBlobSuccess = (blobUrl != null && !blobUrl.isEmpty());

        if(!uploadToBlobSuccess)
            return null;


        if(!NetworkConnectStateHelper.getInstance(mContext).isNetworkOnline())
            return FailType.NETWORK_DISCONNECT;


        cRespHolder = null;
        try
        {
            // The uploaded blob URL and the coordinates are sent with the date and QR data.
            cRespHolder = this.mAttendanceModel.postAttendanceRecord(blobUrl,attendanceProcessObj.latitude,attendanceProcessObj.longitude, attendanceProcessObj.datePhotoTaken, attendanceProcessObj.qrData, null);
            postAttendanceRecord = true;
        }
        catch (Exception ex)
        {
            postAttendanceRecord = false;
            Log.d("runtime", "postAttendanceRecord fail : " + ex.getMessage());
        }

        if(!postAttendanceRecord)
            return null;



        return cRespHolder;

    }




    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        // Null gives (false, 0, null) and a FailType gives (false, 0, that FailType); a
        // ResponseHolder succeeds only at code 200, so a 401 reply reports (false, 401). The
        // cancel argument is false in every call.
        if(result == null)
        {
            this.mCallback.onProcessFinish(false, 0, false, null);
        }
        else if(result instanceof FailType)
        {
            switch((FailType)result)
            {
                case NETWORK_DISCONNECT:
                    this.mCallback.onProcessFinish(false, 0, false, result);
                    break;
                default:
                    this.mCallback.onProcessFinish(false, 0, false, result);
                    break;
            }
        }
        else if(result instanceof ResponseHolder)
        {
            this.mCallback.onProcessFinish(((ResponseHolder)result).responseCode == 200 ? true : false, ((ResponseHolder)result).responseCode, false ,result);
        }
        // any other non-null result counts as success
        else
        {
            this.mCallback.onProcessFinish(true, 200 , false ,result);
        }

    }
}
