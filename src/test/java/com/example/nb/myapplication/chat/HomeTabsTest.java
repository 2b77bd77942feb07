/*
 * Robolectric tests that use ChatSupport to sign in against the in-process test backend and seed
 * users, friendships, groups and incoming chat messages, then build ChattingRecordsActivity and
 * drive its conversation and contact lists. Each test calls signIn first, which drops the previous
 * DemoHelper instance and clears the SaveContacts caches. Most tests then call loadSession before
 * building the activity, so the friend map and group list are already filled when the screen reads
 * them. Background work is awaited with waitFor or by idling the main looper. Opened screens are
 * checked through the shadow activity's queue of started intents.
 */
package com.example.nb.myapplication.chat;

import static com.example.nb.myapplication.TestBackend.waitFor;
import static com.example.nb.myapplication.chat.ChatSupport.befriend;
import static com.example.nb.myapplication.chat.ChatSupport.loadSession;
import static com.example.nb.myapplication.chat.ChatSupport.receive;
import static com.example.nb.myapplication.chat.ChatSupport.rows;
import static com.example.nb.myapplication.chat.ChatSupport.signIn;
import static com.example.nb.myapplication.chat.ChatSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.GroupApi;
import backend.Store;

import com.example.nb.myapplication.Activity.ChatGroupActivity;
import com.example.nb.myapplication.Activity.ChattingRecordsActivity;
import com.example.nb.myapplication.Activity.FindFriendActivity;
import com.example.nb.myapplication.Activity.FriendInfoActivity;
import com.example.nb.myapplication.Activity.NewChattingActivity;
import com.example.nb.myapplication.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.ui.EaseContactListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The home screen's conversations and contacts tabs, and a group-join application reaching the owner. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    /**
     * Reads the text in a row's tv_name view; rows of both the conversation list and the contact
     * list are read through this id.
     */
    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
    }

    /**
     * The four messages arrive in this order: unknown group, stranger, known group, friend, each
     * at least 5 ms after the one before. Rows come out newest first: friend, known group,
     * stranger, unknown group.
     */
    @Test
    public void conversationsOpenTheChatOfAFriendOrAKnownGroupAndRefuseOthers() throws Exception {
        Store.User me = signIn();
        Store.User friend = user("阿明");
        Store.User stranger = user("路人");
        befriend(me, friend);
        // Created on the app server before loadSession, so this group is already in
        // SaveContacts.groupList when the screen opens. The unknown group below exists only in the
        // chat server's group manager.
        GroupApi.Group group = GroupApi.createGroup(Arrays.asList(friend.id, me.id), "周末爬山", "", "1", null, null);
        loadSession();
        // a group of the chat server that the app's server does not hold
        String unknown = EMClient.getInstance().groupManager()
                .createGroup(String.valueOf(friend.id), "新群", new String[]{String.valueOf(friend.id), String.valueOf(me.id)})
                .getGroupId();
        receive(friend, unknown, "欢迎", true);
        receive(stranger, String.valueOf(me.id), "你好", false);
        receive(friend, group.hxGroupid, "明天几点", true);
        receive(friend, String.valueOf(me.id), "在吗", false);

        // setup() takes the activity through create, start and resume, so the conversation list is
        // attached before the rows are read.
        ChattingRecordsActivity activity = Robolectric.buildActivity(ChattingRecordsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.conversation_list);
        // rows lays the list out 4000 px tall, so all four conversations are children at once and
        // none is left off for lack of space.
        View[] rows = rows(list);
        assertEquals(4, rows.length);
        assertEquals("阿明", name(rows[0]));
        assertEquals("周末爬山", name(rows[1]));

        // A friend's conversation opens NewChattingActivity with chatType 1 and the friend's
        // numeric id as userId. getIntExtra defaults to 0, so a missing extra fails the assertion.
        list.performItemClick(rows[0], 0, 0);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(1, chat.getIntExtra("chatType", 0));
        assertEquals(String.valueOf(friend.id), chat.getStringExtra("userId"));

        // A known group's conversation uses chatType 2 with the chat-server group id. It also sets
        // SaveContacts.currentGroup to the cached group, which the chat screen can then read.
        list.performItemClick(rows[1], 1, 1);
        chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, chat.getIntExtra("chatType", 0));
        assertEquals(group.hxGroupid, chat.getStringExtra("userId"));
        assertEquals(group.hxGroupid, SaveContacts.currentGroup.getHxGroupid());

        // The stranger is not in the friend map, so the click only shows a toast and starts
        // nothing. The group held only by the chat server is refused in the same way.
        list.performItemClick(rows[2], 2, 2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("您们还不是好友,请先添加好友！", ShadowToast.getTextOfLatestToast());
        list.performItemClick(rows[3], 3, 3);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("群组不可用", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Here the group is created after loadSession, so it can reach the SaveContacts cache only
     * through the app reacting to the chat server. waitFor polls until getChatGroup finds it.
     */
    @Test
    public void aGroupThatAnotherUserMakesWithMeReachesTheGroupCacheAndItsConversationOpensTheChat() throws Exception {
        Store.User me = signIn();
        Store.User friend = user("阿明");
        befriend(me, friend);
        loadSession();
        GroupApi.Group group = GroupApi.createGroup(Arrays.asList(friend.id, me.id), "周末爬山", "", "1", null, null);
        waitFor(() -> SaveContacts.getInstance().getChatGroup(group.hxGroupid) != null);
        receive(friend, group.hxGroupid, "欢迎", true);

        ChattingRecordsActivity activity = Robolectric.buildActivity(ChattingRecordsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.conversation_list);
        View row = rows(list)[0];
        assertEquals("周末爬山", name(row));
        list.performItemClick(row, 0, 0);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(2, chat.getIntExtra("chatType", 0));
        assertEquals(group.hxGroupid, chat.getStringExtra("userId"));

        // re-created, as on a rotation, the screen keeps one conversation list and its rows still open the chat
        ActivityController<ChattingRecordsActivity> turned = Robolectric.buildActivity(ChattingRecordsActivity.class).setup();
        // recreate destroys the activity and builds it again, as on a configuration change.
        // Restored fragments and newly created ones then exist side by side.
        turned.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment talk = turned.get().getSupportFragmentManager().getFragments().get(0);
        // Exactly one child in chat_container shows the conversation list was not added a second
        // time by the re-created activity.
        assertEquals(1, ((ViewGroup) talk.getView().findViewById(R.id.chat_container)).getChildCount());
        list = turned.get().findViewById(R.id.conversation_list);
        list.performItemClick(rows(list)[0], 0, 0);
        assertEquals(group.hxGroupid, shadowOf(turned.get()).getNextStartedActivity().getStringExtra("userId"));

        // a second group: the refresh it starts lists the first one once, not again
        waitFor(() -> ShadowLog.getLogsForTag("refreshGroupList:").stream().anyMatch(l -> "刷新成功".equals(l.msg)));
        // The earlier wait makes sure the previous group refresh ("刷新成功" under tag
        // "refreshGroupList:") has finished before the second group triggers another.
        GroupApi.Group second = GroupApi.createGroup(Arrays.asList(friend.id, me.id), "周日骑行", "", "1", null, null);
        waitFor(() -> SaveContacts.getInstance().getChatGroup(second.hxGroupid) != null);
        // Two entries, not three, show that the refresh did not add the first group to the list a
        // second time.
        assertEquals(2, SaveContacts.groupList.size());
    }

    /**
     * Two friends and one unrelated user are seeded; only the befriended two should be listed
     * after loadSession.
     */
    @Test
    public void contactsListTheFriendsFromTheServerAndOpenProfilesFriendSearchAndGroups() throws Exception {
        Store.User me = signIn();
        Store.User friend = user("阿明");
        befriend(me, friend);
        befriend(me, user("小红"));
        user("路人");
        loadSession();
        ChattingRecordsActivity activity = Robolectric.buildActivity(ChattingRecordsActivity.class).setup().get();
        // ll_tab_shopping is the tab that switches to the contacts list. The idle call lets the
        // fragment transaction run before the list is looked up.
        activity.findViewById(R.id.ll_tab_shopping).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.contact_list);
        View[] rows = rows(list);
        // Row 0 is a header holding the add-friend and group entries, so 3 rows are the header
        // plus the 2 friends. The stranger never appears.
        assertEquals(3, rows.length);
        assertEquals("阿明", name(rows[1]));
        assertEquals("小红", name(rows[2]));

        list.performItemClick(rows[1], 1, 1);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(FriendInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The profile is opened by the friend's phone username passed as findId, not by the
        // numeric id.
        assertEquals(friend.username, profile.getStringExtra("findId"));

        // The header's rl_add_friend opens FindFriendActivity and its rl_chat_group opens
        // ChatGroupActivity. Each click is followed by an idle so posted work runs first.
        rows[0].findViewById(R.id.rl_add_friend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FindFriendActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        rows[0].findViewById(R.id.rl_chat_group).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ChatGroupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRecreatedHomeShowsOneConversationListAndOpensMyGroupsOnce() throws Exception {
        signIn();
        loadSession();
        ActivityController<ChattingRecordsActivity> home = Robolectric.buildActivity(ChattingRecordsActivity.class).setup();
        ChattingRecordsActivity activity = home.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.ll_container)).getChildCount());
        activity.findViewById(R.id.ll_tab_shopping).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        rows(activity.findViewById(R.id.contact_list))[0].findViewById(R.id.rl_chat_group).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ChatGroupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRecreatedHomeKeepsOneContactListThatOpensProfiles() throws Exception {
        Store.User me = signIn();
        Store.User friend = user("阿明");
        befriend(me, friend);
        loadSession();
        ActivityController<ChattingRecordsActivity> home = Robolectric.buildActivity(ChattingRecordsActivity.class).setup();
        // The contacts tab is opened before recreate, so its fragment goes through state restore.
        // Counting EaseContactListFragment instances afterwards catches a duplicate list.
        home.get().findViewById(R.id.ll_tab_shopping).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        int lists = 0;
        for (Fragment f : home.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof EaseContactListFragment) lists++;
        }
        assertEquals(1, lists);
        ListView list = home.get().findViewById(R.id.contact_list);
        View[] rows = rows(list);
        // Position 1 skips the header row and must still open the friend's profile from the
        // re-created screen.
        list.performItemClick(rows[1], 1, 1);
        assertEquals(friend.username, shadowOf(home.get()).getNextStartedActivity().getStringExtra("findId"));
    }

    @Test
    public void aGroupJoinApplicationReachingTheOwnerIsRecordedAndShowsTheBadge() throws Exception {
        Store.User me = signIn();
        Store.User applicant = user("阿明");
        // The signed-in user is the group's only member, so join requests for it are delivered to
        // this client.
        GroupApi.Group group = GroupApi.createGroup(Arrays.asList(me.id), "周末爬山", "", "1", null, null);
        loadSession();
        ChattingRecordsActivity activity = Robolectric.buildActivity(ChattingRecordsActivity.class).setup().get();
        View badge = activity.findViewById(R.id.tv_newfriend_request);

        // refused by the server: an applicant it does not know
        EMClient.getInstance().groupManager().receiveJoinRequest(group.hxGroupid, "99999999", "我也去");
        // The server refuses an applicant id it does not know. That refusal shows only as the log
        // line "用户不存在" under tag "tag", so the test waits on the log instead of a view.
        waitFor(() -> ShadowLog.getLogsForTag("tag").stream().anyMatch(l -> "用户不存在".equals(l.msg)));
        // Idling runs any UI update the refusal posted before the badge is checked; it must stay
        // INVISIBLE.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, badge.getVisibility());

        // A known applicant makes both the badge and tv_new_request visible. The server records an
        // application with that applicant and message for this group.
        EMClient.getInstance().groupManager().receiveJoinRequest(group.hxGroupid, String.valueOf(applicant.id), "我也去");
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_new_request).getVisibility());
        GroupApi.Application recorded = GroupApi.APPLICATIONS.stream().filter(a -> a.groupId == group.groupId)
                .findFirst().get();
        assertEquals(applicant.id, recorded.applicant);
        assertEquals("我也去", recorded.message);
    }
}
