/*
 * Answers whether one of two fixed network types is connected, through a lazily created shared
 * instance that keeps the context from the first getInstance call.
 */
package com.pelnorex.rcCommunicator.Helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnectStateHelper {
	
	private Context mContext = null;
	private static NetworkConnectStateHelper networkConnectStateHelper = null;
	
	private NetworkConnectStateHelper(){}
	
	public void setContext(Context context) {
		mContext = context;
	}
	
	public static NetworkConnectStateHelper getInstance(Context context) {
		if (networkConnectStateHelper == null) {
			networkConnectStateHelper = new NetworkConnectStateHelper();
			networkConnectStateHelper.setContext(context);
		}
		return networkConnectStateHelper;
	}
	
	public boolean isNetworkOnline() {
		boolean status = false;
		
		try{
			ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Network type 0 is checked first, and type 1 only when the first is not connected; no
			// other network type is consulted.
			NetworkInfo netInfo = cm.getNetworkInfo(0);
			
			if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
				status = true;
			} else {
				netInfo = cm.getNetworkInfo(1);
				if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
					status = true;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return status;
	}
}
