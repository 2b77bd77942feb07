// Stand-in for the Baidu SDK's HttpClient, written from this project's callers
// (com.baidu.platform.comjni.map.cloud.a and b): the callback and error kinds of a request, the
// auth token (system property baidu.token, null when unset) and the phone info appended to each
// request's query.
package com.baidu.mapapi.http;

import android.os.Build;

import com.baidu.platform.comjni.util.AppMD5;

public class HttpClient {

    public enum HttpStateError {
        NO_ERROR,
        NETWORK_ERROR,
        INNER_ERROR,
        REQUEST_ERROR,
        SERVER_ERROR
    }

    public static abstract class ProtoResultCallback {

        public abstract void onSuccess(String response);

        public abstract void onFailed(HttpStateError error);
    }

    public static String getAuthToken() {
        return System.getProperty("baidu.token");
    }

    /** Query parameters naming the device, each starting with '&'. */
    public static String getPhoneInfo() {
        return "&os=android&sv=" + AppMD5.encodeUrlParamsValue(String.valueOf(Build.VERSION.RELEASE))
                + "&mb=" + AppMD5.encodeUrlParamsValue(String.valueOf(Build.MODEL));
    }
}
