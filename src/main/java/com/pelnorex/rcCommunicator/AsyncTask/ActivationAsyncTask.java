/*
 * Sends an activation code and user name to a remote activation endpoint on a background thread
 * and broadcasts the outcome. doInBackground builds a query string, passes it through
 * Encryption.encrypt, sends it as the data parameter of a GET request and keeps the trimmed
 * response body in the _result field. onPostExecute then puts that field into a broadcast Intent
 * with the DO_ACTIVATION action. _result stays null whenever a step throws or the server does not
 * answer 200.
 */
package com.pelnorex.rcCommunicator.AsyncTask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.pelnorex.rcCommunicator.AsyncTask.base.RcOldAsyncTask;
import com.pelnorex.rcCommunicator.connect_helper.ConnectHelper_Login;
import com.pelnorex.rcCommunicator.encryption.Encryption;
import com.pelnorex.rcCommunicator.enums.IntentExtraEnum;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;

import java.net.HttpURLConnection;
import java.net.URL;

public class ActivationAsyncTask extends RcOldAsyncTask{
    private static final RccBroadcastReceiver.BroadCastType BROADCAST_TYPE = RccBroadcastReceiver.BroadCastType.DO_ACTIVATION;
    private String _activationCode;
    private String _userName;
    private URL _url;
    private String _result;
    private Context _context;

    public ActivationAsyncTask(Context context, String activationCode, String userName){
        super();
        this._activationCode = activationCode;
        this._userName = userName;
        this._context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {

        try {

            // Example: code 1234 and user u1 give code=1234&userid=u1; the toString() of the
            // encrypted value is placed into the URL without further encoding.
            String sStringToEncrypt = String.format("code=%s&userid=%s",_activationCode,_userName);
            String sEncryptedString = Encryption.encrypt(sStringToEncrypt).toString();

            String _urlString = String.format("http://activation-server.example:1800/rccRest/activate?data=%s",sEncryptedString);
            _url = new URL(_urlString);

            Log.d("runtime", "ActivationAsyncTask : " + _url);

            final HttpURLConnection httpURLConnection = (HttpURLConnection) _url.openConnection();
            try {
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.connect();

            // Only a 200 response fills _result; any other code leaves it null for the broadcast.
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
                _result = ConnectHelper_Login.receiveSingleXML(httpURLConnection).trim();
            }
            } finally {
                // Runs even when reading the response throws, so the connection is released on
                // every path after openConnection succeeds.
                httpURLConnection.disconnect();
            }
        }catch (Exception ex){

        }

        // The return value carries nothing; onPostExecute reads the _result field instead of its
        // parameter.
        return null;

    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);

        Intent intent = new Intent();
        intent.setAction(BROADCAST_TYPE.getAction());
        intent.putExtra(IntentExtraEnum.ActivationResultCode.name(), _result);
        _context.sendBroadcast(intent);

    }

    @Override
    public void execute() {
        // Uses the shared thread pool rather than AsyncTask's serial default executor, so this
        // task does not wait behind other queued tasks.
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


}
