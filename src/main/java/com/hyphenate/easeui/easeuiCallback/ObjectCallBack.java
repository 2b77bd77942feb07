package com.hyphenate.easeui.easeuiCallback;

/**
 * Result of an asynchronous call whose success or failure carries any object.
 */
public interface ObjectCallBack {
    void onLoginSucceed(Object o);

    void onLoginFailed(Object o);
}
