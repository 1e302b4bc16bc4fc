/*
 * Reports connectivity changes to a listener. startMonitorNetwork registers a receiver for the
 * connectivity broadcast. Each broadcast re-reads the active network and notifies only when the
 * connected state differs from the last one reported, and the first broadcast always notifies
 * because the stored state starts null. setListener has to be called before monitoring to receive
 * that first report, and stopMonitorNetwork unregisters the receiver.
 */
package com.pelnorex.rcCommunicator.Helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStateDetector {
    private Context mContext;
    private IntentFilter intentFilter;
    private MyReceiver receiver;
    /**
     * Last state reported to the listener; stays null until the first connectivity broadcast
     * arrives.
     */
    private Boolean currenStatus;

    public NetworkStateDetector(Context ctx){
        mContext = ctx;
    }

    public interface OnConnectionChnageListener{
        void onConnectionStateChange(boolean status);
    }

    private OnConnectionChnageListener mListener;

    public void setListener(OnConnectionChnageListener listener){
        mListener = listener;
    }

    public void startMonitorNetwork(){
        intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        receiver = new MyReceiver();
        mContext.registerReceiver(receiver, intentFilter);
    }

    /**
     * Exceptions are swallowed, so stopping before starting, or stopping twice, has no visible
     * effect.
     */
    public void stopMonitorNetwork() {
        try {
            mContext.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    private boolean checkForInternet() {

        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // A network that is still connecting counts as connected, so it already reads as
            // online.
            isConnected = activeNetwork != null
                    && activeNetwork.isConnectedOrConnecting();
        }
        return isConnected;
    }


    private class MyReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            boolean status = checkForInternet();

            if(action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                // The null check runs first so that the comparison never unboxes a null Boolean.
                if (currenStatus == null || status != currenStatus){
                    currenStatus = status;
                    if(mListener!=null){
                        mListener.onConnectionStateChange(currenStatus);
                    }
                }
            }

        }
    }
}
