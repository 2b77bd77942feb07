/*
 * Callback for a chat group load: success delivers the ChatGroup list, and failure delivers an
 * untyped object.
 */
package com.example.nb.myapplication.Icallback;

import com.hyphenate.easeui.domain.ChatGroup;

import java.util.List;

public interface ChatGroupCallBack {
    void onLoginSucceed(List<ChatGroup> chatGroups);
    void onLoginFailed(Object object);
}
