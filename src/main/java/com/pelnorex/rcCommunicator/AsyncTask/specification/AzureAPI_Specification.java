/*
 * Describes one HTTPS API call: its URL, headers, body and the class the response is converted to.
 * onAsyncProcess runs the request later and returns the converted result.
 */
package com.pelnorex.rcCommunicator.AsyncTask.specification;

import android.util.Log;

import com.pelnorex.rcCommunicator.AsyncTask.base.specification.RcSpecification;
import com.pelnorex.rcCommunicator.connect_helper.ConnectionHelper_HttpsConnection;

import java.util.HashMap;

public class AzureAPI_Specification<T> implements RcSpecification {

    String mFinalurl;
    HashMap<String, String> mHeaders;
    HashMap<String, Object> mBody;
    Class<T> mCastType;


    /**
     * The body is copied into a new map typed for Object values, and a null body makes putAll
     * throw. Headers are kept by reference, so later changes to the caller's map reach the
     * request.
     */
    public AzureAPI_Specification(String mFinalurl, HashMap<String, String> mHeaders, HashMap<String, String> mBody, Class<T> mCastType) {
        this.mFinalurl = mFinalurl;
        this.mHeaders = mHeaders;
        this.mBody = new HashMap<>();
        this.mBody.putAll(mBody);
        this.mCastType = mCastType;
    }

    @Override
    public Object onAsyncProcess() {
        try {
            ConnectionHelper_HttpsConnection mConnection = new ConnectionHelper_HttpsConnection();
            return mConnection.apiRequest(mFinalurl, mHeaders, mBody, mCastType);
        } catch (Exception e) {
            Log.d("runtime", "Connection getAttendances error :" + e.getMessage());
        }
        return null;
    }


}
