/*
 * Stand-in for the Hyphenate chat SDK (com.hyphenate.EMCallBack), written from this project's callers;
 * not the vendor's code. The result of a login, logout or sent message.
 */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
