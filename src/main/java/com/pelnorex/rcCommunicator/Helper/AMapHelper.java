/*
 * Static helpers around an AMap location client. initAMap builds and configures a client and
 * routes its results to a MapLocationListener. startAMap and stopAMap begin and halt updates, and
 * onAMapDestroy releases the client. Apart from initAMap, each helper does nothing when given a
 * null client.
 */
package com.pelnorex.rcCommunicator.Helper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.pelnorex.rcCommunicator.main.MainApplication;

public class AMapHelper {

    /**
     * Callers must keep the returned client, because reassigning the parameter does not change the
     * caller's variable. Any client passed in is stopped and destroyed first. Example: an interval
     * of 0 asks for one latest fix, while 5000 is passed to setInterval for repeated fixes.
     */
    public static AMapLocationClient initAMap(AMapLocationClient mLocationClient , int interval, MapLocationListener callback){
        if(mLocationClient != null){
            onAMapDestroy(mLocationClient);
        }
        mLocationClient = new AMapLocationClient(MainApplication.getInstance());
        //声明AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption;
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否单次定位
        //此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，注意设置合适的定位时间的间隔。
        //在定位结束后，在合适的生命周期调用onDestroy()方法
        //在单次定位情况下，定位无论成功与否，都无需调用onDestroy()方法。
        //默认不是单次定位模式，是连续定位模式
        mLocationOption.setOnceLocationLatest(interval == 0);


        if (interval == 0) {
            mLocationOption.setOnceLocation(true);
        } else {
            mLocationOption.setInterval(interval);
        }

        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        // Mock locations are allowed, so fixes from a mock provider reach the callback like any
        // other result.
        mLocationOption.setMockEnable(true);
        //设置网络访问超时时长
        mLocationOption.setHttpTimeOut(20000);
        //设置定位参数
        mLocationOption.setLocationCacheEnable(false);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.setLocationListener((AMapLocation aMapLocation)->{
            // Error code 0 means a usable fix. Any other code goes to onLocationFail with the same
            // object, so the listener can read the code.
            if(aMapLocation.getErrorCode() == 0){
                callback.onLocationSuccess(aMapLocation);
            }else {
                callback.onLocationFail(aMapLocation);
            }
        });
        return mLocationClient;
    }

    //启动定位
    public static void startAMap(AMapLocationClient mLocationClient) {
        if (null == mLocationClient) {
            return;
        }
        mLocationClient.startLocation();
    }

    //停止定位
    public static void stopAMap(AMapLocationClient mLocationClient) {
        if (null == mLocationClient) {
            return;
        }
        mLocationClient.stopLocation();
    }

    //销毁定位
    public static void onAMapDestroy(AMapLocationClient mLocationClient) {
        if (null == mLocationClient) {
            return;
        }
        /**
         * 如果AMapLocationClient是在当前Activity实例化的，
         * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
         */
        mLocationClient.stopLocation();//停止定位后，本地定位服务并不会被销毁
        mLocationClient.onDestroy();//销毁定位客户端，同时销毁本地定位服务。
    }


    /**
     * Receives the results of a client built by initAMap; one of the two methods runs for each
     * location the client reports.
     */
    public interface MapLocationListener {
        public void onLocationSuccess(AMapLocation aMapLocation);

        public void onLocationFail(AMapLocation aMapLocation);

    }
}
