/*
 * Exercises FriendInfoActivity, opened with a findId extra holding a phone number, against the
 * backend store, the OSS object map and the video API. The tests cover a friend's profile with its
 * thumbnails, follow toggling, chat and big avatar; a profile left before its lookup answers or
 * whose lookup fails; a friend request that reaches the invited user's home screen; and a deletion
 * that reaches the server, the chat server and the contact cache. Each test starts with
 * Accounts.freshApp and signs in with Accounts.signInAs. open() waits with Accounts.settle, so the
 * lookup's request has been answered before anything is asserted.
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

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import backend.Oss;
import backend.Store;
import backend.VideoApi;

import com.example.nb.myapplication.Activity.BigAvatorActivity;
import com.example.nb.myapplication.Activity.ChattingRecordsActivity;
import com.example.nb.myapplication.Activity.FriendInfoActivity;
import com.example.nb.myapplication.Activity.NewChattingActivity;
import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.Util.DemoHelper;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.SaveContacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Another user's profile (FriendInfoActivity): what it shows and what it does. */
@RunWith(RobolectricTestRunner.class)
public class FriendInfoTest {

    /**
     * Looks the user up by phone number, as a search result would. settle then waits until the
     * Volley queue is empty, so the lookup and any follow-up requests are done when the activity
     * is returned.
     */
    private static FriendInfoActivity open(Store.User user) throws Exception {
        Intent intent = new Intent().putExtra("findId", user.username);
        FriendInfoActivity profile = Robolectric.buildActivity(FriendInfoActivity.class, intent).setup().get();
        Accounts.settle();
        return profile;
    }

