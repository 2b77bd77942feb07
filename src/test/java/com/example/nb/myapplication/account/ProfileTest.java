/*
 * Robolectric tests for the signed-in user's own profile screen. Each test drives that screen
 * through its rows, dialogs and activity results, then checks the views and the in-memory backend
 * records such as Store.User, Oss.OBJECTS and the SMS codes. Each test calls Accounts.freshApp and
 * signs in a user created with Accounts.user before it builds the activities. Work that finishes
 * asynchronously is polled with waitFor and is never asserted at once. The helpers edit,
 * pickAvatar and follow each cover one of three jobs: filling a one-field edit dialog, feeding an
 * album pick back to the screen, and seeding a follow relation directly in the backend.
 */
package com.example.nb.myapplication.account;

import static com.example.nb.myapplication.TestBackend.waitFor;
import static com.example.nb.myapplication.account.Accounts.dialog;
import static com.example.nb.myapplication.account.Accounts.shownWidth;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import backend.BackendServer;
import backend.Oss;
import backend.Store;
import backend.VideoApi;

import com.alibaba.sdk.android.oss.OSSClient;
import com.example.nb.myapplication.Activity.ChattingRecordsActivity;
import com.example.nb.myapplication.Activity.CityActivity;
import com.example.nb.myapplication.Activity.LoginActivity;
import com.example.nb.myapplication.Activity.MainActivity;
import com.example.nb.myapplication.Activity.UserInfoActivity;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.Util.PreferencesManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.User;
import com.hyphenate.easeui.utils.MD5Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The own profile (UserInfoActivity): what it shows, editing it, a new avatar, a new phone number, logging out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Casts the view to TextView, so an id that names another kind of view throws
     * ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The row click must open an AlertDialog that contains R.id.dialog_edit, because dialog()
     * fetches it and the text is typed into that field.
     */
    private static void edit(UserInfoActivity screen, int row, String value) {
        screen.findViewById(row).performClick();
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog may post work to the looper, so Accounts.idle() runs before the
        // caller polls for the new value.
        Accounts.idle();
    }

    /** Picks a picture from the album (the crop writes it where the screen asked). */
    private static void pickAvatar(UserInfoActivity screen) throws Exception {
        screen.findViewById(R.id.user_pic).performClick();
        dialog().findViewById(R.id.btn_album).performClick();
        // The album button starts an activity, and the test takes its intent from the shadow, so
        // no picker actually runs.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // The screen names the file it expects in MediaStore.EXTRA_OUTPUT. The test writes a 60x60
        // PNG at that path before it delivers the result. The same 60 is checked later as the
        // width shown on the home screen.
        Uri out = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            file.write(Accounts.png(60, 60));
        }
        // The result intent carries no data URI, so the screen has to read the picture from the
        // EXTRA_OUTPUT path. Compare anAlbumThatDoesNotCropGivesThePickedPicture, which passes the
        // file as data.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent());
    }

    /**
     * Adds the relation straight to VideoApi.FOLLOWS. The id comes from the shared NEXT counter,
     * so the records in that list get distinct vfid values.
     */
    private static void follow(Store.User fan, Store.User star) {
        VideoApi.Follow f = new VideoApi.Follow();
        f.vfid = VideoApi.NEXT.getAndIncrement();
        f.fan = fan.id;
        f.star = star.id;
        VideoApi.FOLLOWS.add(f);
    }

    @Test
    public void showsTheUserWithFansAndEditsNicknameSignatureSexAndCity() throws Exception {
        Accounts.freshApp();
        Store.User me = Accounts.user("阿强", "secret1");
        me.city = "深圳";
        // Four followers are created, each with its own user record, before the screen opens.
        for (int i = 0; i < 4; i++) follow(Accounts.user("粉丝" + i, "secret2"), me);
        Accounts.signInAs(me);
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("阿强", text(screen, R.id.tv_nickname));
        assertEquals("手机  " + me.username, text(screen, R.id.tv_username));
        assertEquals("说说号 " + me.id, text(screen, R.id.tv_ss_number));
        assertEquals("深圳", text(screen, R.id.tv_address));
        LinearLayout fans = screen.findViewById(R.id.ll_fans);
        // The fans row fills in asynchronously. The test waits until ll_fans holds 6 children and
        // tv_focus is visible, and only then expects tv_fans to be gone.
        waitFor(() -> fans.getChildCount() == 6 && screen.findViewById(R.id.tv_focus).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.tv_fans).getVisibility());

        edit(screen, R.id.ll_nickname, "强哥");
        waitFor(() -> "强哥".equals(text(screen, R.id.tv_nickname)));
        // Each edit is checked twice: on the screen and on the backend's user record.
        assertEquals("强哥", me.nickname);
        edit(screen, R.id.ll_signature, "爱爬山");
        waitFor(() -> "爱爬山".equals(text(screen, R.id.tv_signature)));
        assertEquals("爱爬山", me.signature);

        // The sex dialog has its own radio buttons and its own confirm view (R.id.comfirm), so it
        // does not go through the edit helper or the positive button.
        screen.findViewById(R.id.ll_sex).performClick();
        AlertDialog sex = dialog();
        sex.findViewById(R.id.rb_woman).performClick();
        sex.findViewById(R.id.comfirm).performClick();
        // Waits on the static User.getSex, because the sex has no text view to poll here.
        waitFor(() -> "女".equals(User.getSex()));
        assertEquals("女", me.sex);

        screen.findViewById(R.id.ll_address).performClick();
        // The address row starts CityActivity instead of opening a dialog.
        Intent city = shadowOf(screen).getNextStartedActivity();
        assertEquals(CityActivity.class.getName(), city.getComponent().getClassName());
        // The screen takes the chosen city from a result with request code 1234 and the extra
        // "cityname". Here that is 广州, which must then reach tv_address and me.city.
        shadowOf(screen).receiveResult(city, 1234, new Intent().putExtra("cityname", "广州"));
        waitFor(() -> "广州".equals(text(screen, R.id.tv_address)));
        assertEquals("广州", me.city);
    }

    @Test
    public void aNewAvatarGoesToOssInBothSizesAndTheHomeScreenReloadsIt() throws Exception {
        Accounts.freshApp();
        Store.User me = Accounts.user("阿强", "secret1");
        Accounts.signInAs(me);
        Accounts.ossReady();
        Accounts.loadFriends();
        // The home screen is built before the profile, so it is alive when the new avatar arrives
        // and can show it.
        ChattingRecordsActivity home = Robolectric.buildActivity(ChattingRecordsActivity.class).setup().get();
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        pickAvatar(screen);
        waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The object name is the MD5 of "avator/" plus the user id, with ".png" appended. The
        // upload must store it under "/szss/" both as-is and with "_big" appended.
        String name = MD5Util.getMD5("avator/" + me.id) + ".png";
        assertEquals(name, me.icon);
        assertTrue(Oss.OBJECTS.containsKey("/szss/" + name));
        assertTrue(Oss.OBJECTS.containsKey("/szss/" + name + "_big"));
        // The width of 60 matches the 60x60 PNG written in pickAvatar.
        waitFor(() -> shownWidth((ImageView) home.findViewById(R.id.ib_touxiang)) == 60);
    }

    @Test
    public void anAlbumThatDoesNotCropGivesThePickedPicture() throws Exception {
        Accounts.freshApp();
        Store.User me = Accounts.user("阿强", "secret1");
        Accounts.signInAs(me);
        Accounts.ossReady();
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        screen.findViewById(R.id.user_pic).performClick();
        dialog().findViewById(R.id.btn_album).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        File picture = new File(screen.getCacheDir(), "picked.png");
        try (FileOutputStream file = new FileOutputStream(picture)) {
            file.write(Accounts.png(60, 60));
        }
        // The result here has nothing at an output path and passes the picked file as its data
        // URI. The screen must upload that file and end with the same icon name as the cropped
        // case.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MD5Util.getMD5("avator/" + me.id) + ".png", me.icon);
    }

    @Test
    public void anAvatarPickedJustBeforeLeavingTheScreenStillUploads() throws Exception {
        Accounts.freshApp();
        Store.User me = Accounts.user("阿强", "secret1");
        Accounts.signInAs(me);
        Accounts.ossReady();
        ActivityController<UserInfoActivity> screen = Robolectric.buildActivity(UserInfoActivity.class).setup();
        pickAvatar(screen.get());
        // The activity is torn down right after the result and before any waiting. The upload must
        // still finish and set me.icon.
        screen.pause().stop().destroy();
        String name = MD5Util.getMD5("avator/" + me.id) + ".png";
        waitFor(() -> name.equals(me.icon));
        assertTrue(Oss.OBJECTS.containsKey("/szss/" + name + "_big"));
    }

    @Test
    public void aFailedUploadIsShownAndChangesNothing() throws Exception {
        Accounts.freshApp();
        Store.User me = Accounts.user("阿强", "secret1");
        Accounts.signInAs(me);
        // SaveContacts.oss is static, so the test saves it and restores it in the finally block.
        // Later tests in the same process then see the original client.
        OSSClient before = SaveContacts.oss;
        SaveContacts.oss = null; // no STS credentials yet
        try {
            UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
            pickAvatar(screen);
            waitFor(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
            // After the failure toast, the user's icon is still the empty string it started with.
            assertEquals("", me.icon);
        } finally {
            SaveContacts.oss = before;
        }
    }

    @Test
    public void aNewPhoneNumberNeedsItsSmsCodeAndEndsTheSession() throws Exception {
        Accounts.freshApp();
        Store.User me = Accounts.user("阿强", "secret1");
        Accounts.signInAs(me);
        // A token is stored first, so the test can later see it cleared.
        Accounts.saveSession(me, me.token);
        Accounts.loadFriends();
        String phone = Accounts.phone();
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        screen.findViewById(R.id.tv_phone).performClick();
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText(phone);
        dialog.findViewById(R.id.btn_code).performClick();
        waitFor(() -> BackendServer.STORE.smsCodes.containsKey(phone));
        View yes = dialog.findViewById(R.id.btn_yes);
        // The confirm button is disabled while the code field is empty. Typing the code enables it
        // at once, with no looper idling in between.
        assertFalse(yes.isEnabled());
        ((EditText) dialog.findViewById(R.id.et_code)).setText(BackendServer.STORE.smsCodes.get(phone));
        assertTrue(yes.isEnabled());
        yes.performClick();
        // On success the screen shows the new number and the backend user's username becomes that
        // number.
        waitFor(() -> ("手机  " + phone).equals(text(screen, R.id.tv_username)));
        assertEquals(phone, me.username);
        assertEquals("修改成功,请重新登录", ShadowToast.getTextOfLatestToast());
        // Changing the number ends the session: the screen finishes and the stored token becomes
        // "".
        waitFor(screen::isFinishing);
        assertEquals("", PreferencesManager.getInstance().getInfo("userInfo", "token"));
    }

    @Test
    public void logoutClearsTheSessionAndReturnsToTheLoginScreen() throws Exception {
        Accounts.freshApp();
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
        // The splash routes after a delay. Idling 1500 ms with no session must lead to
        // LoginActivity, and this is the baseline for the check after logout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        // The splash is only paused and stopped, not destroyed, so it can be restarted at the end.
        splash.pause().stop();
        Store.User me = Accounts.user("阿强", "secret1");
        Accounts.signInAs(me);
        Accounts.saveSession(me, me.token);
        Accounts.loadFriends();
        ChattingRecordsActivity home = Robolectric.buildActivity(ChattingRecordsActivity.class).setup().get();
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();

        screen.findViewById(R.id.btn_exit).performClick();
        // Logout must finish the home screen as well as the profile.
        waitFor(() -> screen.isFinishing() && home.isFinishing());
        assertEquals("", PreferencesManager.getInstance().getInfo("userInfo", "id"));
        // Logout clears three things: the stored user id, the chat client's current user and
        // SaveContacts.map.
        assertNull(EMClient.getInstance().getCurrentUser());
        assertTrue(SaveContacts.map.isEmpty());
        // After logout, the restarted splash is expected to route to LoginActivity again after the
        // same delay.
        splash.restart();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
