package com.baidu.platform.comjni.map.cloud;

import com.baidu.mapapi.http.HttpClient;

/**
 * Handles one request: maps failures to status codes and passes a successful body to the owner.
 */
class b extends HttpClient.ProtoResultCallback {

    final a a_4;

    b(a owner) {
        this.a_4 = owner;
    }

    @Override
    public void onFailed(final HttpClient.HttpStateError error) {
        // NETWORK_ERROR becomes -3; every other error becomes 1. Reported on the main thread, as a
        // success is.
        a_4.f.post(new Runnable() {
            @Override
            public void run() {
                if (error == HttpClient.HttpStateError.NETWORK_ERROR) {
                    a_4.a(-3);
                } else
                    a_4.a(1);
            }
        });
    }

    @Override
    public void onSuccess(String response) {
        a_4.g = response;
        // Posting to the main-looper Handler makes listener callbacks always run on the main
        // thread.
        if (a_4.a())
            a_4.f(response);
        else {
            final String finalResponse = response;
            a_4.f.post(new Runnable() {
                @Override
                public void run() {
                    a_4.f(finalResponse);
                }
            });
        }
    }
}
