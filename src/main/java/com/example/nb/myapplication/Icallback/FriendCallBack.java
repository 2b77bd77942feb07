/*
 * Callback for a friend request, handing back friends as a map of String to EaseUser, or an
 * untyped failure object.
 */
package com.example.nb.myapplication.Icallback;

import com.hyphenate.easeui.domain.EaseUser;

import java.util.Map;

//获取好友请求的回调
public interface FriendCallBack {
    void onLoginSucceed(Map<String,EaseUser> map);
    void onLoginFailed(Object object);
}
