/*
 * Callback for a find-friend lookup, handing back one FindFriend result or an untyped failure
 * object.
 */
package com.example.nb.myapplication.Icallback;

import com.example.nb.myapplication.Entity.FindFriend;

//查找朋友请求的回调
public interface FindFriendCallBack {
    void onLoadSucceed(FindFriend findFriend);
    void onLoginFailed(Object object);
}
