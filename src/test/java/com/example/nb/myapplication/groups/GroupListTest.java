/*
 * Robolectric tests that drive the group screens against the test backend and the chat client.
 * They cover three flows: listing every page of my groups and opening one as a chat, creating a
 * group from ticked contacts, and searching for a group by name and applying to join it. Each test
 * first signs in through GroupTestSupport, which starts the backend, and creates the users and
 * groups it needs before opening a screen. The static SaveContacts.groupList and the backend's
 * GroupApi.GROUPS and GroupApi.APPLICATIONS persist between tests, so names are made unique and
 * lookups filter by owner or id. waitFor polls until the screens' background loads land.
 */
package com.example.nb.myapplication.groups;

import static com.example.nb.myapplication.TestBackend.waitFor;
import static com.example.nb.myapplication.groups.GroupTestSupport.group;
import static com.example.nb.myapplication.groups.GroupTestSupport.rows;
import static com.example.nb.myapplication.groups.GroupTestSupport.signIn;
import static com.example.nb.myapplication.groups.GroupTestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.GroupApi;
import backend.Store;

import com.example.nb.myapplication.Activity.AddChatGroupActivity;
import com.example.nb.myapplication.Activity.ChatGroupActivity;
import com.example.nb.myapplication.Activity.FindGroupActivity;
import com.example.nb.myapplication.Activity.NewChattingActivity;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.Util.DemoHelper;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.domain.EaseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** My groups, creating a group, searching groups and applying to join. */
@RunWith(RobolectricTestRunner.class)
public class GroupListTest {

    @Test
    public void listsEveryPageOfMyGroupsAndOpensTheChat() throws Exception {
        Store.User me = signIn();
        // Two more groups than a page holds, so the list is only complete once the screen has
        // fetched a second page.
        int count = GroupApi.PAGE_SIZE + 2;
        GroupApi.Group first = null;
        for (int i = 0; i < count; i++) {
            GroupApi.Group g = group("我的群" + i, i % 2 == 0 ? me : user("owner"), me);
            // Group 0 is kept because its chat id is the one the opened chat must carry.
            if (first == null) first = g;
        }
        ActivityController<ChatGroupActivity> screen = Robolectric.buildActivity(ChatGroupActivity.class).setup();
        ChatGroupActivity activity = screen.get();
        ListView list = activity.findViewById(R.id.listview_chatgroup);
        // Waits until the shared group list holds every group, which means every page has arrived.
        waitFor(() -> SaveContacts.groupList.size() == count);
        // The adapter has one row ahead of the groups, since row 1 shows 我的群0, hence count + 1.
        assertEquals(count + 1, list.getAdapter().getCount());
        View row = rows(list).get(1);
        // Groups are listed in the order they were created, so the first group row is 我的群0.
        assertEquals("我的群0", ((TextView) row.findViewById(R.id.tv_username)).getText().toString());

        // Taps adapter position 1, the first group row.
        list.performItemClick(row, 1, 1);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewChattingActivity.class.getName(), chat.getComponent().getClassName());
        // A chatType of 2 is what GroupTestSupport.openDetails also sends when it opens a group
        // chat.
        assertEquals(2, chat.getIntExtra("chatType", 0));
        // The chat is addressed by the chat server's group id, not by the app server's groupId.
        assertEquals(first.hxGroupid, chat.getStringExtra("userId"));