    private static String text(FriendInfoActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /**
     * Scans VideoApi.FOLLOWS for the one record where fan follows star and returns null when there
     * is none. A follow tap must create that record and an unfollow tap must remove it.
     */
    private static VideoApi.Follow follow(Store.User fan, Store.User star) {
        for (VideoApi.Follow f : VideoApi.FOLLOWS) {
            if (f.fan == fan.id && f.star == star.id) return f;
        }
        return null;
    }

    @Test
    public void showsAFriendWithThreeThumbnailsFollowsUnfollowsMessagesAndShowsTheBigAvatar() throws Exception {
        Accounts.freshApp();
        Store.User me = Accounts.user("阿强", "secret1");
        Store.User friend = Accounts.user("阿明", "secret2");
        friend.city = "深圳";
        friend.sex = "男";
        friend.signature = "爱爬山";
        friend.icon = "friend" + friend.id + ".png";
        // The big avatar is stored under the "/szss/" prefix with "_big" after the icon name, the
        // name the profile later passes on. A 40-pixel width makes the picture recognisable where
        // it is shown.
        Oss.OBJECTS.put("/szss/" + friend.icon + "_big", Accounts.png(40, 40));
        // Four videos with their own cover names are seeded for the friend. Their covers feed the
        // profile's discover strip, which is checked through its child count.
        for (int i = 0; i < 4; i++) {
            VideoApi.Video v = new VideoApi.Video();
            v.vid = VideoApi.NEXT.getAndIncrement();
            v.owner = friend.id;
            v.picPath = "cover" + v.vid + ".png";
            VideoApi.VIDEOS.put(v.vid, v);
        }
        // The friendship is made on the server before signing in. loadFriends then puts the friend
        // into the contact caches, which is why the add button shows the delete text. ossReady
        // gives the profile an OSS client to load pictures with.
        Accounts.befriend(me, friend);
        Accounts.signInAs(me);
        Accounts.ossReady();
        Accounts.loadFriends();

        FriendInfoActivity profile = open(friend);
        assertEquals("阿明", text(profile, R.id.tv_name));
        assertEquals("手机 " + friend.username, text(profile, R.id.tv_username));
        assertEquals("深圳", text(profile, R.id.tv_adress));
        assertEquals("说说号 " + friend.id, text(profile, R.id.tv_ss_number));
        assertEquals("爱爬山", text(profile, R.id.tv_signature));
        assertEquals("删除好友", text(profile, R.id.btn_add_friend));
        LinearLayout thumbnails = profile.findViewById(R.id.ll_discover_movie);
        // The strip fills asynchronously, so the test waits for its children. The empty-text view
        // stays gone while covers are shown; compare the user without videos in the friend-request
        // test, where it becomes visible.
        waitFor(() -> thumbnails.getChildCount() == 6);
        assertEquals(View.GONE, profile.findViewById(R.id.tv_discover).getVisibility());

        // The follow button toggles: the first tap creates the follow record and changes its label
        // with a toast, and the second tap deletes the record again.
        profile.findViewById(R.id.focus).performClick();
        waitFor(() -> "取消关注".equals(text(profile, R.id.focus)));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertTrue(follow(me, friend) != null);
        profile.findViewById(R.id.focus).performClick();
        waitFor(() -> "关注".equals(text(profile, R.id.focus)));
        assertNull(follow(me, friend));

        // For a friend, the message button starts the chat screen at once, with chatType 1 and the
        // friend's id as userId.
        profile.findViewById(R.id.btn_message).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(NewChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(1, chat.getIntExtra("chatType", 0));
        assertEquals(String.valueOf(friend.id), chat.getStringExtra("userId"));

        // Tapping the avatar passes the "_big" file name. BigAvatorActivity then loads it through
        // OSS, and a width of 40 proves the seeded picture arrived.
        profile.findViewById(R.id.iv_avator).performClick();
        Intent big = shadowOf(profile).getNextStartedActivity();
        assertEquals(friend.icon + "_big", big.getStringExtra("filename"));
        BigAvatorActivity avatar = Robolectric.buildActivity(BigAvatorActivity.class, big).setup().get();
        waitFor(() -> shownWidth((ImageView) avatar.findViewById(R.id.big_avator)) == 40);
    }

    @Test
    public void aProfileLeftBeforeItsLookupOrWhoseLookupFailsKeepsNoDialogAndIgnoresTaps() throws Exception {
        Accounts.freshApp();
        Store.User other = Accounts.user("阿明", "secret2");
        Accounts.signInAs(Accounts.user("阿强", "secret1"));
        MyApplication.getQueue().stop(); // the network holds the lookup's answer until the page is left
        // The screen is created and destroyed while the queue holds its lookup, so the loading
        // dialog it showed must be dismissed by the time it is gone, before any answer comes.
        Robolectric.buildActivity(FriendInfoActivity.class, new Intent().putExtra("findId", other.username))
                .setup().pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After the restart, settle delivers the held answer to the destroyed screen, and it must
        // do so before the next part runs.
        MyApplication.getQueue().start();
        Accounts.settle();

        Store.User unknown = new Store.User(); // a number the server does not know
        unknown.username = Accounts.phone();
        // The failed lookup ends in a toast and a dismissed dialog. With no user loaded, taps on
        // the avatar and the discover area start nothing.
        FriendInfoActivity profile = open(unknown);
        assertEquals("查询失败！", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        profile.findViewById(R.id.iv_avator).performClick();
        profile.findViewById(R.id.ll_discover).performClick();
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void sendsAFriendRequestThatReachesTheInvitedUserWithABadge() throws Exception {
        Accounts.freshApp();
        Store.User me = Accounts.user("阿强", "secret1");
        Store.User other = Accounts.user("阿明", "secret2");
        Accounts.signInAs(me);
        Accounts.loadFriends();
        FriendInfoActivity profile = open(other);
        // The other user has no videos, so the empty-text view becomes visible once the profile's
        // lookups are through.
        waitFor(() -> profile.findViewById(R.id.tv_discover).getVisibility() == View.VISIBLE);
        // Messaging someone who is not a friend only shows a toast and starts nothing.
        profile.findViewById(R.id.btn_message).performClick();
        assertEquals("您们还不是好友,请先添加好友！", ShadowToast.getTextOfLatestToast());

        // The add button opens a dialog with a text field. Confirming sends a chat-server
        // invitation carrying the typed reason and finishes the profile. The invitation is kept
        // under the invitee's id and keyed by the sender's id.
        profile.findViewById(R.id.btn_add_friend).performClick();
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText("一起打球");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Accounts.idle();
        assertEquals("已发送添加请求", ShadowToast.getTextOfLatestToast());
        assertTrue(profile.isFinishing());
        assertEquals("一起打球", EMClient.getInstance().contactManager().getInvitations(String.valueOf(other.id))
                .get(String.valueOf(me.id)));

        // the invited user's app, when the chat server delivers the request
        Accounts.freshApp();
        // A second freshApp and sign-in play the invited user's app in the same process.
        // Delivering the invitation must raise the contacts badge and record a request on the
        // server from the sender, with the typed reason behind a fixed prefix.
        Accounts.signInAs(other);
        Accounts.loadFriends();
        DemoHelper.getInstance();
        ChattingRecordsActivity home = Robolectric.buildActivity(ChattingRecordsActivity.class).setup().get();
        EMClient.getInstance().contactManager().receiveInvitation(String.valueOf(me.id), "一起打球");
        waitFor(() -> home.findViewById(R.id.tv_newfriend_request).getVisibility() == View.VISIBLE);
        Store.FriendRequest recorded = BackendServer.STORE.friendRequests.stream().filter(q -> q.to == other.id)
                .findFirst().get();
        assertEquals(me.id, recorded.from);
        assertEquals("理由:一起打球", recorded.message);
    }

    @Test
    public void deletesAFriendOnTheServerTheChatServerAndTheContactList() throws Exception {
        Accounts.freshApp();
        Store.User me = Accounts.user("阿强", "secret1");
        Store.User friend = Accounts.user("阿明", "secret2");
        Accounts.befriend(me, friend);
        Accounts.signInAs(me);
        // The friend must also be a contact on the chat server, so that deleting can be seen to
        // remove him there.
        EMClient.getInstance().contactManager().acceptInvitation(String.valueOf(friend.id));
        Accounts.loadFriends();
        // An incoming message from the friend creates the conversation that the home screen lists
        // later.
        EMMessage hello = EMMessage.createTxtSendMessage("在吗", String.valueOf(me.id));
        hello.setFrom(String.valueOf(friend.id));
        hello.setAttribute("userName", friend.nickname);
        EMClient.getInstance().chatManager().receive(hello);
        FriendInfoActivity profile = open(friend);
        // For a friend the button deletes: confirming the dialog must remove the friendship on
        // both sides on the server and on the chat server, and finish the profile. The contact
        // cache is updated asynchronously, so it is waited for.
        profile.findViewById(R.id.btn_add_friend).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(profile::isFinishing);
        assertFalse(BackendServer.STORE.friendsOf(me.id).contains(friend.id));
        assertFalse(BackendServer.STORE.friendsOf(friend.id).contains(me.id));
        assertFalse(EMClient.getInstance().contactManager().getAllContactsFromServer().contains(String.valueOf(friend.id)));
        waitFor(() -> !SaveContacts.map.containsKey(String.valueOf(friend.id)));

        // his conversation no longer opens the chat
        ChattingRecordsActivity home = Robolectric.buildActivity(ChattingRecordsActivity.class).setup().get();
        ListView conversations = home.findViewById(R.id.conversation_list);
        // Tapping the only conversation, whose sender is no longer a contact, opens nothing and
        // shows the not-friends toast instead.
        conversations.performItemClick(Accounts.rows(conversations)[0], 0, 0);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("您们还不是好友,请先添加好友！", ShadowToast.getTextOfLatestToast());
    }
}
