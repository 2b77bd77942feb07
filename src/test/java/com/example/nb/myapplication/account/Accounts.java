package com.example.nb.myapplication.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import backend.BackendServer;
import backend.Store;

import com.example.nb.myapplication.Icallback.FriendCallBack;
import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.TestBackend;
import com.example.nb.myapplication.Util.DemoHelper;
import com.example.nb.myapplication.Util.PreferencesManager;
import com.example.nb.myapplication.model.ManageFriend;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.User;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.MD5Util;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/** Users, sessions and pictures for the account tests. */
final class Accounts {
    private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 1000000));

    private Accounts() {
    }

    static String phone() {
        return "139" + String.format("%08d", phones.incrementAndGet());
    }

    /** A registered user whose password is as the app hashes the typed one; logged in before (has a token). */
    static Store.User user(String nickname, String password) throws Exception {
        TestBackend.start();
        Store.User u = new Store.User();
        u.id = BackendServer.STORE.nextId.incrementAndGet();
        u.username = phone();
        u.password = MD5Util.getMD5_add_salt(password);
        u.token = UUID.randomUUID().toString();
        u.nickname = nickname;
        BackendServer.STORE.users.put(u.id, u);
        return u;
    }

    /** Starts a fresh app state: no DemoHelper of an earlier test, empty caches, the OSS loop flag as at start. */
    static void freshApp() throws Exception {
        TestBackend.start();
        MyApplication.isloop = true;
        ReflectionHelpers.setStaticField(DemoHelper.class, "instance", null);
        DemoHelper.setmap(null);
        SaveContacts.map.clear();
        SaveContacts.groupList.clear();
    }

    /** u is the app's session (as a login leaves User) and the chat server's logged-in user. */
    static void signInAs(Store.User u) {
        User.setId(u.id);
        User.setToken(u.token);
        User.setUserName(u.username);
        User.setPassWork(u.password);
        User.setNickname(u.nickname);
        User.setIcon(u.icon);
        User.setSex(u.sex);
        User.setCity(u.city);
        User.setSignature(u.signature);
        EMClient.getInstance().login(String.valueOf(u.id), u.password, TestBackend.IGNORE);
    }

    /** The saved session that a login leaves in the preferences. */
    static void saveSession(Store.User u, String token) {
        PreferencesManager p = PreferencesManager.getInstance();
        p.saveInfo("userInfo", "userName", u.username);
        p.saveInfo("userInfo", "passWord", u.password);
        p.saveInfo("userInfo", "token", token);
        p.saveInfo("userInfo", "icon", u.icon);
        p.saveInfo("userInfo", "id", String.valueOf(u.id));
    }

    static void befriend(Store.User a, Store.User b) {
        BackendServer.STORE.friendsOf(a.id).add(b.id);
        BackendServer.STORE.friendsOf(b.id).add(a.id);
    }

    static byte[] png(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until every request on the app's Volley queue has been answered. */
    static void settle() throws Exception {
        Set<?> current = ReflectionHelpers.getField(MyApplication.getQueue(), "mCurrentRequests");
        TestBackend.waitFor(() -> {
            synchronized (current) {
                return current.isEmpty();
            }
        });
    }

    /** The OSS client that initializeOSS builds from a fresh STS token of the stand-in. */
    static void ossReady() throws Exception {
        SaveContacts.oss = null;
        MyApplication.isloop = true;
        MyApplication.initializeOSS();
        TestBackend.waitFor(() -> SaveContacts.oss != null);
    }

    /** The friend list loaded from the server into both caches, as a login leaves them. */
    static void loadFriends() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        ManageFriend.getInstance().getAllFriend(new FriendCallBack() {
            @Override
            public void onLoginSucceed(Map<String, EaseUser> map) {
                DemoHelper.setmap(map);
                SaveContacts.map.putAll(map);
                done.set(true);
            }

            @Override
            public void onLoginFailed(Object o) {
            }
        });
        TestBackend.waitFor(done::get);
    }

    /** The dialog shown last. */
    static AlertDialog dialog() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The list's row views as laid out now. */
    static View[] rows(ListView list) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        View[] views = new View[list.getChildCount()];
        for (int i = 0; i < views.length; i++) views[i] = list.getChildAt(i);
        return views;
    }

    /** The width of the picture an image view shows, 0 for none or a placeholder that is no bitmap. */
    static int shownWidth(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
    }
}
