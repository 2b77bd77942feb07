/*
 * Callback for a focus request, handing back the Focus list or an untyped failure object.
 */
package com.example.nb.myapplication.Icallback;

import com.example.nb.myapplication.Entity.Focus;

import java.util.List;

//获取关注请求的回调
public interface FocusCallBack {
    void onLoginSucceed(List<Focus> focus);
    void onLoginFailed(Object object);
}
