package com.example.nb.myapplication;

import backend.BackendServer;
import backend.Store;

import com.hyphenate.EMCallBack;
import com.hyphenate.easeui.User;

import org.robolectric.shadows.ShadowLooper;

import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Test helper: the in-process backend stand-in, the settings pointed at it, and waiting on the main looper. */
public final class TestBackend {
    private static boolean started;

    private TestBackend() {
    }

    /**
     * Starts the backend stand-in once per sandbox and points shuoshuo.url, shuoshuo.cloud.url, oss.endpoint at it,
     * again on each call: a test of another graphics mode runs in a sandbox of its own, with its own server.
     */
    public static synchronized void start() throws Exception {
        if (!started) {
            BackendServer.start(0);
            started = true;
        }
        System.setProperty("shuoshuo.url", BackendServer.base());
        System.setProperty("shuoshuo.cloud.url", BackendServer.base());
        System.setProperty("oss.endpoint", BackendServer.ossEndpoint());
    }

    /** A chat call's callback for calls whose outcome the test reads elsewhere (the stand-in answers at once). */
    public static final EMCallBack IGNORE = new EMCallBack() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(int code, String error) {
        }

        @Override
        public void onProgress(int progress, String status) {
        }
    };

    /** Runs main-looper work until cond holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier cond) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** A new user stored on the server and signed in as the app's session (User), as a login leaves it. */
    public static Store.User signIn(String phone) {
        Store.User u = new Store.User();
        u.id = BackendServer.STORE.nextId.incrementAndGet();
        u.username = phone;
        u.password = "pw" + phone;
        u.token = UUID.randomUUID().toString();
        u.nickname = "nick" + phone;
        BackendServer.STORE.users.put(u.id, u);
        User.setId(u.id);
        User.setToken(u.token);
        User.setUserName(u.username);
        User.setPassWork(u.password);
        User.setNickname(u.nickname);
        User.setIcon("");
        return u;
    }
}
