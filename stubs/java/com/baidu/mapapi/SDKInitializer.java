// Stand-in for the Baidu map SDK's SDKInitializer, written from this project's callers (MyApplication).
// It only keeps the application context, which BitmapDescriptorFactory uses to decode resources.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context context;

    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
