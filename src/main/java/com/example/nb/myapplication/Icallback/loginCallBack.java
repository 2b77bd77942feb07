/*
 * Login callback where success passes back username and password, and failure passes a message
 * string.
 */
package com.example.nb.myapplication.Icallback;

//登录时回调用的接口
public interface loginCallBack {
    public void onLoginSucceed(String username,String password);
    public void onLoginFailed(String exception);
}
