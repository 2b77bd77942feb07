/*
 * Robolectric tests for the chat screen, NewChattingActivity, in one-to-one and group chats. The
 * tests sign in and set up users, friendships, groups and the session with the ChatSupport
 * helpers. They then send through the input field or deliver incoming messages through EMClient's
 * chatManager. The checks cover the attributes carried on each message, the rows the message list
 * shows, where tapping an avatar or the details button leads, the group info saved in the local
 * BookStore.db, and the order of the conversations on the home screen. A refused send must produce
 * a failure toast and no row.
 */
package com.example.nb.myapplication.chat;

import static com.example.nb.myapplication.chat.ChatSupport.befriend;
import static com.example.nb.myapplication.chat.ChatSupport.loadSession;
import static com.example.nb.myapplication.chat.ChatSupport.receive;
import static com.example.nb.myapplication.chat.ChatSupport.rows;
import static com.example.nb.myapplication.chat.ChatSupport.signIn;
import static com.example.nb.myapplication.chat.ChatSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.GroupApi;
import backend.Store;

import com.example.nb.myapplication.Activity.ChatGroupDetailsActivity;
import com.example.nb.myapplication.Activity.ChattingRecordsActivity;
import com.example.nb.myapplication.Activity.FriendInfoActivity;
import com.example.nb.myapplication.Activity.NewChattingActivity;
import com.example.nb.myapplication.Activity.UserInfoActivity;
import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.TestBackend;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.User;
import com.hyphenate.easeui.db.UserInfo_DB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The chat screen: sending, receiving, avatars and a group's details. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    /**
     * The chat type and the target id go in as extras. These tests use 1 with a friend's id for a
     * one-to-one chat, and 2 with a group's hxGroupid for a group chat.
     */
    private static NewChattingActivity openChat(int chatType, String userId) {
        Intent intent = new Intent(MyApplication.getContext(), NewChattingActivity.class)
                .putExtra("chatType", chatType).putExtra("userId", userId);
        return Robolectric.buildActivity(NewChattingActivity.class, intent).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Types the text and clicks send. Unlike in the profile tests, the result is asserted right
     * away with no waitFor.
     */
    private static void send(NewChattingActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void sendsATextWithTheSenderAndGroupAttributesAndOpensTheGroupDetails() throws Exception {
        Store.User me = signIn();
        // The sender icon is set on the static User before sending, so it must come back as the
        // userPic attribute.
        User.setIcon("myicon");
        Store.User friend = user("阿明");
        GroupApi.Group group = GroupApi.createGroup(Arrays.asList(me.id, friend.id), "周末爬山", "", "1", null, null);
        // The group icon is set after the group is created. The sent message must carry this value
        // as groupIcon.
        group.icon = "groupicon";
        loadSession();
        // The group is looked up through SaveContacts before the chat opens. The title and the
        // groupName and groupIcon attributes checked below all match this group.
        SaveContacts.getInstance().getChatGroup(group.hxGroupid);

        NewChattingActivity chat = openChat(2, group.hxGroupid);
        assertEquals("周末爬山", ((TextView) chat.findViewById(R.id.chat_title)).getText().toString());
        send(chat, "明天八点出发");

        // The last message of the group's conversation is the one just sent. It carries the
        // sender's nickname and icon and the group's name and icon as string attributes.
        EMMessage sent = EMClient.getInstance().chatManager().getConversation(group.hxGroupid).getLastMessage();
        assertEquals("明天八点出发", sent.getBody().getMessage());
        assertEquals(me.nickname, sent.getStringAttribute("userName", null));
        assertEquals("myicon", sent.getStringAttribute("userPic", null));
        assertEquals("周末爬山", sent.getStringAttribute("groupName", null));
        assertEquals("groupicon", sent.getStringAttribute("groupIcon", null));
        View[] rows = rows((ListView) chat.findViewById(R.id.message_list));
        assertEquals(1, rows.length);
        assertEquals("明天八点出发", text(rows[0], R.id.tv_chatcontent));
        // The sent row shows the sender's nickname, taken from the message's attributes.
        assertEquals(me.nickname, text(rows[0], R.id.tv_userid));

        chat.findViewById(R.id.chat_details).performClick();
        Intent details = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChatGroupDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen receives the group's hxGroupid in the extra "chatId".
        assertEquals(group.hxGroupid, details.getStringExtra("chatId"));
    }

    @Test
    public void aChatScreenTurnedAfterOpeningStillSendsWithTheSenderAttributes() throws Exception {
        Store.User me = signIn();
        Store.User friend = user("阿明");
        befriend(me, friend);
        loadSession();
        Intent intent = new Intent(MyApplication.getContext(), NewChattingActivity.class)
                .putExtra("chatType", 1).putExtra("userId", String.valueOf(friend.id));
        // recreate() destroys and rebuilds the activity after setup. The rebuilt screen must still
        // attach the sender's attributes and show exactly one row.
        NewChattingActivity chat = Robolectric.buildActivity(NewChattingActivity.class, intent).setup().recreate().get();
        send(chat, "在");

        EMMessage sent = EMClient.getInstance().chatManager().getConversation(String.valueOf(friend.id)).getLastMessage();
        assertEquals(me.nickname, sent.getStringAttribute("userName", null));
        assertEquals(1, rows((ListView) chat.findViewById(R.id.message_list)).length);
    }

    @Test
    public void aReceivedMessageShowsAndItsSenderAndGroupAreRemembered() throws Exception {
        Store.User me = signIn();
        Store.User friend = user("阿明");
        Store.User stranger = user("路人");
        befriend(me, friend);
        loadSession();
        GroupApi.Group group = GroupApi.createGroup(Arrays.asList(friend.id, me.id, stranger.id), "读书会", "", "1", null, null);
        NewChattingActivity chat = openChat(2, group.hxGroupid);

        // The incoming message is built by hand, with the stranger as sender and the same four
        // attributes a sent message carries. It is then handed to chatManager().receive, and its
        // row is expected without any wait.
        EMMessage m = EMMessage.createTxtSendMessage("这周读什么", group.hxGroupid);
        m.setFrom(String.valueOf(stranger.id));
        m.setChatType(EMMessage.ChatType.GroupChat);
        m.setAttribute("userName", "路人");
        m.setAttribute("userPic", stranger.icon);
        m.setAttribute("groupName", "读书会");
        m.setAttribute("groupIcon", "bookicon");
        EMClient.getInstance().chatManager().receive(m);
        View[] rows = rows((ListView) chat.findViewById(R.id.message_list));
        assertEquals("这周读什么", text(rows[0], R.id.tv_chatcontent));
        assertEquals("路人", text(rows[0], R.id.tv_userid));

        // Receiving a group message stores the group's name and icon from its attributes in the
        // groupInfo table, keyed by the group id in toid.
        SQLiteDatabase db = new UserInfo_DB(chat, "BookStore.db", null, 1).getReadableDatabase();
        Cursor c = db.rawQuery("select groupName, groupIcon from groupInfo where toid=?", new String[]{group.hxGroupid});
        assertTrue(c.moveToNext());
        assertEquals("读书会", c.getString(0));
        assertEquals("bookicon", c.getString(1));
        c.close();

        // A one-to-one message from a non-friend arrives after the group message. The home list is
        // expected to show the stranger's conversation first and the group second.
        receive(stranger, String.valueOf(me.id), "加个好友吧", false);
        chat.finish();
        ChattingRecordsActivity home = Robolectric.buildActivity(ChattingRecordsActivity.class).setup().get();
        rows = rows((ListView) home.findViewById(R.id.conversation_list));
        assertEquals("路人", text(rows[0], R.id.tv_name));
        assertEquals("读书会", text(rows[1], R.id.tv_name));
    }

    @Test
    public void tappingAnAvatarOpensTheOwnOrTheFriendsProfile() throws Exception {
        Store.User me = signIn();
        Store.User friend = user("阿明");
        befriend(me, friend);
        loadSession();
        receive(friend, String.valueOf(me.id), "在吗", false);
        NewChattingActivity chat = openChat(1, String.valueOf(friend.id));
        assertEquals("阿明", ((TextView) chat.findViewById(R.id.chat_title)).getText().toString());
        send(chat, "在");

        EMMessage sent = EMClient.getInstance().chatManager().getConversation(String.valueOf(friend.id)).getLastMessage();
        // In a one-to-one chat the groupName attribute is the empty string, not absent.
        assertEquals("", sent.getStringAttribute("groupName", null));
        View[] rows = rows((ListView) chat.findViewById(R.id.message_list));
        // The two rows are the friend's received message, then the own reply. Tapping the friend's
        // avatar opens FriendInfoActivity with the friend's id in "findId", and tapping the own
        // avatar opens UserInfoActivity.
        assertEquals(2, rows.length);
        rows[0].findViewById(R.id.iv_userhead).performClick();
        Intent profile = shadowOf(chat).getNextStartedActivity();
        assertEquals(FriendInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(String.valueOf(friend.id), profile.getStringExtra("findId"));
        rows[1].findViewById(R.id.iv_userhead).performClick();
        profile = shadowOf(chat).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
    }

    @Test
    public void aTextTheChatServerRefusesIsReportedAndNotShown() throws Exception {
        Store.User me = signIn();
        Store.User friend = user("阿明");
        befriend(me, friend);
        loadSession();
        NewChattingActivity chat = openChat(1, String.valueOf(friend.id));
        // The chat client is logged out before sending, so the server refuses the message. The
        // screen must then show no row and the 发送失败 toast.
        EMClient.getInstance().logout(true, TestBackend.IGNORE);
        send(chat, "在吗");
        assertEquals(0, rows((ListView) chat.findViewById(R.id.message_list)).length);
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
    }
}
