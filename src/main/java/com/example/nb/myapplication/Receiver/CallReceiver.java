/*
 * Logs only the "from" and "type" string extras of each broadcast it receives. A missing extra is
 * returned as null and appears as the text null in the log line.
 */
package com.example.nb.myapplication.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 来电广播接收者（DemoHelper 注册）；应用没有通话界面，只记录来电
 */
public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("CallReceiver", "incoming call from " + intent.getStringExtra("from") + ", type " + intent.getStringExtra("type"));
    }
}
