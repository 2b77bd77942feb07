// Stand-in for the Baidu SDK's AsyncHttpClient, written from this project's callers
// (com.baidu.platform.comjni.map.cloud.a): get() does a real HTTP GET on a worker thread and reports
// the body, or the kind of failure, to the callback on that thread.
package com.baidu.mapapi.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AsyncHttpClient {

    private static final int TIMEOUT_MS = 10000;

    public void get(final String url, final HttpClient.ProtoResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                String body;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    int code = connection.getResponseCode();
                    if (code >= 500) {
                        callback.onFailed(HttpClient.HttpStateError.SERVER_ERROR);
                        return;
                    }
                    if (code >= 400) {
                        callback.onFailed(HttpClient.HttpStateError.REQUEST_ERROR);
                        return;
                    }
                    body = read(connection.getInputStream());
                } catch (MalformedURLException | IllegalArgumentException e) {
                    callback.onFailed(HttpClient.HttpStateError.INNER_ERROR);
                    return;
                } catch (IOException e) {
                    callback.onFailed(HttpClient.HttpStateError.NETWORK_ERROR);
                    return;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                callback.onSuccess(body);
            }
        }, "AsyncHttpClient").start();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } finally {
            in.close();
        }
    }
}
