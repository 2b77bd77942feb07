/*
 * The constructor prepares the notification service and, from API 26, the channel that every
 * notification is posted under. After that, each onNewMsg call builds one notification from the
 * message and posts it under one fixed id. Because the id is fixed, each new message replaces the
 * one shown before instead of stacking. The method is synchronized, so two messages arriving
 * together are posted one after the other.
 */
package com.hyphenate.easeui.model;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.hyphenate.chat.EMMessage;

/**
 * Shows a system notification for a new message while no chat screen is in the foreground. Tapping it
 * opens the app.
 */
public class EaseNotifier {
    private static final String CHANNEL_ID = "chat_message";
    private static final int NOTIFY_ID = 341;

    private Context appContext;
    private NotificationManager notificationManager;

    public EaseNotifier(Context context) {
        // The application context outlives any screen; the passed context is kept only when
        // getApplicationContext returns null.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; on those versions a notification posted to a missing
        // channel is not shown.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "聊天消息", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /** Title: the sender's name as the message carries it (else his id); text: the message. */
    public synchronized void onNewMsg(EMMessage message) {
        // The empty default marks a missing attribute; an empty value falls back to the sender id
        // in the same way.
        String title = message.getStringAttribute("userName", "");
        if ("".equals(title)) {
            title = message.getFrom();
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(message.getBody().getMessage())
                .setTicker(title + ": " + message.getBody().getMessage())
                .setWhen(message.getMsgTime())
                .setAutoCancel(true);
        Intent launch = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        if (launch != null) {
            // FLAG_IMMUTABLE exists only from API 23. FLAG_UPDATE_CURRENT refreshes the pending
            // intent that is reused under the same request code.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
            builder.setContentIntent(PendingIntent.getActivity(appContext, NOTIFY_ID, launch, flags));
        }
        // The same NOTIFY_ID each time replaces the previous notification, so only the latest
        // message stays visible.
        notificationManager.notify(NOTIFY_ID, builder.build());
    }
}
