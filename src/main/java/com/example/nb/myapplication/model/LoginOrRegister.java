/*
 * Wraps the server's account calls as Volley string requests on one shared queue: registration,
 * verification codes, login by password or by id and token, logout, phone change and password
 * reset. Each method builds a StringRequest that carries its inputs as form params or headers,
 * then reads the integer "state" field of the JSON reply. A state of 0 is success, and a failure
 * passes "message" through Util.getErrorInfo. Results go back through callbacks, except in
 * register, which sends broadcasts. A successful login fills the static User fields, and logout
 * and the phone-change calls later send that id and token as headers, so they need a prior login.
 */
package com.example.nb.myapplication.model;

import android.content.Intent;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Icallback.loginCallBack;
import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.Util.PreferencesManager;
import com.example.nb.myapplication.Util.Util;
import com.hyphenate.easeui.User;
import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginOrRegister {
    /**
     * Lazily created single instance; getInstance is synchronized so two threads asking at the
     * same time still share one object.
     */
    private static LoginOrRegister loginOrRegister;

    /**
     * Taken from MyApplication when the instance is built; every request below is added to this
     * same queue.
     */
    private RequestQueue queue = MyApplication.getQueue();

    public synchronized static LoginOrRegister getInstance() {
        if (loginOrRegister == null) {
            loginOrRegister = new LoginOrRegister();
        }
        return loginOrRegister;
    }

    /**
     * Reports its outcome only by broadcast: ON_REGISTER_SUCCEED, or ON_REGISTER_FAILED with an
     * "error" extra. A receiver must already be registered when the reply arrives, or the result
     * is lost. The user fields are read now, so later changes to the User object are not sent.
     */
    public void register(User user, final String code) {
        final String userName = user.getUserName();
        final String passWord = user.getPassWork();
        final String sex = user.getSex();
        String url = Constant.SS_REGSIT_URL;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                try {
                    JSONObject obj = new JSONObject(json);
                    int state = obj.getInt("state");
                    String message = obj.getString("message");
                    // "message" is read before state is checked, so a reply that lacks it goes to
                    // the catch and is reported as a failure even when state is 0. A state other
                    // than 0 or 1 sends no broadcast at all.
                    if (state == 0) {
                        MyApplication.getContext().sendBroadcast(new Intent(Constant.ON_REGISTER_SUCCEED));
                    }
                    if (state == 1) {
                        String error = Util.getErrorInfo(message);
                        MyApplication.getContext().sendBroadcast(new Intent(Constant.ON_REGISTER_FAILED).putExtra("error", error
                        ));
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON, or lacks "state" or "message", is reported
                    // as a failed registration carrying the parser's message.
                    MyApplication.getContext().sendBroadcast(new Intent(Constant.ON_REGISTER_FAILED).putExtra("error", e.getMessage().toString()
                    ));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // String.valueOf turns a null Volley message into the text "null", so the extra is
                // never null.
                MyApplication.getContext().sendBroadcast(new Intent(Constant.ON_REGISTER_FAILED).putExtra("error", String.valueOf(volleyError.getMessage())
                ));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // String.valueOf sends a null field as the text "null", not as an empty value.
                map.put("username", String.valueOf(userName));
                map.put("password", String.valueOf(passWord));
                map.put("code", String.valueOf(code));
                map.put("sex", String.valueOf(sex));
                return map;
            }
        };
        queue.add(request);
    }

    /**
     * Password login. The typed credentials go as POST params. On state 0 it copies the "data"
     * object into the static User fields, tells the callback, stores the session in preferences
     * and starts OSS. State 1 gives onLoginFailed with the mapped message, and any other state
     * calls nothing.
     */
    public void loginUser(final String userName, final String passWord, final loginCallBack callBack) {
        String url = Constant.SS_LOGIN_URL;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject obj = new JSONObject(s);
                    int state = obj.getInt("state");
                    // Read before the state check, so a missing "message" makes even a successful
                    // reply go to the catch and onLoginFailed.
                    final String mess = obj.getString("message");
                    if (state == 0) {
                        JSONObject o = obj.getJSONObject("data");
                        int id = o.getInt("id");
                        // User holds the session in static setters, so every later call that reads
                        // User.getId or User.getToken sees this login.
                        User.setId(id);
                        User.setUserName(o.getString("username"));
                        User.setPassWork(o.getString("password"));
                        User.setToken(o.getString("token"));
                        String city = o.getString("city");
                        // A blank city is stored as a fixed placeholder text, as is sex below. A
                        // blank icon, nickname or signature stays an empty string.
                        if (("".equals(city)) || city == null) {
                            city = "未填写";
                        }
                        User.setCity(city);
                        String path = o.getString("icon");
                        if (("".equals(path)) || path == null) {
                            path = "";
                        }
                        User.setIcon(path);
                        String nickname = o.getString("nickname");
                        if (("".equals(nickname)) || nickname == null) {
                            nickname = "";
                        }
                        User.setNickname(nickname);
                        String sex = o.getString("sex");
                        if (("".equals(sex)) || sex == null) {
                            sex = "未填写";
                        }
                        User.setSex(sex);
                        String signature = o.getString("signature");
                        if (("".equals(signature)) || signature == null) {
                            signature = "";
                        }
                        User.setSignature(signature);
                        // The callback runs before the preferences are written. A listener that
                        // reads them at once will still see the previous session's values.
                        callBack.onLoginSucceed("", "");
                        // Stores the userName and passWord the caller typed, not the server's
                        // "username", together with the server's token, icon and id, all in the
                        // "userInfo" group.
                        PreferencesManager.getInstance().saveInfo("userInfo", "userName", userName);
                        PreferencesManager.getInstance().saveInfo("userInfo", "passWord", passWord);
                        PreferencesManager.getInstance().saveInfo("userInfo", "token", o.getString("token"));
                        PreferencesManager.getInstance().saveInfo("userInfo", "icon", path);
                        PreferencesManager.getInstance().saveInfo("userInfo", "id", String.valueOf(o.getInt("id")));
                        try {
                            // Success has already been reported, so an exception from OSS setup is
                            // only printed. It never turns into a login failure.
                            MyApplication.isloop = true;
                            MyApplication.initializeOSS();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (state == 1) {
                        String error = Util.getErrorInfo(mess);
                        callBack.onLoginFailed(error);
                    }
                } catch (JSONException e) {
                    callBack.onLoginFailed(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Classes are compared exactly, so each Volley error subclass, such as
                // NoConnectionError, takes its own branch and not its parent's. ParseError and a
                // plain VolleyError are only logged, and the callback is never told, so a caller
                // waiting on it gets no answer.
                Class aClass = volleyError.getClass();
                if (aClass == AuthFailureError.class) {
                    callBack.onLoginFailed("未授权，请重新登录");
                } else if (aClass == NetworkError.class) {
                    callBack.onLoginFailed("网络连接错误，请重新登录");
                } else if (aClass == NoConnectionError.class) {
                    callBack.onLoginFailed("NoConnectionError");
                } else if (aClass == ServerError.class) {
                    callBack.onLoginFailed("服务器未知错误，请重新登录");
                } else if (aClass == TimeoutError.class) {
                    callBack.onLoginFailed("连接超时，请重新登录");
                } else if (aClass == ParseError.class) {
                    Log.d("LoginError:", "ParseError");
                } else if (aClass == VolleyError.class) {
                    Log.d("LoginError:", "General error");
                } else {
                    // Any error class not listed above gets one generic failure text.
                    callBack.onLoginFailed("登录失败");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("username", String.valueOf(userName));
                map.put("password", String.valueOf(passWord));
                return map;
            }
        };
        queue.add(request);

    }


    /**
     * Ends the session on the server using the id and token kept in User, sent as headers. It does
     * not clear User or the saved preferences. State 0 calls onLoginSucceed with two empty
     * strings, and any other state calls onLoginFailed.
     */
    public void logout(final loginCallBack callBack) {

        String url = Constant.SS_LOGOUT_URL;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject obj = new JSONObject(s);
                    // As in loginUser, a reply without "message" ends in the catch even when state
                    // is 0.
                    String message = obj.getString("message");
                    int state = obj.getInt("state");
                    if (state == 0) {
                        callBack.onLoginSucceed("", "");
                    } else {
                        String error = Util.getErrorInfo(message);
                        callBack.onLoginFailed(error);
                    }

                } catch (JSONException e) {
                    callBack.onLoginFailed(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callBack.onLoginFailed(String.valueOf(volleyError.getMessage()));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Concatenating with "" turns the int id into header text. With no prior login
                // this sends whatever default User.getId holds.
                map.put("id", "" + User.getId());
                map.put("token", User.getToken());
                return map;
            }
        };
        queue.add(request);
    }

    /**
     * Asks the server to send a registration code for username; register then needs that code.
     * "message" is read only on failure, so a success reply may omit it.
     */
    public void registerCode(final String username, final ObjectCallBack callBack) {
        String url = Constant.SS_REGSIT_CODE;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject obj = new JSONObject(s);
                    int state = obj.getInt("state");
                    if (state == 0) {
                        callBack.onLoginSucceed("");
                    } else {
                        String message = obj.getString("message");
                        String error = Util.getErrorInfo(message);
                        callBack.onLoginFailed(error);
                    }
                } catch (JSONException e) {
                    callBack.onLoginFailed(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callBack.onLoginFailed(String.valueOf(volleyError.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // username is put in unconverted, unlike register, which wraps each value in
                // String.valueOf.
                map.put("username", username);
                return map;
            }
        };
        queue.add(request);
    }

    /**
     * Same flow as registerCode, for the password-reset code that forgetPassword needs. Here
     * "message" is read before state, so it must be present even on success.
     */
    public void forgetpasswoedCode(final String username, final ObjectCallBack callBack) {
        String url = Constant.FORGET_PASSWORD_CODE;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject obj = new JSONObject(s);
                    String message = obj.getString("message");
                    int state = obj.getInt("state");
                    if (state == 0) {
                        callBack.onLoginSucceed("");
                    } else {
                        String error = Util.getErrorInfo(message);
                        callBack.onLoginFailed(error);
                    }

                } catch (JSONException e) {
                    callBack.onLoginFailed(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Passes volleyError.toString(), which includes the exception class name, not just
                // the message as most other methods do.
                callBack.onLoginFailed(volleyError.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("username", username);
                return map;
            }
        };
        queue.add(request);
    }

    /**
     * 获取更换手机验证码
     */
    public void modificationPhoneCode(final String phone, final ObjectCallBack callBack) {
        // Needs a logged-in User because id and token go as headers. The new number is sent under
        // the param key "newUsername", and the code it triggers is what modificationPhone then
        // sends.
        String url = Constant.MODIFICATION_PAONE_CODE;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject obj = new JSONObject(s);
                    String message = obj.getString("message");
                    int state = obj.getInt("state");
                    if (state == 0) {
                        callBack.onLoginSucceed("");
                    } else {
                        String error = Util.getErrorInfo(message);
                        callBack.onLoginFailed(error);
                    }

                } catch (JSONException e) {
                    callBack.onLoginFailed(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callBack.onLoginFailed(volleyError.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("id", "" + User.getId());
                // Concatenating with "" sends a null token as the text "null".
                map.put("token", "" + User.getToken());
                return map;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("newUsername", phone);
                return map;
            }
        };
        queue.add(request);
    }

    /**
     * 更换手机号
     */
    public void modificationPhone(final String code, final String phone, final loginCallBack callBack) {
        // Sends the new number and the code from modificationPhoneCode, with the session headers.
        // On success it only tells the callback; User's stored username is not updated here.
        String url = Constant.MODIFICATION_PAONE;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject obj = new JSONObject(s);
                    int state = obj.getInt("state");
                    if (state == 0) {
                        callBack.onLoginSucceed("", "");
                    } else {
                        String message = obj.getString("message");
                        String error = Util.getErrorInfo(message);
                        callBack.onLoginFailed(error);
                    }

                } catch (JSONException e) {
                    // Only JSON parsing or a missing "state" or "message" field lands here, and
                    // getMessage on those exceptions carries the parser's text.
                    callBack.onLoginFailed(e.getMessage().toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callBack.onLoginFailed(String.valueOf(volleyError.getMessage()));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("id", "" + User.getId());
                map.put("token", "" + User.getToken());
                return map;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("newUsername", phone);
                map.put("code", code);
                return map;
            }
        };
        queue.add(request);
    }


    /**
     * 忘记密码(重新设置密码)
     */
    public void forgetPassword(final User user, final String code, final ObjectCallBack callBack) {
        // Read once at call time; the values are captured for getParams, which Volley calls later
        // when it sends the request.
        final String userName = user.getUserName();
        final String passWord = user.getPassWork();
        String url = Constant.FORGET_PASSWORD;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                try {
                    JSONObject obj = new JSONObject(json);
                    int state = obj.getInt("state");
                    String message = obj.getString("message");
                    if (state == 0) {
                        callBack.onLoginSucceed("");
                    } else {
                        String error = Util.getErrorInfo(message);
                        callBack.onLoginFailed(error);
                    }
                } catch (JSONException e) {
                    callBack.onLoginFailed(e.getMessage().toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                callBack.onLoginFailed(String.valueOf(volleyError.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("username", String.valueOf(userName));
                map.put("password", String.valueOf(passWord));
                map.put("code", String.valueOf(code));
                return map;
            }
        };
        queue.add(request);
    }


    /**
     * 采用 id token 登陆
     */
    public void loginUserforToken(final String id, final String password, final String token, final loginCallBack callBack) {
        // Session login by GET to the same login URL, with id and token sent as headers. The
        // password argument is never sent; it is only handed back to onLoginSucceed along with the
        // server's id. Unlike loginUser, this method does not set User's password or write
        // preferences.
        String url = Constant.SS_LOGIN_URL;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject obj = new JSONObject(s);
                    int state = obj.getInt("state");
                    final String mess = obj.getString("message");
                    if (state == 0) {
                        JSONObject o = obj.getJSONObject("data");
                        int id = o.getInt("id");
                        User.setId(id);
                        User.setUserName(o.getString("username"));
                        User.setToken(o.getString("token"));
                        String city = o.getString("city");
                        if (("".equals(city)) || city == null) {
                            city = "未填写";
                        }
                        User.setCity(city);
                        String path = o.getString("icon");
                        if (("".equals(path)) || path == null) {
                            path = "";
                        }
                        User.setIcon(path);
                        String nickname = o.getString("nickname");
                        if (("".equals(nickname)) || nickname == null) {
                            nickname = "";
                        }
                        User.setNickname(nickname);
                        String sex = o.getString("sex");
                        if (("".equals(sex)) || sex == null) {
                            sex = "未填写";
                        }
                        User.setSex(sex);
                        String signature = o.getString("signature");
                        if (("".equals(signature)) || signature == null) {
                            signature = "";
                        }
                        User.setSignature(signature);
                        // Passes the server's id and the caller's password, where loginUser passes
                        // empty strings, so listeners shared by both must handle either form.
                        callBack.onLoginSucceed(String.valueOf(User.getId()), String.valueOf(password));
                        try {
                            MyApplication.isloop = true;
                            MyApplication.initializeOSS();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // As in loginUser, a state other than 0 or 1 leaves the callback uncalled.
                    if (state == 1) {
                        String error = Util.getErrorInfo(mess);
                        callBack.onLoginFailed(error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onLoginFailed(e.getMessage().toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Same exact-class dispatch as loginUser, but the texts differ: NoConnectionError
                // gets the network-error message, and ServerError reports the literal text
                // "NoConnectionError".
                Class aClass = volleyError.getClass();
                if (aClass == AuthFailureError.class) {
                    callBack.onLoginFailed("未授权，请重新登录");
                } else if (aClass == NetworkError.class) {
                    callBack.onLoginFailed("网络连接错误，请重新登录");
                } else if (aClass == NoConnectionError.class) {
                    callBack.onLoginFailed("网络连接错误，请重新登录");
                } else if (aClass == ServerError.class) {
                    callBack.onLoginFailed("NoConnectionError");
                } else if (aClass == TimeoutError.class) {
                    callBack.onLoginFailed("连接超时，请重新登录");
                } else if (aClass == ParseError.class) {
                    Log.d("LoginError:", "ParseError");
                } else if (aClass == VolleyError.class) {
                    Log.d("LoginError:", "General error");
                } else {
                    callBack.onLoginFailed("登录失败");
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // These are the method's parameters, not the id parsed in the listener.
                // String.valueOf sends a null argument as "null".
                map.put("id", String.valueOf(id));
                map.put("token", String.valueOf(token));
                return map;
            }
        };
        queue.add(request);
    }
}
