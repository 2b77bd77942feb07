/*
 * Turns system connectivity-change broadcasts into the app's own NETWORK_WIFI, NETWORK_NONE or
 * NETWORK_MOBILE broadcasts, sent through the application context. NetUtil.getNetWorkState
 * classifies the active network and serves two callers. The constructor uses it to store the
 * starting state in MyApplication.netWorkState, and onReceive uses it to pick the broadcast
 * without updating that field.
 */
package com.example.nb.myapplication.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.MyApplication;

public class InternetReceiver extends BroadcastReceiver{

    public InternetReceiver(){
        MyApplication.netWorkState =NetUtil.getNetWorkState();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
            int networkState;
            // 获取当前网络状态
            networkState = NetUtil.getNetWorkState();
            // getNetWorkState returns only these three codes, so every connectivity change sends
            // exactly one of the three broadcasts.
            switch (networkState) {
                case NetUtil.NETWORK_WIFI:
                    MyApplication.getContext().sendBroadcast(new Intent(Constant.NETWORK_WIFI));
                    break;
                case NetUtil.NETWORK_NONE:
                    MyApplication.getContext().sendBroadcast(new Intent(Constant.NETWORK_NONE));
                    break;
                case NetUtil.NETWORK_MOBILE:
                    MyApplication.getContext().sendBroadcast(new Intent(Constant.NETWORK_MOBILE));
                    break;
            }
        }
    }

    public static class NetUtil {

        /**
         * 定义三种网络状态
         */
        private static final int NETWORK_NONE = -1;
        private static final int NETWORK_MOBILE = 0;
        private static final int NETWORK_WIFI = 1;

        /**
         * Refreshed from MyApplication.getContext() on every getNetWorkState call.
         */
        private static MyApplication context;

        public static int getNetWorkState() {
            // The code starts as NETWORK_NONE, so three cases all report -1: no active network, a
            // network that is not yet connected, and a connected type other than Wi-Fi or mobile,
            // such as Ethernet. A connected Wi-Fi network reports 1 and connected mobile data
            // reports 0.
            int stateCode = NETWORK_NONE;

            context= MyApplication.getContext();

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.isConnected()) {
                if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    stateCode = NETWORK_WIFI;
                } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    stateCode = NETWORK_MOBILE;
                }
            }

            return stateCode;
        }
    }
}
