/*
 * Stand-in for the Hyphenate chat SDK (com.hyphenate.chat.EMChatManager), written from this project's
 * callers; not the vendor's code. Keeps every user's conversations in memory. sendMessage stores the
 * message with the sender and its recipients (the user, or the group's members) and reports success;
 * receive(message) is the server delivering a message to the logged-in user.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    /** owner -> conversation id -> conversation */
    private final Map<String, Map<String, EMConversation>> conversations = new HashMap<>();
    final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Conversations are kept in memory, so there is nothing to load. */
    public void loadAllConversations() {
    }

    /** The logged-in user's conversations by id (empty when nobody is logged in). */
    public synchronized Map<String, EMConversation> getAllConversations() {
        Map<String, EMConversation> mine = conversations.get(EMClient.getInstance().getCurrentUser());
        return mine == null ? new LinkedHashMap<String, EMConversation>() : new LinkedHashMap<>(mine);
    }

    public EMConversation getConversation(String id) {
        return getConversation(id, EMConversation.EMConversationType.Chat, false);
    }

    /** Found by id alone; the type only matters when a conversation is created. */
    public EMConversation getConversation(String id, EMConversation.EMConversationType type) {
        return getConversation(id, type, false);
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        String me = EMClient.getInstance().getCurrentUser();
        if (me == null) {
            return null;
        }
        EMConversation conversation = conversationsOf(me).get(id);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation(id, type);
            conversationsOf(me).put(id, conversation);
        }
        return conversation;
    }

    public synchronized boolean deleteConversation(String id, boolean deleteMessages) {
        Map<String, EMConversation> mine = conversations.get(EMClient.getInstance().getCurrentUser());
        return mine != null && mine.remove(id) != null;
    }

    /** Sends as the logged-in user; the message's callback hears the result at once. */
    public void sendMessage(EMMessage message) {
        EMCallBack callback = message.getCallback();
        String me = EMClient.getInstance().getCurrentUser();
        if (me == null) {
            if (callback != null) {
                callback.onError(201, "User is not logged in");
            }
            return;
        }
        message.setFrom(me);
        List<String> owners = new ArrayList<>();
        owners.add(me);
        if (message.getChatType() == EMMessage.ChatType.Chat) {
            owners.add(message.getTo());
        } else {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(message.getTo());
            if (group != null) {
                owners.addAll(group.getMembers());
            }
        }
        synchronized (this) {
            for (String owner : new LinkedHashSet<>(owners)) {
                store(owner, message);
            }
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The server delivers message to the logged-in user: it joins its conversation and reaches the listeners. */
    public void receive(EMMessage message) {
        String me = EMClient.getInstance().getCurrentUser();
        if (me == null) {
            return;
        }
        synchronized (this) {
            store(me, message);
        }
        List<EMMessage> messages = Collections.singletonList(message);
        for (EMMessageListener listener : listeners) {
            listener.onMessageReceived(messages);
        }
    }

    private void store(String owner, EMMessage message) {
        String id = message.conversationIdFor(owner);
        EMConversation conversation = conversationsOf(owner).get(id);
        if (conversation == null) {
            EMConversation.EMConversationType type = message.getChatType() == EMMessage.ChatType.Chat
                    ? EMConversation.EMConversationType.Chat
                    : message.getChatType() == EMMessage.ChatType.GroupChat
                    ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.ChatRoom;
            conversation = new EMConversation(id, type);
            conversationsOf(owner).put(id, conversation);
        }
        conversation.addMessage(message);
    }

    private Map<String, EMConversation> conversationsOf(String owner) {
        Map<String, EMConversation> map = conversations.get(owner);
        if (map == null) {
            map = new LinkedHashMap<>();
            conversations.put(owner, map);
        }
        return map;
    }
}
