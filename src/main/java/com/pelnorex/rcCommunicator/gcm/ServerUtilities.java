/*
 * Keeps a GCM registration ID in private preferences, tagged with the app versionCode and a
 * timestamp, and passes it to MainApplication through updateGCMRegisterID. The static registerId
 * is shared by every instance: the first constructor loads it from preferences and either reports
 * it or starts a background pass, while the second adopts an ID from a registration intent, stores
 * it and then runs the first. The stored timestamp gates retries through isErrorNeedToBeHandled,
 * and missing Play services report null to the application.
 */
package com.pelnorex.rcCommunicator.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.pelnorex.rcCommunicator.main.MainApplication;

import java.util.Date;

public class ServerUtilities {
	static final String TAG = "gcm";
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	static final String BROWSER_KEY = "YOUR_BROWSER_KEY";
	static final String API_KEY_RELEASE = "YOUR_API_KEY_RELEASE";
	static final String API_KEY_DEBUG = "YOUR_API_KEY_DEBUG";

	static final String SERVER_URL = "http://10.0.2.2/gcm_server_php/register.php";
	private static String registerId = "";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final String EXTRA_MESSAGE = "message";
	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_REG_TIME = "registration_time";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * One hour in milliseconds, compared against millisecond differences.
	 */
	private static final long TIME_OFFSET = 60 * 60 * 1000L;
	private static final String SHARED_PREFERANCE_GCM_REGISTOR_ID = "gcm_register_id";
	private MainApplication _context;
	/**
	 * A no-argument Handler binds to the Looper of the constructing thread, so registerIdUpdated
	 * runs there once the background thread posts it.
	 */
	private Handler handler_getRegisterId = new Handler();
	private Runnable registerIdUpdated = new Runnable() {
		
		@Override
		public void run() {
			storeRegistrationId(registerId);
			sendRegistrationIdToBackend();
		}
	};

	public ServerUtilities(MainApplication context) {
		_context = context;
		
		// getRegistrationId returns either a non-blank ID or an empty string, so when isGCMReady
		// fails here registerId is empty; the else branch below then reports that empty ID when
		// the last attempt is under an hour old.
		if (checkPlayServices()) {
			registerId = getRegistrationId();
			if (!isGCMReady()) {
				if (isErrorNeedToBeHandled()) {
					storeRegistrationTime();
					registerInBackground();
				} else {
					sendRegistrationIdToBackend();
				}
			}
			else
			{
				sendRegistrationIdToBackend();
			}

		}
		else
		{
			_context.updateGCMRegisterID(null);
		}
	}
	
	//for Receiver
	public ServerUtilities(MainApplication context, String regtId) {
		_context = context;
		
		if (checkPlayServices()) {
			
			// A repeated ID is a no-op; a new one is stored with the current version and time, and
			// the nested first-form constructor reloads and reports it.
			if (regtId != null && regtId.equals(registerId)) return;
			registerId = regtId;
			storeRegistrationId(registerId);
			new ServerUtilities(context);
		}
	}

	public boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(_context);
		if (resultCode != ConnectionResult.SUCCESS) {

			// The failure time is recorded only when none is stored or the stored one is over an
			// hour old, so repeated failures do not keep pushing it forward.
			if (isErrorNeedToBeHandled()) {
				storeRegistrationTime();
			}
			Log.i(TAG, "gcm check Play Service fail" + GooglePlayServicesUtil.getErrorString(resultCode));
			return false;
		}
		return true;
	}

	public boolean isErrorNeedToBeHandled() {
		Date now = new Date();
		// Example: time stored at 10:00 and checked at 10:30 gives 1,800,000 ms, not above
		// 3,600,000, so the result is false; a stored 0 always yields true.
		return getRegistrationTime() == 0
				|| (now.getTime() - getRegistrationTime()) > TIME_OFFSET;
	}

	public String getRegistrationId() {
		final SharedPreferences prefs = getGCMPreferences();
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId == null || registrationId.trim().length() == 0) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// A registration ID stored by another app version is discarded.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		if (registeredVersion != getAppVersion()) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	public Long getRegistrationTime() {
		final SharedPreferences prefs = getGCMPreferences();
		return prefs.getLong(PROPERTY_REG_TIME, 0);
	}

	/**
	 * @Summary preferences holding the GCM registration data
	 */
	public SharedPreferences getGCMPreferences() {
		return _context.getSharedPreferences(SHARED_PREFERANCE_GCM_REGISTOR_ID, Context.MODE_PRIVATE);
	}

	/**
	 * @summary: get App Version
	 */
	public int getAppVersion() {
		try {
			PackageInfo packageInfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(),
					0);
			return packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {
			// Failing to find its own package becomes an unchecked exception that propagates out
			// of the constructors.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Stores the current registration ID and the app versionCode in the
	 * application's shared preferences and hands the ID to the application,
	 * posted back through the handler.
	 */
	public void registerInBackground() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (registerId == null && isErrorNeedToBeHandled()) {
					storeRegistrationTime();
				}
				// Storing and reporting the ID happen on the handler's thread, not on this new
				// thread.
				handler_getRegisterId.post(registerIdUpdated);

			}
		}).start();
	}

	/**
	 * Hands the registration ID to the application.
	 */
	public void sendRegistrationIdToBackend() {
		Log.d(TAG, "gcm registration id update to server");
		_context.updateGCMRegisterID(registerId);
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param regId
	 *            registration ID
	 */
	public void storeRegistrationId(String regId) {
		final SharedPreferences prefs = getGCMPreferences();
		int appVersion = getAppVersion();
		Log.i(TAG, "Saving regId on app version " + appVersion);
		// Storing an ID also restamps the registration time, which restarts the one-hour window.
		Long regTime = new Date().getTime();

		Log.i(TAG, "Saving regTime on app version " + regTime);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.putLong(PROPERTY_REG_TIME, regTime);
		// commit writes synchronously before returning.
		editor.commit();
	}

	public void storeRegistrationTime() {
		final SharedPreferences prefs = getGCMPreferences();
		Long regTime = new Date().getTime();

		Log.i(TAG, "Saving regTime on app version " + regTime);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putLong(PROPERTY_REG_TIME, regTime);
		editor.commit();
	}

	public static boolean isGCMReady() {
		// Reads the static field, so it reflects the ID set by whichever instance last changed it.
		return registerId != null && registerId.trim().length() > 0;
	}
}
