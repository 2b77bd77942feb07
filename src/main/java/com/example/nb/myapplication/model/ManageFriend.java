package com.example.nb.myapplication.model;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.Util.Util;
import com.hyphenate.easeui.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 好友和群的网络请求
 */
public class ManageFriend {
    private static ManageFriend manageFriend;

    public ManageFriend() {
    }

    public synchronized static ManageFriend getInstance() {
        if (manageFriend == null) {
            manageFriend = new ManageFriend();
        }
        return manageFriend;
    }

    /** What a request does with the reply: its whole object when state is 0, or the error text. */
    interface Reply {
        void onData(JSONObject obj) throws JSONException;

        void onError(String error);
    }

    /**
     * POSTs the form fields to url on MyApplication's queue with the id/token headers, as LoginOrRegister
     * does; the reply reaches Reply on the main thread.
     */
    static void post(String url, final Map<String, String> params, final Reply reply) {
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject obj = new JSONObject(s);
                    if (obj.getInt("state") == 0) {
                        reply.onData(obj);
                    } else {
                        reply.onError(Util.getErrorInfo(obj.getString("message")));
                    }
                } catch (JSONException e) {
                    reply.onError(String.valueOf(e.getMessage()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                reply.onError("网络异常");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("id", "" + User.getId());
                map.put("token", User.getToken());
                return map;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        MyApplication.getQueue().add(request);
    }

    // ---- friends (account area) ----

    // ---- groups (group area) ----
}
