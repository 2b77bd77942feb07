package com.example.nb.myapplication.chat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import backend.BackendServer;
import backend.Store;

import com.example.nb.myapplication.Icallback.ChatGroupCallBack;
import com.example.nb.myapplication.Icallback.FriendCallBack;
import com.example.nb.myapplication.TestBackend;
import com.example.nb.myapplication.Util.DemoHelper;
import com.example.nb.myapplication.model.ManageFriend;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.domain.ChatGroup;
import com.hyphenate.easeui.domain.EaseUser;

import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/** Users, friends, messages and list rows for the chat tests. */
class ChatSupport {
    private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 1000000));

    /** A user of the server who is not the one signed in. */
    static Store.User user(String nickname) {
        Store.User u = new Store.User();
        u.id = BackendServer.STORE.nextId.incrementAndGet();
        u.username = phone();
        u.token = UUID.randomUUID().toString();
        u.nickname = nickname;
        u.icon = "icon" + u.id;
        BackendServer.STORE.users.put(u.id, u);
        return u;
    }

    static String phone() {
        return "137" + String.format("%08d", phones.incrementAndGet());
    }

    /** Signs in to the server and the chat server; the DemoHelper of an earlier test (an earlier app) is dropped. */
    static Store.User signIn() throws Exception {
        TestBackend.start();
        ReflectionHelpers.setStaticField(DemoHelper.class, "instance", null);
        DemoHelper.setmap(null);
        SaveContacts.map.clear();
        SaveContacts.groupList.clear();
        Store.User me = TestBackend.signIn(phone());
        EMClient.getInstance().login(String.valueOf(me.id), "pw", TestBackend.IGNORE);
        return me;
    }

    static void befriend(Store.User a, Store.User b) {
        BackendServer.STORE.friendsOf(a.id).add(b.id);
        BackendServer.STORE.friendsOf(b.id).add(a.id);
    }

    /** Loads the friends and the first page of groups from the server as the login does. */
    static void loadSession() throws Exception {
        final AtomicBoolean done = new AtomicBoolean();
        ManageFriend.getInstance().getAllFriend(new FriendCallBack() {
            @Override
            public void onLoginSucceed(Map<String, EaseUser> map) {
                DemoHelper.getInstance().setmap(map);
                SaveContacts.map.putAll(map);
                ManageFriend.getInstance().getChatGroupList(new ChatGroupCallBack() {
                    @Override
                    public void onLoginSucceed(List<ChatGroup> list) {
                        SaveContacts.groupList.addAll(list);
                        done.set(true);
                    }

                    @Override
                    public void onLoginFailed(Object o) {
                    }
                }, 0);
            }

            @Override
            public void onLoginFailed(Object o) {
            }
        });
        TestBackend.waitFor(done::get);
    }

    /** A message that the chat server delivers to the signed-in user. */
    static EMMessage receive(Store.User from, String to, String text, boolean group) throws InterruptedException {
        Thread.sleep(5); // a later message has a later time
        EMMessage m = EMMessage.createTxtSendMessage(text, to);
        m.setFrom(String.valueOf(from.id));
        if (group) m.setChatType(EMMessage.ChatType.GroupChat);
        m.setAttribute("userName", from.nickname);
        m.setAttribute("userPic", from.icon);
        EMClient.getInstance().chatManager().receive(m);
        return m;
    }

    /** The list's row views as laid out now. */
    static View[] rows(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        View[] views = new View[list.getChildCount()];
        for (int i = 0; i < views.length; i++) views[i] = list.getChildAt(i);
        return views;
    }
}
