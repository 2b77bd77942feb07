/*
 * Drives FindFriendActivity against the in-process test backend. One test searches by phone
 * number, by numeric id and by a number nobody registered. The other seeds a pending friend
 * request and a group-join application, then accepts both from the list. Each test resets shared
 * app state with Accounts.freshApp, registers users straight into the backend store and signs in
 * as one of them, so the activity's Volley requests reach that store. Answers arrive
 * asynchronously, so every check that depends on one goes through TestBackend.waitFor.
 */
package com.example.nb.myapplication.account;

import static com.example.nb.myapplication.TestBackend.waitFor;
import static com.example.nb.myapplication.account.Accounts.rows;
import static com.example.nb.myapplication.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import backend.GroupApi;
import backend.Store;

import com.example.nb.myapplication.Activity.FindFriendActivity;
import com.example.nb.myapplication.Activity.FriendInfoActivity;
import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.Util.DemoHelper;
import com.hyphenate.easeui.SaveContacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Finding a user, and the pending friend requests and group-join applications (FindFriendActivity). */
@RunWith(RobolectricTestRunner.class)
public class FindFriendTest {

    /**
     * Types the query and taps search, then waits until either an activity start or any toast
     * appears. A hit opens FriendInfoActivity and yields its findId extra; a miss yields the
     * latest toast text. Toasts are counted for the whole test, so once one has shown, later waits
     * pass at once; misses therefore belong after the hits, as in the test below.
     */
    private static String search(FindFriendActivity find, String text) throws Exception {
        type(find, R.id.et_add_username, text);
        find.findViewById(R.id.btn_add_friend).performClick();
        waitFor(() -> shadowOf(find).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > 0);
        // getNextStartedActivity takes the intent off the queue, so the next search's peek sees
        // only its own start.
        Intent profile = shadowOf(find).getNextStartedActivity();
        if (profile == null) return ShadowToast.getTextOfLatestToast();
        assertEquals(FriendInfoActivity.class.getName(), profile.getComponent().getClassName());
        return profile.getStringExtra("findId");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void findsAUserByPhoneNumberOrIdAndOpensTheProfile() throws Exception {
        Accounts.freshApp();
        Store.User me = Accounts.user("阿强", "secret1");
        Store.User other = Accounts.user("阿明", "secret2");
        Accounts.signInAs(me);
        FindFriendActivity find = Robolectric.buildActivity(FindFriendActivity.class).setup().get();
        // The header shows the signed-in user's phone number after a fixed label, taken from the
        // session that signInAs set.
        assertEquals("我的账号:  " + me.username, ((TextView) find.findViewById(R.id.tv_username)).getText().toString());
        // A search by phone number and a search by id both open the profile, and findId carries
        // the typed text unchanged.
        assertEquals(other.username, search(find, other.username));
        assertEquals(String.valueOf(other.id), search(find, String.valueOf(other.id)));
        // Accounts.phone() draws a number no registered user has, so this search ends in a toast
        // instead of a profile.
        assertEquals("用户不存在", search(find, Accounts.phone()));
    }

    @Test
    public void listsFriendRequestsAndJoinApplicationsAndAcceptsThem() throws Exception {
        Accounts.freshApp();
        Store.User me = Accounts.user("阿强", "secret1");
        Store.User inviter = Accounts.user("阿明", "secret2");
        Store.User applicant = Accounts.user("小红", "secret3");
        Accounts.signInAs(me);
        Accounts.loadFriends();
        // Builds a new helper, because freshApp cleared the one from any earlier test.
        DemoHelper.getInstance();
        Store.FriendRequest request = new Store.FriendRequest();
        request.to = me.id;
        request.from = inviter.id;
        request.message = "理由:一起打球";
        BackendServer.STORE.friendRequests.add(request);
        // The group has only the signed-in user as a member, so the applicant's membership at the
        // end can come only from accepting the application.
        GroupApi.Group group = GroupApi.createGroup(Arrays.asList(me.id), "周末爬山", "", "1", null, null);
        GroupApi.Application application = new GroupApi.Application();
        application.groupId = group.groupId;
        application.applicant = applicant.id;
        application.message = "我也去";
        GroupApi.APPLICATIONS.add(application);
        // a screen left before its lists are back (the network holds them until then)
        MyApplication.getQueue().stop();
        // The first screen is created and then torn down while the queue is stopped, so its list
        // requests are answered only after it is gone. After the queue restarts, settle waits
        // until no request is left, so those late answers land before the second screen opens.
        Robolectric.buildActivity(FindFriendActivity.class).setup().pause().stop().destroy();
        MyApplication.getQueue().start();
        Accounts.settle();

        FindFriendActivity find = Robolectric.buildActivity(FindFriendActivity.class).setup().get();
        ListView list = find.findViewById(R.id.listview);
        // Two rows are expected: the friend request first, then the join application.
        waitFor(() -> list.getAdapter().getCount() == 2);
        View[] rows = rows(list);
        assertEquals("阿明", text(rows[0], R.id.nickname));
        assertEquals("理由:一起打球", text(rows[0], R.id.reason));
        assertEquals(View.INVISIBLE, rows[0].findViewById(R.id.group_sign).getVisibility());
        assertEquals("小红(请求加入群聊：周末爬山)", text(rows[1], R.id.nickname));
        assertEquals(View.VISIBLE, rows[1].findViewById(R.id.group_sign).getVisibility());

        // Accepting the friend request must befriend both users on the server, add the inviter to
        // the contact cache and drop the row, leaving one.
        rows[0].findViewById(R.id.btn_adopt).performClick();
        waitFor(() -> SaveContacts.map.containsKey(String.valueOf(inviter.id)) && list.getAdapter().getCount() == 1);
        assertTrue(BackendServer.STORE.friendsOf(me.id).contains(inviter.id));
        assertTrue(BackendServer.STORE.friendsOf(inviter.id).contains(me.id));

        // The rows are laid out again because the list changed; the single remaining row is the
        // application, and accepting it adds the applicant to the group.
        rows(list)[0].findViewById(R.id.btn_adopt).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertTrue(group.members.contains(applicant.id));
    }
}
