package com.pelnorex.rcCommunicator.models;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.pelnorex.rcCommunicator.connect_helper.ConnectionHelper_HttpsConnection;
import com.pelnorex.rcCommunicator.connect_helper.responseHolders.ResponseHolder;

import java.util.HashMap;

/**
 * Video registration for the TFI upload page: registers a video ID for a user and the post or
 * ownership it belongs to. Called off the UI thread (RcMediaAsyncTask).
 */
public class MediaModel {
    private static final String URL_REGIS_VIDEO_ID = "https://api.video-upload.example/rcPostVideo/v1/videoIds";
    private Context mContext;

    public MediaModel(Context context) {
        mContext = context;
    }

    /**
     * POSTs userId, referenceId and referenceType; the reply JSON is in the holder's data, null if
     * the request could not be built.
     */
    public ResponseHolder<JsonObject> regisVideoId(String userId, String referenceId, String referenceType) {
        try {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            HashMap<String, Object> body = new HashMap<>();
            body.put("userId", userId);
            body.put("referenceId", referenceId);
            body.put("referenceType", referenceType);
            return new ConnectionHelper_HttpsConnection().apiRequest(URL_REGIS_VIDEO_ID, headers, body, JsonObject.class);
        } catch (Exception e) {
            Log.d("runtime", "regisVideoId fail : " + e.getMessage());
        }
        return null;
    }
}
