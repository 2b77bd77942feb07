/*
 * Callback delivering the AddFriendRequest entries on success or an untyped object on failure.
 */
package com.example.nb.myapplication.Icallback;

import com.example.nb.myapplication.Entity.AddFriendRequest;

import java.util.List;

public interface RequestCallBack {
    void onLoginSucceed(List<AddFriendRequest> friendsRequests);
    void onLoginFailed(Object object);
}
