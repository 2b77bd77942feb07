/*
 * Callback for a fans request, handing back the Fans list or an untyped failure object.
 */
package com.example.nb.myapplication.Icallback;

import com.example.nb.myapplication.Entity.Fans;

import java.util.List;

//获取粉丝请求的回调
public interface FansCallBack {
    void onLoginSucceed(List<Fans> fans);
    void onLoginFailed(Object object);
}
