package com.hyphenate.easeui.controller;

import android.app.Activity;
import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseNotifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Entry point of the chat UI: starts the chat SDK, holds the providers the app installs for user profiles
 * and emoticons, the notifier for new messages, and the chat screens now in the foreground.
 */
public class EaseUI {
    private static EaseUI instance;

    private EaseUserProfileProvider userProvider;
    private EaseEmojiconInfoProvider emojiconInfoProvider;
    private EaseNotifier notifier;
    private final List<Activity> activityList = new ArrayList<>();

    private EaseUI() {
    }

    public static synchronized EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    public synchronized void init(Context context, EMOptions options) {
        EMClient.getInstance().init(context, options);
        notifier = new EaseNotifier(context);
        activityList.clear();
    }

    public void setUserProfileProvider(EaseUserProfileProvider userProvider) {
        this.userProvider = userProvider;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return userProvider;
    }

    public void setEmojiconInfoProvider(EaseEmojiconInfoProvider emojiconInfoProvider) {
        this.emojiconInfoProvider = emojiconInfoProvider;
    }

    public EaseNotifier getNotifier() {
        return notifier;
    }

    /** A chat screen came to the foreground. */
    public synchronized void pushActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(0, activity);
        }
    }

    /** A chat screen left the foreground. */
    public synchronized void popActivity(Activity activity) {
        activityList.remove(activity);
    }

    /** Whether a chat screen is in the foreground. */
    public synchronized boolean hasForegroundActivies() {
        return activityList.size() != 0;
    }

    /** Name and avatar of a chat user, by his chat id. */
    public interface EaseUserProfileProvider {
        EaseUser getUser(String username);
    }

    /** Emoticons by their codes. */
    public interface EaseEmojiconInfoProvider {
        EaseEmojicon getEmojiconInfo(String emojiconIdentityCode);

        Map<String, Object> getTextEmojiconMapping();
    }
}
