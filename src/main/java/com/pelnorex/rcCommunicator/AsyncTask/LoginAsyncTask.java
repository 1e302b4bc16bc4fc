/*
 * Sends a login request with the user name, password and device ID, then broadcasts the server's
 * numeric result code. The query string is encrypted by Encryption.encrypt and placed in the data
 * parameter of a GET request. The response body, read by ConnectHelper_Login.receiveSingleXML, is
 * trimmed and parsed as an integer. Any failure leaves _result at RcEnum.URL_Network_error, and
 * onPostExecute broadcasts that code under the DO_LOGIN action.
 */
package com.pelnorex.rcCommunicator.AsyncTask;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelnorex.rcCommunicator.AsyncTask.base.RcOldAsyncTask;
import com.pelnorex.rcCommunicator.RcEnum;
import com.pelnorex.rcCommunicator.connect_helper.ConnectHelper_Login;
import com.pelnorex.rcCommunicator.encryption.Encryption;
import com.pelnorex.rcCommunicator.enums.IntentExtraEnum;
import com.pelnorex.rcCommunicator.main.RccBroadcastReceiver;

import java.net.HttpURLConnection;
import java.net.URL;

public class LoginAsyncTask extends RcOldAsyncTask {

    private String _username;
    private String _password;
    private String _uuid;
    private int _result = RcEnum.URL_Network_error; // stays so when the request fails
    private Context _context;
    private static final RccBroadcastReceiver.BroadCastType BROADCAST_TYPE = RccBroadcastReceiver.BroadCastType.DO_LOGIN;

    public LoginAsyncTask(Context context, String username, String password, String uuid) {
        _username = username;
        _password = password;
        _uuid = uuid;
        _context = context;
    }

    @Override
    protected Object doInBackground(Object... params) {


        try {
            // Values are inserted as given; for example user "ann", password "pw" and device "d1"
            // give "un=ann&pw=pw&device=d1".
            String urlData = String.format("un=%s&pw=%s&device=%s", _username, _password, _uuid);
            // the password is left out of the log
            Log.d("runtime","LoginAsyncTask urlData : " + String.format("un=%s&device=%s", _username, _uuid));
            // encrypt data
            String encryptedUrlData = Encryption.encrypt(urlData);
            // prepare URL

            URL uri = new URL(String.format("http://login.example:1800/rccRest/userlogin?data=%s", encryptedUrlData));
            // The logged URL shows only the encrypted form of the query.
            Log.d("runtime", "LoginAsyncTask : " + uri);
            // make connection
            HttpURLConnection connection = (HttpURLConnection) uri.openConnection();
            try {
            connection.setRequestMethod("GET");
            // Connecting and reading each time out after 10 seconds. A timeout is caught below and
            // leaves the network-error code.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // connect to server
            connection.connect();
            // Any status other than 200 keeps the default code without reading the body.
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK )
            {
                // receive result
               _result = Integer.valueOf(ConnectHelper_Login.receiveSingleXML(connection).trim());
            }

            } finally {
                // Disconnect in finally runs whether the read succeeded or threw.
                connection.disconnect();
            }
        } catch (Exception ex) {
            // A body that does not parse as an integer also lands here, leaving _result at the
            // network-error code.
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // send broadcast to ui thread
        Intent intent = new Intent();
        intent.setAction(BROADCAST_TYPE.getAction());
        // The code is sent under the LoginResultCode enum name, whether it came from the server or
        // is the default.
        intent.putExtra(IntentExtraEnum.LoginResultCode.name(), _result);
        _context.sendBroadcast(intent);

    }

}