        // back on the list, which loads its pages again while the user scrolls it
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // Gives the list a real size so the scroll below actually moves it; an unlaid list would
        // not scroll.
        list.layout(0, 0, 480, 300);
        // Pausing and resuming reloads the list. The count must match again afterwards, so a
        // reload replaces the groups rather than appending a second copy.
        screen.pause().resume();
        list.scrollListBy(200);
        waitFor(() -> SaveContacts.groupList.size() == count);
        assertEquals(count + 1, list.getAdapter().getCount());
    }

    @Test
    public void createsAGroupOfTheTickedFriends() throws Exception {
        // Only the friend will be ticked; the other contact checks that an unticked one stays out
        // of the group.
        Store.User me = signIn();
        Store.User friend = user("阿明");
        Store.User other = user("小红");
        Map<String, EaseUser> contacts = new HashMap<>();
        for (Store.User u : new Store.User[]{friend, other}) {
            EaseUser c = new EaseUser(u.username);
            c.setNickname(u.nickname);
            c.setFriendId(u.id);
            contacts.put(String.valueOf(u.id), c);
        }
        // The picker screen builds its rows from this contact map, which is keyed by the user id
        // as a string.
        DemoHelper.setmap(contacts);
        ActivityController<ChatGroupActivity> listScreen = Robolectric.buildActivity(ChatGroupActivity.class).setup();
        ListView groups = listScreen.get().findViewById(R.id.listview_chatgroup);
        // With no groups yet, only the one extra row is present.
        waitFor(() -> groups.getAdapter().getCount() == 1);
        listScreen.get().findViewById(R.id.ll_create_chat_group).performClick();
        Intent create = shadowOf(listScreen.get()).getNextStartedActivity();
        // Built from the intent the list screen started, so the picker gets the same extras.
        AddChatGroupActivity activity = Robolectric.buildActivity(AddChatGroupActivity.class, create).setup().get();
        Button confirm = activity.findViewById(R.id.btn_send_request);

        confirm.performClick();
        // Confirming with nobody ticked opens no name dialog.
        assertNull("no friend ticked yet", ShadowDialog.getLatestDialog());
        List<View> rows = rows(activity.findViewById(R.id.list));
        View friendRow = null;
        // Finds the row by name, because the row order is not assumed.
        for (View r : rows) {
            if ("阿明".equals(((TextView) r.findViewById(R.id.name)).getText().toString())) friendRow = r;
        }
        friendRow.performClick();
        // Runs the pending main-thread work so the tick is applied before confirming.
        ShadowLooper.idleMainLooper();
        confirm.performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.et_detail);
        // A name of only spaces counts as empty and must be refused with a toast.
        name.setText("  ");
        dialog.findViewById(R.id.affirm).performClick();
        assertEquals("群昵称不能为空。", ShadowToast.getTextOfLatestToast());

        name.setText("周末爬山");
        dialog.findViewById(R.id.affirm).performClick();
        // A successful creation finishes the picker.
        waitFor(activity::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        GroupApi.Group made = null;
        // GROUPS keeps groups from other tests, so the new one is found by owner and name.
        for (GroupApi.Group g : GroupApi.GROUPS.values()) {
            if (g.owner == me.id && "周末爬山".equals(g.name)) made = g;
        }
        // Members are me (the owner) first and then only the ticked friend.
        assertEquals(List.of(me.id, friend.id), made.members);
        // The chat server's group holds the same members, as id strings in the same order.
        assertEquals(List.of(String.valueOf(me.id), String.valueOf(friend.id)),
                EMClient.getInstance().groupManager().getGroup(made.hxGroupid).getMembers());
        assertTrue(made.longitude != null && made.latitude != null);

        // Going back to the list reloads it, and the new group must be its only group.
        listScreen.pause().resume();
        waitFor(() -> SaveContacts.groupList.size() == 1);
        assertEquals("周末爬山", SaveContacts.groupList.get(0).getGroupName());
    }

    @Test
    public void findsGroupsByNameAndAppliesToJoin() throws Exception {
        Store.User owner = user("群主");
        // The owner's id in the name makes the search match only this group, even with groups from
        // other tests present.
        GroupApi.Group book = group("读书会" + owner.id, owner);
        Store.User me = signIn();
        FindGroupActivity activity = Robolectric.buildActivity(FindGroupActivity.class).setup().get();
        Button search = activity.findViewById(R.id.btn_add_group);
        ListView list = activity.findViewById(R.id.listview);

        search.performClick();
        // An empty search box gives this toast and sends no request.
        assertEquals("内容为空！", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_add_groupname)).setText("读书会" + owner.id);
        search.performClick();
        // The one matching group fills the list; the toast confirms the search.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("搜索成功！", ShadowToast.getTextOfLatestToast());
        View row = rows(list).get(0);
        assertEquals("读书会" + owner.id, ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        // Tapping the row's add text sends a join request to the chat server, recorded under my id
        // as a string.
        row.findViewById(R.id.tv_add).performClick();
        waitFor(() -> "已发送添加请求".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(EMClient.getInstance().groupManager().getGroup(book.hxGroupid).getJoinRequests()
                .containsKey(String.valueOf(me.id)));
        // The row's button then reads 已申请, so the same group is not applied to twice from this
        // row.
        assertEquals("已申请", ((TextView) rows(list).get(0).findViewById(R.id.tv_add)).getText().toString());

        // a search the server refuses (the session ended on another phone) leaves no rows of the last one
        me.token = "ended";
        search.performClick();
        waitFor(() -> "搜索失败！".equals(ShadowToast.getTextOfLatestToast()));
        // The refused search clears the rows of the previous result.
        assertEquals(0, rows(list).size());

        // the chat server tells the owner's app, which records the application for the owner
        GroupTestSupport.signInAs(owner);
        // Clears the helper's static instance so the next getInstance builds a new helper under
        // the owner's session; the join request below must reach it and end up in
        // GroupApi.APPLICATIONS.
        ReflectionHelpers.setStaticField(DemoHelper.class, "instance", null);
        DemoHelper.getInstance();
        EMClient.getInstance().groupManager().receiveJoinRequest(book.hxGroupid, String.valueOf(me.id), "来自查找群！");
        waitFor(() -> GroupApi.APPLICATIONS.stream().anyMatch(x -> x.groupId == book.groupId && x.applicant == me.id));
    }
}
