package com.hyphenate.easeui.easeuiCallback;

/**
 * Result of UploadAndDown.uploadJson: the reply's text, or the error text.
 */
public interface UploadCallBack {
    void onLoginSucceed(String s);

    void onLoginFailed(String s);
}
