/*
 * Covers the splash, MainActivity, with its automatic login from the saved session, the login
 * screen's input checks and its full login, the remembered last account, and the OSS credential
 * loop that a login or a refresh broadcast starts. Sessions are planted with Accounts.saveSession
 * and read back through PreferencesManager. One test swaps a backend route to make a request fail
 * and restores it in a finally block. The tests depend on shared static state (User, SaveContacts,
 * MyApplication.isloop), which freshApp resets first.
 */
package com.example.nb.myapplication.account;

import static com.example.nb.myapplication.TestBackend.waitFor;
import static com.example.nb.myapplication.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import backend.BackendServer;
import backend.GroupApi;
import backend.Store;

import com.example.nb.myapplication.Activity.ChattingRecordsActivity;
import com.example.nb.myapplication.Activity.LoginActivity;
import com.example.nb.myapplication.Activity.MainActivity;
import com.example.nb.myapplication.Activity.UserInfoActivity;
import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.Util.PreferencesManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

/** The splash with its automatic login, the login screen, and the OSS credentials a login starts. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Reads one entry of the "userInfo" preferences that a login or saveSession writes.
     */
    private static String pref(String key) {
        return PreferencesManager.getInstance().getInfo("userInfo", key);
    }

    /** The screen the splash opens after its 1.5 s. */
    private static String afterSplash() throws Exception {
        // Builds the splash, then advances the main looper by 1.5 s of virtual time so its delayed
        // step fires. It still waits for a started activity, because the automatic login answers
        // asynchronously. The next started activity is consumed, so repeated calls each see their
        // own.
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensHomeWithTheSavedSessionAndTheLoginScreenWithoutOneOrWithARefusedToken() throws Exception {
        Accounts.freshApp();
        Store.User me = Accounts.user("阿强", "secret1");
        Store.User friend = Accounts.user("阿明", "secret2");
        Accounts.befriend(me, friend);
        GroupApi.Group group = GroupApi.createGroup(Arrays.asList(friend.id, me.id), "周末爬山", "", "1", null, null);

        // With no saved session, the splash goes to the login screen.
        assertEquals(LoginActivity.class.getName(), afterSplash());
        // "refused" is no user's token, so the backend turns the saved session down and the login
        // screen opens again.
        Accounts.saveSession(me, "refused");
        assertEquals(LoginActivity.class.getName(), afterSplash());
        // With the real token, home opens and the session, the friend cache and the single group
        // are all filled in.
        Accounts.saveSession(me, me.token);
        assertEquals(ChattingRecordsActivity.class.getName(), afterSplash());
        assertEquals(me.id, User.getId());
        assertEquals("阿强", User.getNickname());
        assertEquals("阿明", SaveContacts.map.get(String.valueOf(friend.id)).getNickname());
        assertEquals(1, SaveContacts.groupList.size());
        assertEquals(group.hxGroupid, SaveContacts.groupList.get(0).getHxGroupid());
    }

    @Test
    public void splashOpensTheLoginScreenWhenTheFriendListOrASecondGroupPageFails() throws Exception {
        Accounts.freshApp();
        Store.User me = Accounts.user("阿强", "secret1");
        Store.User friend = Accounts.user("阿明", "secret2");
        GroupApi.createGroup(Arrays.asList(friend.id, me.id), "周末爬山", "", "1", null, null);
        Accounts.saveSession(me, me.token);
        // ROUTES is read by reflection to keep the real handler for each path, so it can be
        // wrapped and then put back.
        Map<String, BackendServer.Endpoint> routes = ReflectionHelpers.getStaticField(BackendServer.class, "ROUTES");
        for (String path : new String[]{"/chat/findFriendList.do", "/group/findGroupAll.do"}) {
            BackendServer.Endpoint served = routes.get(path);
            // The wrapper refuses every friend-list call and every group-list call with a page
            // above 0, so only the first group page is served. Either failure must send the splash
            // to the login screen.
            BackendServer.route(path, r -> {
                if (path.startsWith("/chat") || r.num("page") > 0) throw new BackendServer.Refusal("1000");
                return served.handle(r);
            });
            try {
                assertEquals(LoginActivity.class.getName(), afterSplash());
            } finally {
                // The real handler is put back even when the assertion fails, so the next path and
                // later tests meet a working backend.
                BackendServer.route(path, served);
            }
        }
        // With both routes restored, the same session reaches home, and the group list holds one
        // entry despite the earlier failed attempts.
        assertEquals(ChattingRecordsActivity.class.getName(), afterSplash());
        assertEquals(1, SaveContacts.groupList.size());
    }

    @Test
    public void loginRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        Accounts.freshApp();
        Store.User me = Accounts.user("阿强", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button button = login.findViewById(R.id.btn_login);
        // An empty user name is refused first, then a missing password, each with its own toast
        // and no request.
        button.performClick();
        assertEquals("请输入正确的用户名", ShadowToast.getTextOfLatestToast());
        type(login, R.id.userName, me.username);
        button.performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        // While the wrong-password request is out, the button is unclickable; it becomes clickable
        // again with the error toast. Nothing is started and no token is saved.
        type(login, R.id.passWork, "secret9");
        button.performClick();
        assertFalse(button.isClickable());
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(button.isClickable());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", pref("token"));
    }

    @Test
    public void loginSavesTheSessionLogsIntoChatLoadsFriendsAndGroupsAndOpensHome() throws Exception {
        Accounts.freshApp();
        Store.User me = Accounts.user("阿强", "secret1");
        // The token is cleared, so the token checked in the preferences afterwards must come from
        // this login.
        me.token = null;
        Store.User friend = Accounts.user("阿明", "secret2");
        Accounts.befriend(me, friend);
        // PAGE_SIZE + 1 groups make the group list span two pages, and all of them must end up in
        // the cache.
        for (int i = 0; i < GroupApi.PAGE_SIZE + 1; i++) {
            GroupApi.createGroup(Arrays.asList(me.id, friend.id), "群" + i, "", "1", null, null);
        }
        // The OSS client is cleared, so the later wait proves that this login started the
        // credential loop.
        SaveContacts.oss = null;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.userName, me.username);
        type(login, R.id.passWork, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(ChattingRecordsActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(me.token, pref("token"));
        assertEquals(String.valueOf(me.id), pref("id"));
        assertEquals(me.username, pref("userName"));
        assertEquals(String.valueOf(me.id), EMClient.getInstance().getCurrentUser());
        assertTrue(SaveContacts.map.containsKey(String.valueOf(friend.id)));
        assertEquals(GroupApi.PAGE_SIZE + 1, SaveContacts.groupList.size());
        waitFor(() -> SaveContacts.oss != null);

        // The intent the login started can build a working home screen.
        ChattingRecordsActivity screen = Robolectric.buildActivity(ChattingRecordsActivity.class, home).setup().get();
        assertNotNull(screen.findViewById(R.id.ll_tab_chat));
    }

    @Test
    public void loginScreenRemembersTheLastAccountAndItsAvatarUntilAnotherUserIsChosen() throws Exception {
        Accounts.freshApp();
        Store.User me = Accounts.user("阿强", "secret1");
        me.icon = "remembered.png";
        Accounts.saveSession(me, me.token);
        // The remembered avatar is read from the cache directory under the saved icon name. Its
        // 24-pixel width identifies it on the login screen, where the saved user name appears
        // locked.
        try (FileOutputStream out = new FileOutputStream(new File(MyApplication.getContext().getCacheDir(), me.icon))) {
            out.write(Accounts.png(24, 12));
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText name = login.findViewById(R.id.userName);
        ImageView avatar = login.findViewById(R.id.imageview);
        assertEquals(me.username, name.getText().toString());
        assertFalse(name.isEnabled());
        assertEquals(24, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());

        type(login, R.id.passWork, "secret1");
        // "Other user" clears and unlocks the name, clears the password and logs out of the chat
        // server.
        login.findViewById(R.id.tv_loginotheruser).performClick();
        Accounts.idle();
        assertTrue(name.isEnabled());
        assertEquals("", name.getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.passWork)).getText().toString());
        assertNull(EMClient.getInstance().getCurrentUser());
    }

    /** How many STS replies the credential loop has turned into the OSS client so far. */
    private static long credentials() {
        // Counts the "oss" log lines that mention OSSClient; each one marks an STS reply turned
        // into a client.
        return ShadowLog.getLogsForTag("oss").stream().filter(l -> l.msg.contains("OSSClient")).count();
    }

    @Test
    public void refreshOssKeyRestartsTheEndedCredentialLoopAndALoginAfterALogoutFetchesNewOnes() throws Exception {
        Accounts.freshApp();
        Store.User me = Accounts.user("阿强", "secret1");
        Accounts.signInAs(me);
        // With the loop flag down and no client, the refresh broadcast must raise the flag again
        // and build a new client.
        SaveContacts.oss = null;
        MyApplication.isloop = false;
        MyApplication.getContext().sendBroadcast(new Intent("REFRESH_OSS_KEY"));
        Accounts.idle();
        assertTrue(MyApplication.isloop);
        waitFor(() -> SaveContacts.oss != null);

        // log out, then log in again in the same process
        Accounts.loadFriends();
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // Logging out through the own profile ends the loop. A login in the same process must then
        // fetch new credentials, which shows up as a larger count than before.
        profile.findViewById(R.id.btn_exit).performClick();
        waitFor(profile::isFinishing);
        assertFalse(MyApplication.isloop);
        long before = credentials();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.userName, me.username);
        type(login, R.id.passWork, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        waitFor(() -> credentials() > before);
    }
}
