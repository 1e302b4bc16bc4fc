/*
 * Requests an OAuth token in the background with the stored user credentials and hands the reply
 * to a ProcessCallback. doInBackground builds headers through AttendanceModel.generateHeaders,
 * posts the decrypted stored username and password with a client id and a resource value to
 * Feeds.URL_OAUTH, and asks for the reply to be parsed as AzureAndSASResponseData inside a
 * ResponseHolder. onPostExecute reports success only for a response code of 200.
 */
package com.pelnorex.rcCommunicator.AsyncTask;

import android.content.Context;
import android.util.Log;

import com.pelnorex.rcCommunicator.AsyncTask.base.RcOldAsyncTask;
import com.pelnorex.rcCommunicator.AsyncTask.base.process.ProcessCallback;
import com.pelnorex.rcCommunicator.Feeds;
import com.pelnorex.rcCommunicator.Helper.UserInfoHelper;
import com.pelnorex.rcCommunicator.connect_helper.ConnectionHelper_HttpsConnection;
import com.pelnorex.rcCommunicator.connect_helper.responseHolders.ResponseHolder;
import com.pelnorex.rcCommunicator.main.MainApplication;
import com.pelnorex.rcCommunicator.models.AttendanceModel;
import com.pelnorex.rcCommunicator.rc_object.AzureAndSASResponseData;

import java.util.HashMap;

public class AzureOAuthProcessAsyncTask extends RcOldAsyncTask
{

    private Context mContext;
    private ProcessCallback<ResponseHolder> mCallback;

    public AzureOAuthProcessAsyncTask(Context context, ProcessCallback<ResponseHolder> callback) {
        super();
        mContext = context;
        mCallback = callback;
    }

    @Override
    protected Object doInBackground(Object... params) {

        try
        {

            String api = Feeds.URL_OAUTH;

            HashMap<String,String> header = AttendanceModel.generateHeaders((MainApplication)mContext.getApplicationContext(),false,false, true);

            HashMap<String,Object> postParams = new HashMap<>();
            // Any exception in this block, from reading the stored credentials through the request
            // itself, ends in the catch below and gives a null result.
            UserInfoHelper.UserInfo cUserInfo = UserInfoHelper.getDecrytedStoredUserInfo(mContext, false);
            postParams.put("username",cUserInfo.username);
            postParams.put("password",cUserInfo.password);
            postParams.put("clientid", Feeds.URL_OAUTH_SUBSCRIPTION_TOKEN);
            postParams.put("resource","https://oauth-tenant.example/TodoListService");

            final ConnectionHelper_HttpsConnection conn = new ConnectionHelper_HttpsConnection();
            ResponseHolder holder = conn.apiRequest(api, header, postParams, AzureAndSASResponseData.class);
            return holder;

        }
        catch (Exception e)
        {
            Log.d("runtime", "AzureOAuthProcessAsyncTask fail : " + e.getMessage());
            return null;
        }

    }


    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        // A null or non-ResponseHolder result becomes (false, 0, null); a holder is passed on with
        // its own code, so a 401 reply reports false with code 401.
        if(result == null || !(result instanceof ResponseHolder))
        {
            this.mCallback.onProcessFinish(false, 0, false, null);
        }
        else if(result instanceof ResponseHolder)
        {
            ResponseHolder holder = (ResponseHolder)result;
            this.mCallback.onProcessFinish(holder.responseCode == 200, holder.responseCode, false ,holder);
        }

    }


}
