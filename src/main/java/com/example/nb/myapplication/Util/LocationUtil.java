/*
 * Keeps one LocationClient, created lazily in the singleton. The first startLocation call creates
 * it and registers a listener, and every call starts it. A received fix stores latitude, longitude
 * and a description in User's static setters and then stops the client. DiscoverModel later sends
 * those User values with its requests.
 */
package com.example.nb.myapplication.Util;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.example.nb.myapplication.MyApplication;
import com.hyphenate.easeui.User;

/**
 * 定位一次，把经纬度和位置描述保存到User
 */
public class LocationUtil {
    private static LocationUtil locationUtil;
    private LocationClient locationClient;

    public static synchronized LocationUtil getInstance() {
        if (locationUtil == null) {
            locationUtil = new LocationUtil();
        }
        return locationUtil;
    }

    public void startLocation() {
        // The null check registers the listener only once. Repeated calls just restart the same
        // client instead of stacking listeners that would each write to User.
        if (locationClient == null) {
            locationClient = new LocationClient(MyApplication.getContext());
            locationClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // A null location returns without calling stop, so the client keeps running
                    // and a later fix can still be stored.
                    if (location == null) {
                        return;
                    }
                    User.setLatitude(location.getLatitude());
                    User.setLongitude(location.getLongitude());
                    String describe = location.getLocationDescribe();
                    User.setLocationDescribe(describe == null || "".equals(describe) ? location.getAddrStr() : describe);
                    locationClient.stop();
                }

                @Override
                public void onConnectHotSpotMessage(String s, int i) {
                }
            });
        }
        locationClient.start();
    }
}
