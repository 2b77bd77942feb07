/*
 * Turns HTTP callbacks into calls on the owner a, so the listener is reached on the main thread. A
 * body goes to deliver: directly if already on the main thread, otherwise posted. A failure is
 * posted to reportStatus as a status code.
 */
package com.baidu.platform.comjni.map.cloud;

import com.baidu.mapapi.http.HttpClient;

class b extends HttpClient.ProtoResultCallback {

    final a owner;

    b(a owner) {
        this.owner = owner;
    }

    @Override
    public void onFailed(final HttpClient.HttpStateError error) {
        // NETWORK_ERROR becomes -3; every other error becomes 1. Reported on the main thread, as a
        // success is.
        owner.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == HttpClient.HttpStateError.NETWORK_ERROR) {
                    owner.reportStatus(-3);
                } else
                    owner.reportStatus(1);
            }
        });
    }

    @Override
    public void onSuccess(String response) {
        // Keeps the raw body on the owner before it is parsed.
        owner.lastResponse = response;
        if (owner.isMainThread())
            owner.deliver(response);
        else {
            owner.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    owner.deliver(response);
                }
            });
        }
    }
}
