/*
 * Stand-in for the Hyphenate chat SDK (com.hyphenate.chat.EMClient), written from this project's callers;
 * not the vendor's code. Together with its managers it plays the chat server and its SDK in memory, in
 * this process: login records the current user, contacts, groups and conversations are kept in the
 * managers, and the managers' receive... methods deliver the server's events to the registered listeners.
 */
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

public class EMClient {
    private static final EMClient instance = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final EMContactManager contactManager = new EMContactManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMCallManager callManager = new EMCallManager();
    private Context context;
    private EMOptions options = new EMOptions();
    private volatile String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    /**
     * Starts the SDK for a newly started app: the listeners of an earlier start are dropped, and with
     * auto-login on (as the options are at this moment) the session saved by the last login is restored.
     */
    public synchronized void init(Context context, EMOptions options) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.options = options;
        chatManager.listeners.clear();
        groupManager.listeners.clear();
        contactManager.setContactListener(null);
        currentUser = options.getAutoLogin() ? session().getString("user", null) : null;
    }

    private SharedPreferences session() {
        return context.getSharedPreferences("hyphenate_session", Context.MODE_PRIVATE);
    }

    /** Logs in as username (the app's numeric user id) and keeps the session; the callback runs at once. */
    public void login(String username, String password, EMCallBack callback) {
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            callback.onError(101, "username or password is empty");
            return;
        }
        currentUser = username;
        if (context != null) {
            session().edit().putString("user", username).apply();
        }
        callback.onSuccess();
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        currentUser = null;
        if (context != null) {
            session().edit().remove("user").apply();
        }
        callback.onSuccess();
    }

    /** The logged-in user, or null. */
    public String getCurrentUser() {
        return currentUser;
    }

    EMOptions getOptions() {
        return options;
    }

    String requireUser() throws HyphenateException {
        String user = currentUser;
        if (user == null) {
            throw new HyphenateException("User is not logged in");
        }
        return user;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMCallManager callManager() {
        return callManager;
    }
}
