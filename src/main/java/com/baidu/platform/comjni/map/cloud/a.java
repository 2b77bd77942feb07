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
 * thread. Only one request kind is kept in field a, so a response is parsed as the kind of the
 * most recent call to a(String), b(String) or c(String).
 */
public class a implements ICloudCenter {

    private AsyncHttpClient e = new AsyncHttpClient();

    private CloudListener b;
    // 10001: cloud search, 10002: detail search, 10003: cloud reverse geocoding
    private int a;
    private boolean c = true;
    private boolean d = true;

    String g;
    Handler f = new Handler(Looper.getMainLooper());

    /**
     * True on the main thread; b uses this to call f directly instead of posting to the Handler.
     */
    final boolean a() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Reports a status with an empty result of the current kind; an unknown kind reports nothing.
     * The listener must already be set through a(CloudListener).
     */
    void a(int status) {
        switch (a) {
            case 10001:
                CloudSearchResult searchResult = new CloudSearchResult();
                b.onGetSearchResult(searchResult, status);
                break;
            case 10002:
                DetailSearchResult detailSearchResult = new DetailSearchResult();
                b.onGetDetailSearchResult(detailSearchResult, status);
                break;
            case 10003:
                CloudRgcResult rgcResult = new CloudRgcResult();
                b.onGetCloudRgcResult(rgcResult, status);
                break;
            default:
                break;
        }
    }

    /**
     * Returns false and sends nothing when e gave null, which covers empty input and a missing
     * token.
     */
    private boolean d(String url) {
        if (url == null)
            return false;
        e.get(url, new b(this));
        return true;
    }

    /**
     * Returns null for null or empty input, and when there is no auth token, which also reports
     * -4. Appends the token only when c is true, then phone info, then the sign.
     */
    private String e(String url) {
        String requestUrl = null;
        if (url != null && !url.equals("")) {
            String token = HttpClient.getAuthToken();
            if (token == null) {
                a(-4);
            } else {
                if (c) {
                    requestUrl = url + "&token=" + AppMD5.encodeUrlParamsValue(token);
                } else {
                    requestUrl = url;
                }
                requestUrl += HttpClient.getPhoneInfo();
                // The sign is computed over the encoded query built so far, so it covers the token
                // and phone info. Anything appended after it would not be signed.
                if (d) {
                    Uri uri = Uri.parse(requestUrl);
                    Uri.Builder builder = uri.buildUpon();
                    Uri uri2 = builder.build();
                    String content = uri2.getEncodedQuery();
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
    final void f(String response) {
        JSONObject result = null;
        try {
            result = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        switch (a) {
            case 10001:
                CloudSearchResult searchResult = new CloudSearchResult();
                try {
                    searchResult.parseFromJSON(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                b.onGetSearchResult(searchResult, searchResult.status);
                break;
            case 10002:
                DetailSearchResult detailResult = new DetailSearchResult();
                try {
                    detailResult.parseFromJSON(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                b.onGetDetailSearchResult(detailResult, detailResult.status);
                break;
            case 10003:
                CloudRgcResult rgcResult = new CloudRgcResult();
                try {
                    rgcResult.parseFromJSON(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                b.onGetCloudRgcResult(rgcResult, rgcResult.status);
                break;
            default:
                break;
        }
    }

    @Override
    public void a(CloudListener listener) {
        this.b = listener;
    }

    @Override
    public boolean a(String url) {
        a = 10001;
        // Cloud search is sent without the token parameter.
        c = false;
        url = e(url);
        return d(url);
    }

    @Override
    public boolean b(String url) {
        a = 10002;
        c = false;
        url = e(url);
        return d(url);
    }

    @Override
    public boolean c(String url) {
        a = 10003;
        // Only reverse geocoding adds the token parameter.
        c = true;
        url = e(url);
        return d(url);
    }
}
