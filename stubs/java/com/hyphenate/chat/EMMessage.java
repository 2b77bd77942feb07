/*
 * Stand-in for the Hyphenate chat SDK (com.hyphenate.chat.EMMessage), written from this project's callers;
 * not the vendor's code. A text message with its ext attributes. A test builds an incoming message with
 * createTxtSendMessage(text, to) and setFrom(sender), and hands it to EMChatManager.receive.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {
    public enum Type { TXT }

    public enum ChatType { Chat, GroupChat, ChatRoom }

    public enum Direct { SEND, RECEIVE }

    private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

    private final String msgId = String.valueOf(ids.incrementAndGet());
    private final long msgTime = System.currentTimeMillis();
    private final Map<String, String> attributes = new HashMap<>();
    private final EMTextMessageBody body;
    private String from;
    private String to;
    private ChatType chatType = ChatType.Chat;
    private EMCallBack callback;

    private EMMessage(EMTextMessageBody body) {
        this.body = body;
    }

    /** A text message from the current user to username (a user id, or a group id once the chat type is set). */
    public static EMMessage createTxtSendMessage(String content, String username) {
        EMMessage message = new EMMessage(new EMTextMessageBody(content));
        message.from = EMClient.getInstance().getCurrentUser();
        message.to = username;
        return message;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public Type getType() {
        return Type.TXT;
    }

    public EMTextMessageBody getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    /** SEND when the logged-in user wrote it. */
    public Direct direct() {
        String me = EMClient.getInstance().getCurrentUser();
        return me != null && me.equals(from) ? Direct.SEND : Direct.RECEIVE;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key, String defaultValue) {
        String value = attributes.get(key);
        return value != null ? value : defaultValue;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    EMCallBack getCallback() {
        return callback;
    }

    /** The conversation this message belongs to, seen by owner. */
    String conversationIdFor(String owner) {
        if (chatType == ChatType.Chat && to != null && to.equals(owner)) {
            return from;
        }
        return to;
    }
}
