/*
 * Runs a self-check before attendance and reports each part to an OnSelfTestListener.
 * startChecking checks network, location permission, developer mode and the GPS provider, and
 * reports each result. It then starts network and location monitoring, and the first location
 * response decides the overall result from those four values. finishChecking lets one result
 * through per cycle, and dismiss resets the flags and stops location monitoring so a later
 * startChecking can report again. startChecking does nothing until setListener has been called.
 */
package com.pelnorex.rcCommunicator.Helper;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import com.pelnorex.rcCommunicator.enums.AndroidPermissionEnum;
import com.pelnorex.rcCommunicator.enums.AttendanceSelfCheckingResultEnum;

import pub.devrel.easypermissions.EasyPermissions;

public class AttandenceSelfCheckHelper {

    private Context mContext;
    private NetworkStateDetector mNetworkDetector;
    private LocationDetector mLocationDetector;
    private OnSelfTestListener mListener;
    /**
     * Set on the first location response so that later responses are ignored.
     */
    private boolean isAlreadyResponseGPS = false;

    //防止出現二次回應
    private boolean isAlreadyFinishChecking = false;

    public AttandenceSelfCheckHelper(Context mContext) {
        this.mContext = mContext;
        mLocationDetector = new LocationDetector(mContext);
        mNetworkDetector = new NetworkStateDetector(mContext);
        // Network changes go straight to the listener but do not change the final result, which
        // uses the values read in startChecking.
        mNetworkDetector.setListener(new NetworkStateDetector.OnConnectionChnageListener() {
            @Override
            public void onConnectionStateChange(boolean isNetworkAvaliable) {
                mListener.checkNetworkState(isNetworkAvaliable);
            }
        });
    }

    public void setListener(OnSelfTestListener mListener) {
        this.mListener = mListener;
    }

    public void startChecking(){
        if(mListener != null){
            try{
                boolean isNetworkStateValid = NetworkConnectStateHelper.getInstance(mContext).isNetworkOnline();
                mListener.checkNetworkState(isNetworkStateValid);
                boolean isPermissionEnable = EasyPermissions.hasPermissions(mContext, AndroidPermissionEnum.ATTENDANCE.getPermissions());
                mListener.checkLocationAccessPermission(isPermissionEnable);
                // A value of 0, also the default when the setting is unset, counts as developer
                // options being disabled.
                boolean isDeveloperModeDisable = (Settings.Secure.getInt(mContext.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED , 0) == 0);
                mListener.checkDeveloperMode(isDeveloperModeDisable);
                LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                boolean isGPSFeatureOnline = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
                mListener.checkGPSFeature(isGPSFeatureOnline);

                mNetworkDetector.startMonitorNetwork();
                //開始嘗試計算
                mLocationDetector.startLocationMonitoring(new LocationDetector.onLocationServiceResponseListener() {
                    @Override
                    public void onLocationFirstResponse() {
                        //要防止出現二次回應
                       if(!isAlreadyResponseGPS){
                            isAlreadyResponseGPS = true;
                            mListener.checkGPSResponse(true);
                            // Example: network, permission and developer mode fine but GPS off
                            // gives INSIDE_ONLY. If any of the first three fails, the result is
                            // FAIL whatever the GPS state.
                            if(isNetworkStateValid && isPermissionEnable && isDeveloperModeDisable && isGPSFeatureOnline){/* 成功 */
                                finishChecking(AttendanceSelfCheckingResultEnum.SUCCESS);
                            }else if(isNetworkStateValid && isPermissionEnable && isDeveloperModeDisable){/* 只能內勤 */
                                //只能夠內勤
                                finishChecking(AttendanceSelfCheckingResultEnum.INSIDE_ONLY);
                            }else {
                                //失敗
                                finishChecking(AttendanceSelfCheckingResultEnum.FAIL);
                            }
                        }
                    }

                    @Override
                    public void onGetLocationFailResponse() {
                        //GPS 失敗, 代表要顯示失敗
                        mListener.checkGPSResponse(false);
                        finishChecking(AttendanceSelfCheckingResultEnum.FAIL);
                    }
                });
            }catch (Exception e){
                // Any exception counts as failure, and listener calls made before it stay
                // reported.
                finishChecking(AttendanceSelfCheckingResultEnum.FAIL);
            }
        }
    }

    private void finishChecking(AttendanceSelfCheckingResultEnum result){
        if(!isAlreadyFinishChecking){
            isAlreadyFinishChecking =  true;
            this.mListener.onCheckingFinish(result);
        }
    }


    /**
     * Stops only network monitoring; location monitoring keeps running until dismiss.
     */
    public void onPause() {
        mNetworkDetector.stopMonitorNetwork();
    }

    public void dismiss() {
        //防止null exception
        if(mLocationDetector != null){
            isAlreadyFinishChecking = false;
            isAlreadyResponseGPS = false;
            mLocationDetector.stopLocationMonitoring();
        }
    }


    public interface OnSelfTestListener{
        void checkNetworkState(boolean isNetworkStateValid);
        void checkLocationAccessPermission(boolean isPermissionGranted);
        void checkDeveloperMode(boolean isDeveloperModeDisable);
        void checkGPSFeature(boolean isGPSEnable);
        void checkGPSResponse(boolean isGPSResponse);
        void onCheckingFinish(AttendanceSelfCheckingResultEnum result);
    }
}
