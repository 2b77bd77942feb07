/*
 * Robolectric tests of ChatGroupDetailsActivity, the screen for one group's members and settings.
 * Each test signs in through GroupTestSupport, builds a group with a given owner and members, and
 * opens the details screen for its chat-server id. It then acts on the screen and checks the
 * backend's group record and the chat server's group. The member grid's adapter holds the member
 * tiles followed by extra tiles, so expected counts are member count plus extras. Toasts, dialogs
 * and started intents are read through Robolectric shadows, and server replies are awaited with
 * waitFor.
 */
package com.example.nb.myapplication.groups;

import static com.example.nb.myapplication.TestBackend.waitFor;
import static com.example.nb.myapplication.groups.GroupTestSupport.group;
import static com.example.nb.myapplication.groups.GroupTestSupport.openDetails;
import static com.example.nb.myapplication.groups.GroupTestSupport.signIn;
import static com.example.nb.myapplication.groups.GroupTestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import backend.GroupApi;
import backend.Oss;
import backend.Store;

import com.example.nb.myapplication.Activity.AddChatGroupActivity;
import com.example.nb.myapplication.Activity.ChatGroupDetailsActivity;
import com.example.nb.myapplication.Activity.FriendInfoActivity;
import com.example.nb.myapplication.Activity.NewChattingActivity;
import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.Util.DemoHelper;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.domain.EaseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/** The group details screen: members, invitations, removals, group info and leaving. */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailsTest {

    /**
     * Opens the details screen for the group's hxGroupid through GroupTestSupport.openDetails and
     * returns the created activity.
     */
    private static ChatGroupDetailsActivity details(GroupApi.Group g) throws Exception {
        return openDetails(g.hxGroupid).get();
    }

    private static GridView grid(Activity a) {
        return a.findViewById(R.id.gridview);
    }

    /**
     * Reads the nickname of the grid adapter item at position. The extra tiles also carry a label
     * here, such as "加载更多" or "删除成员".
     */
    private static String tile(Activity a, int position) {
        return ((com.example.nb.myapplication.Entity.ChatGroupUser) grid(a).getAdapter().getItem(position)).getNickname();
    }

    /**
     * Creates n server users named 成员0, 成员1 and so on. Each gets its own id and phone username
     * through GroupTestSupport.user.
     */
    private static Store.User[] users(int n) {
        Store.User[] users = new Store.User[n];
        for (int i = 0; i < n; i++) users[i] = user("成员" + i);
        return users;
    }

    @Test
    public void showsTheGroupAndItsMembersPageByPage() throws Exception {
        Store.User me = signIn();
        // The owner, PAGE_SIZE - 1 others and me make PAGE_SIZE + 1 members, one more than fits on
        // the first page.
        Store.User[] others = users(GroupApi.PAGE_SIZE - 1);
        GroupApi.Group g = group("十一人群", user("群主"), others);
        g.members.add(me.id);
        ChatGroupDetailsActivity a = details(g);
        assertEquals("十一人群", ((TextView) a.findViewById(R.id.tv_modification_name)).getText().toString());
        assertEquals("介绍十一人群", ((TextView) a.findViewById(R.id.tv_detail)).getText().toString());
        assertEquals(String.valueOf(g.groupId), ((TextView) a.findViewById(R.id.tv_mygroupId)).getText().toString());
        // The first page holds PAGE_SIZE members plus two extra tiles, so the count is PAGE_SIZE +
        // 2 and "加载更多" sits right after the last member. The class label arrives separately and is
        // awaited on its own.
        waitFor(() -> grid(a).getAdapter().getCount() == GroupApi.PAGE_SIZE + 2);
        waitFor(() -> "交友".equals(((TextView) a.findViewById(R.id.tv_groupclass)).getText().toString()));
        assertEquals("群主", tile(a, 0));
        assertEquals("加载更多", tile(a, GroupApi.PAGE_SIZE));

        TextView more = a.findViewById(R.id.load_move_user);
        more.performClick();
        // After loading more, all PAGE_SIZE + 1 members are shown plus two tiles. "删除成员" is last
        // at PAGE_SIZE + 2, giving PAGE_SIZE + 3 items.
        waitFor(() -> grid(a).getAdapter().getCount() == GroupApi.PAGE_SIZE + 3);
        assertEquals("删除成员", tile(a, GroupApi.PAGE_SIZE + 2));
        // A further click finds no more members. It shows "没有更多成员了", relabels the button "加载完成"
        // and disables it.
        more.performClick();
        waitFor(() -> "没有更多成员了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("加载完成", more.getText().toString());
        assertFalse(more.isEnabled());

        // The grid listener is driven by position only, so a null view is passed. Position 1 is
        // the first non-owner member, whose phone username goes out as findId.
        grid(a).performItemClick(null, 1, 1);
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(FriendInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(others[0].username, profile.getStringExtra("findId"));
    }

    @Test
    public void invitesFriendsAndLoadsMembersAgain() throws Exception {
        Store.User me = signIn();
        Store.User member = user("老成员");
        Store.User friend = user("新朋友");
        // Members are me, 老成员 and PAGE_SIZE others, PAGE_SIZE + 2 in all. The first page therefore
        // shows PAGE_SIZE + 2 items and the full list PAGE_SIZE + 4.
        Store.User[] others = users(GroupApi.PAGE_SIZE);
        GroupApi.Group g = group("邀请群", me, member);
        g.members.addAll(java.util.Arrays.asList(java.util.Arrays.stream(others).map(u -> u.id).toArray(Integer[]::new)));
        // The friend map given to DemoHelper holds one existing member and one non-member, keyed
        // by numeric id. From it the picker builds its rows.
        Map<String, EaseUser> contacts = new HashMap<>();
        for (Store.User u : new Store.User[]{member, friend}) {
            EaseUser c = new EaseUser(u.username);
            c.setNickname(u.nickname);
            c.setFriendId(u.id);
            contacts.put(String.valueOf(u.id), c);
        }
        DemoHelper.setmap(contacts);
        ChatGroupDetailsActivity a = details(g);
        waitFor(() -> grid(a).getAdapter().getCount() == GroupApi.PAGE_SIZE + 2);
        TextView more = a.findViewById(R.id.load_move_user);
        more.performClick();
        waitFor(() -> grid(a).getAdapter().getCount() == GroupApi.PAGE_SIZE + 4);
        more.performClick();
        waitFor(() -> !more.isEnabled());

        // Position PAGE_SIZE + 2 is the tile right after the last of the PAGE_SIZE + 2 members. It
        // starts the picker with type "addgroupfriend", and that intent is passed on to build
        // AddChatGroupActivity.
        grid(a).performItemClick(null, GroupApi.PAGE_SIZE + 2, 0);
        Intent invite = shadowOf(a).getNextStartedActivity();
        assertEquals("addgroupfriend", invite.getType());
        AddChatGroupActivity picker = Robolectric.buildActivity(AddChatGroupActivity.class, invite).setup().get();
        android.view.View memberRow = null, friendRow = null;
        for (android.view.View row : GroupTestSupport.rows(picker.findViewById(R.id.list))) {
            String name = ((TextView) row.findViewById(R.id.name)).getText().toString();
            if (name.equals("老成员")) memberRow = row;
            if (name.equals("新朋友")) friendRow = row;
        }
        // An existing member's checkbox is disabled, so only 新朋友 can be chosen. The main looper is
        // idled after the row click so the selection is applied before sending.
        assertFalse("a member can not be picked again", memberRow.findViewById(R.id.checkbox).isEnabled());
        friendRow.performClick();
        ShadowLooper.idleMainLooper();
        picker.findViewById(R.id.btn_send_request).performClick();
        waitFor(picker::isFinishing);
        // The invitation is checked on both the app server's member list and the chat server's
        // group.
        assertTrue(g.members.contains(friend.id));
        assertTrue(EMClient.getInstance().groupManager().getGroup(g.hxGroupid).getMembers().contains(String.valueOf(friend.id)));

        // After the invitation the grid reloads to the first page (PAGE_SIZE + 2 items) and
        // re-enables loading. One more load then shows PAGE_SIZE + 3 members plus two tiles,
        // PAGE_SIZE + 5 items.
        waitFor(() -> grid(a).getAdapter().getCount() == GroupApi.PAGE_SIZE + 2);
        assertTrue("more members can be loaded again", more.isEnabled());
        more.performClick();
        waitFor(() -> grid(a).getAdapter().getCount() == GroupApi.PAGE_SIZE + 5);
    }

    @Test
    public void theOwnerRemovesAMember() throws Exception {
        Store.User me = signIn();
        Store.User member = user("要移除的人");
        GroupApi.Group g = group("移除群", me, member);
        ChatGroupDetailsActivity a = details(g);
        // Four items are the owner, the one member and two extra tiles; after the removal the
        // count drops to 3.
        waitFor(() -> grid(a).getAdapter().getCount() == 4);

        // Long-clicking position 0, the owner's own tile, opens no dialog. Position 1 opens an
        // AlertDialog whose positive button removes the member from both servers.
        grid(a).getOnItemLongClickListener().onItemLongClick(grid(a), null, 0, 0);
        assertNull("no dialog for the owner's own tile", ShadowDialog.getLatestDialog());
        grid(a).getOnItemLongClickListener().onItemLongClick(grid(a), null, 1, 1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) confirm).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(g.members.contains(member.id));
        assertFalse(EMClient.getInstance().groupManager().getGroup(g.hxGroupid).getMembers().contains(String.valueOf(member.id)));
        waitFor(() -> grid(a).getAdapter().getCount() == 3);
    }

    @Test
    public void onlyTheOwnerChangesTheGroupAndSharedGroupsAreLocked() throws Exception {
        // The signed-in user is a plain member here. Both the removal and the rename are refused
        // by toast, and no dialog is opened.
        Store.User me = signIn();
        GroupApi.Group g = group("别人的群", user("群主"), user("成员"), me);
        ChatGroupDetailsActivity a = details(g);
        waitFor(() -> grid(a).getAdapter().getCount() == 5);
        grid(a).getOnItemLongClickListener().onItemLongClick(grid(a), null, 1, 1);
        assertEquals("只有群主才能删除群成员", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.ll_chatgroup_name).performClick();
        assertEquals("只有群主才能修改群信息", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        GroupApi.Group shared = group("共享的群", me, user("参与者"));
        // Setting gsid to "17" on the record makes the screen treat the group as shared.
        // tv_mygroupId then reads "共享群" instead of the id, and even the owner may neither remove
        // members nor edit the intro.
        shared.gsid = "17";
        ChatGroupDetailsActivity s = details(shared);
        waitFor(() -> grid(s).getAdapter().getCount() == 4);
        assertEquals("共享群", ((TextView) s.findViewById(R.id.tv_mygroupId)).getText().toString());
        grid(s).getOnItemLongClickListener().onItemLongClick(grid(s), null, 1, 1);
        assertEquals("共享群组不可删除成员", ShadowToast.getTextOfLatestToast());
        s.findViewById(R.id.tv_detail).performClick();
        assertEquals("共享群组不能修改群详细", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOwnerRenamesAndEditsTheIntro() throws Exception {
        Store.User me = signIn();
        GroupApi.Group g = group("旧名字", me);
        ChatGroupDetailsActivity a = details(g);

        // A blank name is refused with "内容为空" and the stored name stays "旧名字". The second attempt
        // saves "新名字" on both the screen and the record.
        a.findViewById(R.id.ll_chatgroup_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText(" ");
        ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("内容为空", ShadowToast.getTextOfLatestToast());
        assertEquals("旧名字", g.name);

        a.findViewById(R.id.ll_chatgroup_name).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText("新名字");
        ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        TextView name = a.findViewById(R.id.tv_modification_name);
        waitFor(() -> "新名字".equals(name.getText().toString()));
        assertEquals("新名字", g.name);

        // Editing the intro saves desc only; the assertion after it shows the name is left as
        // renamed.
        a.findViewById(R.id.tv_detail).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText("每周六一起读书");
        ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "每周六一起读书".equals(g.desc));
        assertEquals("新名字", g.name);
    }

    @Test
    public void theOwnerChangesTheClass() throws Exception {
        Store.User me = signIn();
        GroupApi.Group g = group("换类别", me);
        ChatGroupDetailsActivity a = details(g);
        TextView label = a.findViewById(R.id.tv_groupclass);
        waitFor(() -> "交友".equals(label.getText().toString()));

        // The class dialog's grid has one entry per GroupApi.CLASSES. Clicking position 3 and
        // dismissing ends with label "运动" and gsid "4", one more than the position.
        a.findViewById(R.id.ll_group_class).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView classes = dialog.findViewById(R.id.gv_class);
        assertEquals(GroupApi.CLASSES.length, classes.getAdapter().getCount());
        classes.performItemClick(null, 3, 3);
        dialog.dismiss();
        waitFor(() -> "运动".equals(label.getText().toString()));
        assertEquals("4", g.gsid);
    }

    @Test
    public void theOwnerChangesTheIconAndAFailedSaveIsShown() throws Exception {
        Store.User me = signIn();
        // isloop is set and OSS initialised before opening the screen; the upload needs
        // SaveContacts.oss, which is awaited.
        MyApplication.isloop = true; // as a new process has it (a logout in an earlier test clears it)
        MyApplication.initializeOSS();
        waitFor(() -> SaveContacts.oss != null);
        GroupApi.Group g = group("换头像", me);
        ChatGroupDetailsActivity a = details(g);

        pickIcon(a);
        // A saved icon name means the upload succeeded. The object is stored under "/" +
        // bucketName + "/" + icon in the fake OSS.
        waitFor(() -> !g.icon.isEmpty());
        assertNotNull(Oss.OBJECTS.get("/" + SaveContacts.bucketName + "/" + g.icon));

        // With the group record gone, the upload can still run but the server save fails. The
        // screen must show "服务器保存失败！".
        GroupApi.GROUPS.remove(g.groupId);
        pickIcon(a);
        waitFor(() -> "服务器保存失败！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Clicking the group icon must start an ACTION_PICK intent carrying an EXTRA_OUTPUT uri. A
     * 30x30 JPEG is written to that path and the result is delivered with an empty Intent, so the
     * only image is the one at the output path.
     */
    private static void pickIcon(ChatGroupDetailsActivity a) throws Exception {
        a.findViewById(R.id.group_touxiang).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri output = pick.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void clearsTheChatHistoryAndMutesTheGroup() throws Exception {
        Store.User me = signIn();
        GroupApi.Group g = group("聊天群", me, user("朋友"));
        ChatGroupDetailsActivity a = details(g);
        // One group message is sent first so that clearing history has a message to remove: 1
        // before, 0 after.
        EMMessage message = EMMessage.createTxtSendMessage("大家好", g.hxGroupid);
        message.setChatType(EMMessage.ChatType.GroupChat);
        EMClient.getInstance().chatManager().sendMessage(message);
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(g.hxGroupid);
        assertEquals(1, conversation.getAllMessages().size());

        a.findViewById(R.id.clear_all_history).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("已清空聊天记录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, conversation.getAllMessages().size());

        // Muting stores the group id under its own key in preferences named after my user id.
        // Muting a second group and then unmuting the first leaves only the second's entry, ""
        // being the default for a missing key.
        a.findViewById(R.id.togglebtn_refuse_message).performClick();
        String prefs = String.valueOf(me.id);
        assertEquals(g.hxGroupid, a.getSharedPreferences(prefs, Context.MODE_PRIVATE).getString(g.hxGroupid, ""));
        GroupApi.Group other = group("另一个群", me);
        details(other).findViewById(R.id.togglebtn_refuse_message).performClick();
        a.findViewById(R.id.togglebtn_refuse_message).performClick();
        assertEquals("", a.getSharedPreferences(prefs, Context.MODE_PRIVATE).getString(g.hxGroupid, ""));
        assertEquals(other.hxGroupid, a.getSharedPreferences(prefs, Context.MODE_PRIVATE).getString(other.hxGroupid, ""));
    }

    @Test
    public void showsOrHidesTheGroupOnTheMap() throws Exception {
        Store.User me = signIn();
        GroupApi.Group g = group("地图群", me);
        ChatGroupDetailsActivity a = details(g);
        // The first click hides the group, with toast "已关闭" and mapState "1". The second shows it
        // again, with "已打开" and "0".
        a.findViewById(R.id.togglebtn_hint_on_map).performClick();
        waitFor(() -> "已关闭".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", g.mapState);
        a.findViewById(R.id.togglebtn_hint_on_map).performClick();
        waitFor(() -> "已打开".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", g.mapState);
    }

    @Test
    public void aMemberLeavesAndTheOwnerDissolves() throws Exception {
        // The owner is created before signIn; the signed-in user is a plain member of the first
        // group.
        Store.User owner = user("群主");
        Store.User me = signIn();
        GroupApi.Group g = group("要离开的群", owner, me);
        ChatGroupDetailsActivity a = details(g);
        // A member's exit removes only that member from both servers and finishes the screen. The
        // owner's exit on the second group deletes the group from GroupApi.GROUPS and from the
        // chat server.
        a.findViewById(R.id.btn_exit_group).performClick();
        waitFor(a::isFinishing);
        assertFalse(g.members.contains(me.id));
        assertFalse(EMClient.getInstance().groupManager().getGroup(g.hxGroupid).getMembers().contains(String.valueOf(me.id)));

        GroupApi.Group mine = group("要解散的群", me, owner);
        ChatGroupDetailsActivity b = details(mine);
        b.findViewById(R.id.btn_exit_group).performClick();
        waitFor(b::isFinishing);
        assertNull(GroupApi.GROUPS.get(mine.groupId));
        assertNull(EMClient.getInstance().groupManager().getGroup(mine.hxGroupid));
    }
}
