package com.example.nb.myapplication.groups;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import backend.BackendServer;
import backend.GroupApi;
import backend.Store;

import com.example.nb.myapplication.Activity.ChatGroupActivity;
import com.example.nb.myapplication.Activity.ChatGroupDetailsActivity;
import com.example.nb.myapplication.Activity.NewChattingActivity;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.TestBackend;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.User;
import com.hyphenate.chat.EMClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/** Users, groups and list rows for the group tests. */
class GroupTestSupport {
    private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 10000000));

    static String phone() {
        return "132" + String.format("%08d", phones.incrementAndGet() % 100000000);
    }

    /** A user of the server who is not the one signed in. */
    static Store.User user(String nickname) {
        Store.User u = new Store.User();
        u.id = BackendServer.STORE.nextId.incrementAndGet();
        u.username = phone();
        u.token = UUID.randomUUID().toString();
        u.nickname = nickname;
        BackendServer.STORE.users.put(u.id, u);
        return u;
    }

    /** A new user signed in to the app's server and to the chat server. */
    static Store.User signIn() throws Exception {
        TestBackend.start();
        Store.User me = TestBackend.signIn(phone());
        signInAs(me);
        return me;
    }

    /** The user's session in the app (User) and on the chat server. */
    static void signInAs(Store.User u) {
        User.setId(u.id);
        User.setToken(u.token);
        EMClient.getInstance().login(String.valueOf(u.id), "pw", TestBackend.IGNORE);
    }

    /** A group on the server (and the chat server) of the owner and members. */
    static GroupApi.Group group(String name, Store.User owner, Store.User... members) throws Exception {
        List<Integer> ids = new ArrayList<>();
        ids.add(owner.id);
        for (Store.User m : members) ids.add(m.id);
        return GroupApi.createGroup(ids, name, "介绍" + name, "1", null, null);
    }

    /**
     * Opens a group's details as the user does: my groups are loaded by the group list, the group chat
     * is opened and its details button tapped.
     */
    static ActivityController<ChatGroupDetailsActivity> openDetails(String hxGroupid) throws Exception {
        Robolectric.buildActivity(ChatGroupActivity.class).setup();
        TestBackend.waitFor(() -> SaveContacts.getInstance().getChatGroup(hxGroupid) != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewChattingActivity.class);
        intent.putExtra("chatType", 2);
        intent.putExtra("userId", hxGroupid);
        NewChattingActivity chat = Robolectric.buildActivity(NewChattingActivity.class, intent).setup().get();
        chat.findViewById(R.id.chat_details).performClick();
        Intent details = shadowOf(chat).getNextStartedActivity();
        return Robolectric.buildActivity(ChatGroupDetailsActivity.class, details).setup();
    }

    /** The list's row views as laid out now. */
    static List<View> rows(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        View[] views = new View[list.getChildCount()];
        for (int i = 0; i < views.length; i++) views[i] = list.getChildAt(i);
        return Arrays.asList(views);
    }
}
