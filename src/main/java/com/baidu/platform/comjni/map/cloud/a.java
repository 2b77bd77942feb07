package com.baidu.platform.comjni.map.cloud;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.cloud.CloudListener;
import com.baidu.mapapi.cloud.CloudRgcResult;
import com.baidu.mapapi.cloud.CloudSearchResult;
import com.baidu.mapapi.cloud.DetailSearchResult;
import com.baidu.mapapi.http.AsyncHttpClient;
import com.baidu.mapapi.http.HttpClient;
import com.baidu.platform.comjni.util.AppMD5;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends cloud requests through AsyncHttpClient and hands each result to the listener on the main
 * thread. Only one request kind is kept in requestType, so a response is parsed as the kind of the
 * most recent call to a(String), b(String) or c(String).
 */
public class a implements ICloudCenter {

    private AsyncHttpClient httpClient = new AsyncHttpClient();

    private CloudListener listener;
    // 10001: cloud search, 10002: detail search, 10003: cloud reverse geocoding
    private int requestType;
    private boolean withToken = true;
    private boolean withSign = true;

    String lastResponse;
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * True on the main thread; b then calls deliver directly instead of posting to mainHandler.
     */
    final boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Reports a status with an empty result of the current kind; an unknown kind reports nothing.
     * The listener must already be set through a(CloudListener).
     */
    void reportStatus(int status) {
        switch (requestType) {
            case 10001:
                CloudSearchResult searchResult = new CloudSearchResult();
                listener.onGetSearchResult(searchResult, status);
                break;
            case 10002:
                DetailSearchResult detailSearchResult = new DetailSearchResult();
                listener.onGetDetailSearchResult(detailSearchResult, status);
                break;
            case 10003:
                CloudRgcResult rgcResult = new CloudRgcResult();
                listener.onGetCloudRgcResult(rgcResult, status);
                break;
            default:
                break;
        }
    }

    /**
     * Returns false and sends nothing when buildUrl gave null, which covers empty input and a
     * missing token.
     */
    private boolean send(String url) {
        if (url == null)
            return false;
        httpClient.get(url, new b(this));
        return true;
    }

    /**
     * Returns null for null or empty input, and when there is no auth token, which also reports
     * -4. Appends the token only when withToken is true, then phone info, then the sign.
     */
    private String buildUrl(String url) {
        String requestUrl = null;
        if (url != null && !url.equals("")) {
            String token = HttpClient.getAuthToken();
            if (token == null) {
                reportStatus(-4);
            } else {
                if (withToken) {
                    requestUrl = url + "&token=" + AppMD5.encodeUrlParamsValue(token);
                } else {
                    requestUrl = url;
                }
                requestUrl += HttpClient.getPhoneInfo();
                // The sign is computed over the encoded query built so far, so it covers the token
                // and phone info. Anything appended after it would not be signed.
                if (withSign) {
                    Uri uri = Uri.parse(requestUrl);
                    Uri.Builder builder = uri.buildUpon();
                    Uri builtUri = builder.build();
                    String content = builtUri.getEncodedQuery();
                    requestUrl += "&sign=" + AppMD5.getSignMD5String(content);
                }
            }
        }
        return requestUrl;
    }

    /**
     * A body that is not JSON is logged and the listener is never called. A parse error inside a
     * result class still delivers that result with whatever status it holds.
     */
    final void deliver(String response) {
        JSONObject result = null;
        try {
            result = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        switch (requestType) {
            case 10001:
                CloudSearchResult searchResult = new CloudSearchResult();
                try {
                    searchResult.parseFromJSON(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onGetSearchResult(searchResult, searchResult.status);
                break;
            case 10002:
                DetailSearchResult detailResult = new DetailSearchResult();
                try {
                    detailResult.parseFromJSON(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onGetDetailSearchResult(detailResult, detailResult.status);
                break;
            case 10003:
                CloudRgcResult rgcResult = new CloudRgcResult();
                try {
                    rgcResult.parseFromJSON(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onGetCloudRgcResult(rgcResult, rgcResult.status);
                break;
            default:
                break;
        }
    }

    @Override
    public void a(CloudListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean a(String url) {
        requestType = 10001;
        // Cloud search is sent without the token parameter.
        withToken = false;
        url = buildUrl(url);
        return send(url);
    }

    @Override
    public boolean b(String url) {
        requestType = 10002;
        withToken = false;
        url = buildUrl(url);
        return send(url);
    }

    @Override
    public boolean c(String url) {
        requestType = 10003;
        // Only reverse geocoding adds the token parameter.
        withToken = true;
        url = buildUrl(url);
        return send(url);
    }
}
