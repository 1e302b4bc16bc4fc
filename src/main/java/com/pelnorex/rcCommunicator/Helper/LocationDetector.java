/*
 * Watches the device location through one of two providers, chosen at construction by
 * MainApplication.isApplyGoogleLocation: Google's fused location client or the AMap client.
 * startLocationMonitoring stores the listener and starts the chosen provider, and each successful
 * fix calls onLocationFirstResponse. Both providers count consecutive failures in the shared
 * currentInvalidTimes. After three failures, AMap is stopped and Google support is flagged on. On
 * the Google side, updates are removed, support is flagged off, and then either the listener is
 * told or AMap is started as a fallback.
 */
package com.pelnorex.rcCommunicator.Helper;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.pelnorex.rcCommunicator.main.MainApplication;

public class LocationDetector implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, AMapHelper.MapLocationListener {
    private AMapLocationClient aMapLocationClient;
    private FusedLocationProviderClient mFusedLocationProviderClient = null;

    /**
     * Three consecutive failures trigger the fallback; for example three unavailable reports in a
     * row take the counter 1, 2, 3, then it resets to 0.
     */
    private static final int limitOfInvalidTimes = 3;
    /**
     * Shared by both providers; any success resets it to 0, so only an unbroken run of failures
     * counts.
     */
    private int currentInvalidTimes = 0;

    private Context mContext;

    private onLocationServiceResponseListener mListener;

    private GoogleApiClient mGoogleApiClient = null;

    public LocationDetector(Context ctx) {
        mContext = ctx;
        // Only the chosen client is created here; the AMap client stays null on the Google path
        // until a fallback creates it.
        if (MainApplication.isApplyGoogleLocation()) {
            setupFusedLocationProviderClient();
        } else {
            aMapLocationClient = AMapHelper.initAMap(aMapLocationClient, 3000, this);
        }
    }

    private void setupFusedLocationProviderClient() {
        try {
            // A failure is logged and leaves the client null, which makes the Google branch of
            // startLocationMonitoring request nothing.
            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(mContext.getApplicationContext());
        } catch (Exception exception) {
            Log.d("runtime", "setupFusedLocationProviderClient fail e : " + exception.getMessage());
        }

        try {

            if (mGoogleApiClient == null) {
                // Built and connected only once; its connection callbacks below are empty, so its
                // state does not gate the fused location updates.
                mGoogleApiClient = new GoogleApiClient.Builder(mContext.getApplicationContext()).addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();

                mGoogleApiClient.connect();
            }
        } catch (Exception ex) {
            Log.d("runtime", "setupAttendanceEnvironment fail e : " + ex.getMessage());
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationSuccess(AMapLocation aMapLocation) {
        // A fix resets the failure run, so failures must be consecutive to reach the limit.
        currentInvalidTimes = 0;

        if (mListener != null) mListener.onLocationFirstResponse();
    }

    @Override
    public void onLocationFail(AMapLocation aMapLocation) {

        // Pre-increment: the call that brings the counter to 3 stops AMap, resets the count and
        // reports failure to the listener.
        if (++currentInvalidTimes >= limitOfInvalidTimes) {
            AMapHelper.stopAMap(aMapLocationClient);

            currentInvalidTimes = 0;

            if (mListener != null) mListener.onGetLocationFailResponse();

            // Only flags Google support on; this instance keeps its current AMap client and does
            // not switch to Google itself.
            MainApplication.setSupportGoogle(true);
        }
    }

    private boolean checkIsLimitInValid() {
        return currentInvalidTimes >= limitOfInvalidTimes;
    }


    // track location availability; after repeated failures stop Google updates and fall back to AMap
    private LocationCallback locationUpdateCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // A null or empty result neither notifies the listener nor touches the failure count;
            // only availability reports move the counter.
            if (locationResult == null || locationResult.getLocations().isEmpty())
                return;
            if (mListener != null) mListener.onLocationFirstResponse();
        }

        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            if (locationAvailability == null) return;
            if (locationAvailability.isLocationAvailable()) {
                currentInvalidTimes = 0;
            } else currentInvalidTimes++;

            if (checkIsLimitInValid()) {
                currentInvalidTimes = 0;

                stopLocationMonitoring();

                // isApplyGoogleLocation is read again after this call: if it still selects Google,
                // the listener receives the failure; otherwise AMap is created and started with
                // this detector as its listener.
                MainApplication.setSupportGoogle(false);

                if (MainApplication.isApplyGoogleLocation()) {
                    if (mListener != null) mListener.onGetLocationFailResponse();
                } else {
                    aMapLocationClient = AMapHelper.initAMap(aMapLocationClient, 3000, LocationDetector.this);
                    AMapHelper.startAMap(aMapLocationClient);
                }
            }
        }
    };


    /**
     * Stops whichever clients exist; removing Google updates works only because the same
     * locationUpdateCallback instance was used to request them.
     */
    public void stopLocationMonitoring() {
        if (aMapLocationClient != null) {
            AMapHelper.stopAMap(aMapLocationClient);
        }
        if (mFusedLocationProviderClient != null) {
            mFusedLocationProviderClient.removeLocationUpdates(locationUpdateCallback);

            Log.d("runtime", "stop location monitoring");
        }
    }

    /**
     * The listener is stored even when nothing starts: on the Google path, a null listener or a
     * missing client means no updates are requested.
     */
    public void startLocationMonitoring(onLocationServiceResponseListener listener) {
        this.mListener = listener;

        if (MainApplication.isApplyGoogleLocation()) {
            if (mFusedLocationProviderClient != null && listener != null) {
                LocationRequest mLocationRequest = LocationRequest.create();

                // enquire location every 3 seconds
                mLocationRequest.setInterval(3000);
                mLocationRequest.setFastestInterval(3000);
                mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

                // A null looper means callbacks arrive on the calling thread's looper, so this
                // must be called from a thread that has one, such as the main thread.
                mFusedLocationProviderClient.requestLocationUpdates(mLocationRequest, locationUpdateCallback, null);
            }
        } else {
            AMapHelper.startAMap(aMapLocationClient);
        }
    }

    interface onLocationServiceResponseListener {
        void onLocationFirstResponse(); // called when a location result is received

        void onGetLocationFailResponse(); // called when location keeps failing past the retry limit
    }
}
