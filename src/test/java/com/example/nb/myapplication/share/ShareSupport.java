package com.example.nb.myapplication.share;

import static com.example.nb.myapplication.TestBackend.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import backend.ShareApi;
import backend.Store;

import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Entity.EatOrDrink;
import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.Util.JsonUtil;
import com.example.nb.myapplication.TestBackend;
import com.hyphenate.easeui.UploadAndDown;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.User;
import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;
import com.hyphenate.easeui.utils.BitmapUtils;
import com.hyphenate.easeui.easeuiCallback.UploadCallBack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** Users, shares and plans on the backend stand-in, and the screen steps the share tests repeat. */
class ShareSupport {
    static final long HOUR = 3600_000L;
    private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 1000000));

    /** Starts the server with no shares, plans or applications left from earlier tests. */
    static void reset() throws Exception {
        TestBackend.start();
        synchronized (ShareApi.LOCK) {
            ShareApi.SHARES.clear();
            ShareApi.PLANS.clear();
            ShareApi.APPLIES.clear();
        }
    }

    /** A user of the server (male), not signed in. */
    static Store.User user(String nickname) {
        Store.User u = new Store.User();
        u.id = BackendServer.STORE.nextId.incrementAndGet();
        u.username = "138" + String.format("%08d", phones.incrementAndGet());
        u.token = UUID.randomUUID().toString();
        u.nickname = nickname;
        u.sex = "男";
        BackendServer.STORE.users.put(u.id, u);
        return u;
    }

    /** Makes u the app's session, as a login leaves it. */
    static Store.User as(Store.User u) {
        User.setId(u.id);
        User.setToken(u.token);
        User.setUserName(u.username);
        User.setNickname(u.nickname);
        return u;
    }

    /** Publishes a share as owner through the app's JSON request; returns its shId. */
    static int share(Store.User owner, String title, String category, int all, int now, long time,
                     double lon, double lat, String city) throws Exception {
        JSONObject o = new JSONObject().put("title", title).put("category", category).put("allnumberpeople", all)
                .put("nownumberpeople", now).put("permoney", "50").put("sharetime", time).put("city", city)
                .put("address", city + "某路").put("longitude", String.valueOf(lon)).put("latitude", String.valueOf(lat))
                .put("remarks", "备注" + title).put("spare1", "").put("spare2", title + "店");
        post(owner, Constant.ISSUE_SHARE, o);
        return last(ShareApi.SHARES.keySet());
    }

    /** Publishes a join plan as owner through the app's JSON request; returns its spid. */
    static int plan(Store.User owner, String title, int ssid, int now, int money, long time, double lon, double lat)
            throws Exception {
        JSONObject o = new JSONObject().put("title", title).put("ssid", ssid).put("nowNumberPeople", String.valueOf(now))
                .put("predictperMoney", String.valueOf(money)).put("shareTime", String.valueOf(time)).put("city", "深圳市")
                .put("address", "福田" + title).put("longitude", String.valueOf(lon)).put("latitude", String.valueOf(lat))
                .put("remarks", "计划" + title);
        post(owner, Constant.ISSUE_JOIN_SHARE, o);
        return last(ShareApi.PLANS.keySet());
    }

    /** The share as the app's lists hand it on (parsed by JsonUtil from the server's record). */
    static EatOrDrink item(int shId) throws Exception {
        JSONObject record;
        synchronized (ShareApi.LOCK) {
            record = ShareApi.shareJson(ShareApi.SHARES.get(shId));
        }
        String reply = new JSONObject().put("state", 0).put("data", new JSONArray().put(record)).toString();
        return JsonUtil.getInstance().getShareList(reply).get(0);
    }

    /** An intent carrying the share as "item", as the lists start the detail and apply screens. */
    static Intent withItem(int shId, String key) throws Exception {
        Bundle b = new Bundle();
        b.putSerializable("item", item(shId));
        return "bundle".equals(key) ? new Intent().putExtra("bundle", b) : new Intent().putExtras(b);
    }

    private static void post(Store.User owner, String url, JSONObject body) throws Exception {
        int me = User.getId();
        Store.User back = BackendServer.STORE.users.get(me);
        as(owner);
        final AtomicReference<String> result = new AtomicReference<>();
        UploadAndDown.getInstance().uploadJson(new UploadCallBack() {
            @Override
            public void onLoginSucceed(String s) {
                result.set("ok");
            }

            @Override
            public void onLoginFailed(String s) {
                result.set("failed " + s);
            }
        }, body.toString(), new URL(url));
        waitFor(() -> result.get() != null);
        if (back != null) as(back);
        if (!"ok".equals(result.get())) throw new AssertionError(result.get());
    }

    private static int last(Iterable<Integer> ids) {
        int n = 0;
        synchronized (ShareApi.LOCK) {
            for (int id : ids) n = id;
        }
        return n;
    }

    /** The OSS client the login makes (MyApplication.initializeOSS), made once. */
    static void oss() throws Exception {
        if (SaveContacts.oss == null) {
            MyApplication.isloop = true; // as a new process has it (a logout in an earlier test clears it)
            MyApplication.initializeOSS();
            waitFor(() -> SaveContacts.oss != null);
        }
    }

    /** Uploads a w x h picture to the OSS stand-in under key, as the app's uploads do. */
    static String upload(String key, int w, int h) throws Exception {
        return upload(key, w, h, 0);
    }

    /** The same, a picture of one colour. */
    static String upload(String key, int w, int h, int colour) throws Exception {
        oss();
        final AtomicReference<Object> done = new AtomicReference<>();
        Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour);
        BitmapUtils.getInstance().uploadPic(picture, key, new ObjectCallBack() {
            @Override
            public void onLoginSucceed(Object o) {
                done.set("ok");
            }

            @Override
            public void onLoginFailed(Object o) {
                done.set(o);
            }
        });
        waitFor(() -> done.get() != null);
        if (!"ok".equals(done.get())) throw new AssertionError(done.get());
        return key;
    }

    /** Taps the view (toasts shown before are forgotten, so a toast seen afterwards is this tap's). */
    static void click(Activity a, int id) {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void click(Fragment f, int id) {
        ShadowToast.reset();
        f.getView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String toast() {
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the latest toast says text. */
    static void waitToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Presses the positive button of the dialog shown last. */
    static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        ShadowToast.reset();
        if (d instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    /** The page fragment at index i of a screen's ViewPager. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list's item rows (headers and footers left out) as laid out now. */
    static List<View> rows(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            int pos = list.getFirstVisiblePosition() + i;
            if (pos >= list.getHeaderViewsCount() && pos < list.getCount() - list.getFooterViewsCount()) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /** The text of the view id in each row. */
    static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) out.add(((TextView) row.findViewById(id)).getText().toString());
        return out;
    }

    /** The number of items the list's adapter holds (headers and footers left out). */
    static int items(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }
}
