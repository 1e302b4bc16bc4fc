package com.pelnorex.rcCommunicator.models.base;

import android.content.Context;

import com.pelnorex.rcCommunicator.AsyncTask.AzureOAuthProcessAsyncTask;
import com.pelnorex.rcCommunicator.AsyncTask.base.process.ProcessCallback;
import com.pelnorex.rcCommunicator.connect_helper.responseHolders.ResponseHolder;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.rc_object.AzureAndSASResponseData;

/**
 * Base of the models that call the HTTPS JSON APIs: it fetches the OAuth access token that those
 * calls send as "Authorization: Bearer".
 */
public class RcModel {

    public RcModel() {
    }

    /**
     * Requests a new access token with the stored credentials and keeps it in
     * MainApplication.accessToken. The callback gets 200 and the token data on success, otherwise
     * false with the HTTP code (0 when there was no answer).
     */
    public void requestAzureAccessToken(final Context context, final ProcessCallback<AzureAndSASResponseData> callback) {
        new AzureOAuthProcessAsyncTask(context, new ProcessCallback<ResponseHolder>() {
            @Override
            public void onProcessFinish(Boolean isSuccess, int statusCode, boolean isLocal, ResponseHolder holder) {
                if (isSuccess && holder != null && holder.responseCode == 200 && holder.data instanceof AzureAndSASResponseData
                        && ((AzureAndSASResponseData) holder.data).access_token != null) {
                    AzureAndSASResponseData data = (AzureAndSASResponseData) holder.data;
                    data.token_received_time = System.currentTimeMillis();
                    ((MainApplication) context.getApplicationContext()).accessToken = data.access_token;
                    if (callback != null) callback.onProcessFinish(true, 200, false, data);
                } else if (callback != null) {
                    callback.onProcessFinish(false, holder != null ? holder.responseCode : 0, false, null);
                }
            }
        }).execute();
    }
}
