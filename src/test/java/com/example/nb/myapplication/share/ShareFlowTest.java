/*
 * Walks one share through its states with two users on the in-process backend, switching the app's
 * session with as() between steps. setUp gives each test amy's share, bob's plan and amy's chat
 * login. In the main test bob applies and amy confirms him, which sets the share to state 1 and
 * makes a server group of both users. Both users then open the group chat through toGroup, amy
 * finishes the share (state 2) and bob deletes his record of it. The second test puts finished
 * shares straight into the store and uses nextAndBack to check that the finished tabs drop the old
 * share's rows when stepping between shares. Each screen is a fresh Robolectric activity, and its
 * tabs are found with page().
 */
package com.example.nb.myapplication.share;

import static com.example.nb.myapplication.TestBackend.waitFor;
import static com.example.nb.myapplication.share.ShareSupport.HOUR;
import static com.example.nb.myapplication.share.ShareSupport.as;
import static com.example.nb.myapplication.share.ShareSupport.click;
import static com.example.nb.myapplication.share.ShareSupport.confirm;
import static com.example.nb.myapplication.share.ShareSupport.next;
import static com.example.nb.myapplication.share.ShareSupport.page;
import static com.example.nb.myapplication.share.ShareSupport.plan;
import static com.example.nb.myapplication.share.ShareSupport.rows;
import static com.example.nb.myapplication.share.ShareSupport.share;
import static com.example.nb.myapplication.share.ShareSupport.text;
import static com.example.nb.myapplication.share.ShareSupport.texts;
import static com.example.nb.myapplication.share.ShareSupport.user;
import static com.example.nb.myapplication.share.ShareSupport.waitToast;
import static com.example.nb.myapplication.share.ShareSupport.withItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import backend.GroupApi;
import backend.ShareApi;
import backend.Store;

import com.example.nb.myapplication.Activity.ApplyShareActivity;
import com.example.nb.myapplication.Activity.Claimer_Detail_Activity;
import com.example.nb.myapplication.Activity.FriendInfoActivity;
import com.example.nb.myapplication.Activity.Issue_share_Activity;
import com.example.nb.myapplication.Activity.JoinShareActivity;
import com.example.nb.myapplication.Activity.Map_LocationActivity;
import com.example.nb.myapplication.Activity.NewChattingActivity;
import com.example.nb.myapplication.Fragments.Finish_JoinShareFragment;
import com.example.nb.myapplication.Fragments.Finish_ShareFragment;
import com.example.nb.myapplication.Fragments.Issue_JoinShareFragment;
import com.example.nb.myapplication.Fragments.Issue_ShareFragment;
import com.example.nb.myapplication.Fragments.Joining_JoinShareFragment;
import com.example.nb.myapplication.Fragments.Shareing_Fragment;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.TestBackend;
import com.example.nb.myapplication.Util.DemoHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.chat.EMClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

/** A share walked from issued through sharing to finished with a second user's plan (J4, J8, J9, J11, J13-J16). */
@RunWith(RobolectricTestRunner.class)
public class ShareFlowTest {
    /**
     * setUp fills these fresh for every test after resetting the server.
     */
    private Store.User amy, bob;
    private int shId, spid;

    @Before
    public void setUp() throws Exception {
        ShareSupport.reset();
        amy = user("阿美");
        bob = user("阿博");
        // amy's phone as her login leaves it: logged in to the chat server, with the app's chat listeners
        ReflectionHelpers.setStaticField(DemoHelper.class, "instance", null); // none yet in a new process
        // getInstance builds a new helper before the login below, so the app's chat listeners are
        // in place when amy logs in.
        DemoHelper.getInstance();
        EMClient.getInstance().login(String.valueOf(amy.id), "pw", TestBackend.IGNORE);
        // Unlike ShareDetailTest, the share's time is an hour past. Bob's plan asks for 2 people
        // at 40 each, the values read back later on his member detail.
        shId = share(amy, "湖边烧烤", "1", 6, 2, System.currentTimeMillis() - HOUR, 114.06, 22.54, "深圳市");
        spid = plan(bob, "想去烧烤", 1, 2, 40, System.currentTimeMillis(), 114.07, 22.55);
    }

    /**
     * The claimer tabs wrap their rows in a pull-to-refresh view; rows are read from its inner
     * ListView.
     */
    static ListView claimers(Fragment f) {
        return f.getView().<PullToRefreshListView>findViewById(R.id.claimer_listview).getRefreshableView();
    }

    static ListView list(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    /**
     * Looks the record up under the API's lock; callers read its fields after the lock is
     * released.
     */
    private static ShareApi.Share stored(int shId) {
        synchronized (ShareApi.LOCK) {
            return ShareApi.SHARES.get(shId);
        }
    }

    /** Taps to_group (twice) and finds the share's group chat opened once. */
    static Intent toGroup(Activity a, Fragment f, int shId) throws Exception {
        // The chat id is the server group's hx id, reached through the share's groupId, so the
        // share must already have a group when this is called.
        String hx = GroupApi.GROUPS.get(stored(shId).groupId).hxGroupid;
        View button = f.getView().findViewById(R.id.to_group);
        button.performClick();
        button.performClick();
        // The wait ends at the first started activity, and next then takes it off the queue.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chat = next(a);
        assertEquals(NewChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(2, chat.getIntExtra("chatType", 0));
        assertEquals(hx, chat.getStringExtra("userId"));
        // The pause and idle give a second lookup, had the second tap started one, time to start
        // its activity before the null check.
        Thread.sleep(300);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertNull("a second tap while the first lookup runs opens nothing", next(a));
        return chat;
    }

    private static org.robolectric.shadows.ShadowActivity shadowOf(Activity a) {
        return org.robolectric.Shadows.shadowOf(a);
    }

    @Test
    public void walksAShareFromIssuedToFinishedWithAnotherUsersPlan() throws Exception {
        // bob applies with his plan
        as(bob);
        // The apply screen gets the share as withItem packs it under "bundle", together with the
        // code the detail screen passes.
        ApplyShareActivity apply = Robolectric.buildActivity(ApplyShareActivity.class,
                withItem(shId, "bundle").putExtra("code", 2132)).setup().get();
        ListView plans = apply.<PullToRefreshListView>findViewById(R.id.join_share_listview).getRefreshableView();
        // Only bob's plan is offered, so one row is expected.
        waitFor(() -> rows(plans).size() == 1);
        plans.performItemClick(rows(plans).get(0), 1, 1);
        // The dialog's root is reached from one of its views, so the lookups below stay inside
        // that dialog.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.join_share_name).getRootView();
        assertEquals("想去烧烤", text(dialog, R.id.join_share_name));
        assertEquals("阿美", text(dialog, R.id.share_username));
        assertEquals("湖边烧烤", text(dialog, R.id.share_name));
        dialog.findViewById(R.id.affirm).performClick();
        waitToast("申请成功");
        // A successful application closes the apply screen.
        assertTrue(apply.isFinishing());

        // amy sees the applicant in the issued tab and confirms him: the share moves to sharing
        as(amy);
        Issue_share_Activity mine = Robolectric.buildActivity(Issue_share_Activity.class).setup().get();
        Issue_ShareFragment issued = page(mine, Issue_ShareFragment.class);
        waitFor(() -> rows(claimers(issued)).size() == 1);
        assertEquals("湖边烧烤", text(issued.getView(), R.id.tv_title));
        assertEquals(Collections.singletonList("想去烧烤"), texts(claimers(issued), R.id.tv_title));
        assertEquals(Collections.singletonList("阿博"), texts(claimers(issued), R.id.tv_promulgator));
        // Ticking the claimer and pressing affirm_share opens a dialog; confirm presses its
        // positive button, which moves the share to the sharing tab.
        rows(claimers(issued)).get(0).findViewById(R.id.checkbox).performClick();
        click(issued, R.id.affirm_share);
        confirm();
        Shareing_Fragment sharing = page(mine, Shareing_Fragment.class);
        waitFor(() -> rows(claimers(sharing)).size() == 1);
        // the share's group chat, for the owner: her phone heard of the group the server made for her
        assertEquals(Arrays.asList(amy.id, bob.id), GroupApi.GROUPS.get(stored(shId).groupId).members);
        toGroup(mine, sharing, shId);
        assertEquals(1, stored(shId).state);
        // now went from 2 to 4: the share's own 2 plus the 2 people of bob's plan.
        assertEquals(4, stored(shId).now);
        assertEquals("4", text(sharing.getView(), R.id.tv_now));
        // Once the share has moved to sharing, the issued tab shows its empty view and its counter
        // reads (0).
        waitFor(() -> issued.getView().findViewById(R.id.ll_null).getVisibility() == View.VISIBLE);
        assertEquals("(0)", text(mine.getWindow().getDecorView(), R.id.tv_count1));

        // the member's detail, profile and place
        rows(claimers(sharing)).get(0).findViewById(R.id.ll_share_item).performClick();
        // The row tap's intent is reused to build the claimer detail screen.
        Claimer_Detail_Activity member = Robolectric.buildActivity(Claimer_Detail_Activity.class, next(mine)).setup().get();
        View m = member.getWindow().getDecorView();
        assertEquals("想去烧烤", text(m, R.id.tv_title));
        assertEquals("阿博", text(m, R.id.tv_promulgator));
        assertEquals("2", text(m, R.id.tv_now));
        assertEquals("40", text(m, R.id.tv_mean));
        // The location text is the plan's address, "福田" plus its title as plan() builds it.
        assertEquals("福田想去烧烤", text(m, R.id.tv_location));
        click(member, R.id.iv_avator);
        assertEquals(String.valueOf(bob.id), next(member).getStringExtra("findId"));
        click(member, R.id.iv_location_share);
        Intent place = next(member);
        assertEquals(Map_LocationActivity.class.getName(), place.getComponent().getClassName());
        assertEquals("22.55", place.getStringExtra("latitude"));

        // bob: his plan left the issued tab and the share is in his joining tab, with its group
        as(bob);
        JoinShareActivity his = Robolectric.buildActivity(JoinShareActivity.class).setup().get();
        Issue_JoinShareFragment hisPlans = page(his, Issue_JoinShareFragment.class);
        // his finished tab, tapped as it opens, has no share to step to
        click(page(his, Finish_JoinShareFragment.class), R.id.next_one);
        click(page(his, Finish_JoinShareFragment.class), R.id.last_one);
        // His plan, now taken into a share, leaves his issued-plans tab empty.
        waitFor(() -> hisPlans.getView().findViewById(R.id.ll_null).getVisibility() == View.VISIBLE);
        Joining_JoinShareFragment joining = page(his, Joining_JoinShareFragment.class);
        waitFor(() -> rows(list(joining, R.id.lv_joining_share)).size() == 1);
        assertEquals("标题：湖边烧烤", text(joining.getView(), R.id.tv_title));
        // The joining counter reads one share of one.
        assertEquals("(1/1)", text(his.getWindow().getDecorView(), R.id.tv_count2));
        toGroup(his, joining, shId); // one process: the group cache stands for his phone's too, told the same way

        // amy finishes the share; it moves to her finished tab
        as(amy);
        // A fresh screen is built so that the sharing tab loads the share's current state from the
        // server.
        mine = Robolectric.buildActivity(Issue_share_Activity.class).setup().get();
        Shareing_Fragment sharing2 = page(mine, Shareing_Fragment.class);
        waitFor(() -> "湖边烧烤".equals(text(sharing2.getView(), R.id.tv_title)));
        click(sharing2, R.id.affirm_share);
        confirm();
        Finish_ShareFragment finished = page(mine, Finish_ShareFragment.class);
        waitFor(() -> rows(claimers(finished)).size() == 1);
        // state 2 follows the state 1 the confirm step set.
        assertEquals(2, stored(shId).state);
        assertEquals("湖边烧烤", text(finished.getView(), R.id.tv_title));

        // bob sees it finished and deletes his record of it
        as(bob);
        his = Robolectric.buildActivity(JoinShareActivity.class).setup().get();
        Finish_JoinShareFragment done = page(his, Finish_JoinShareFragment.class);
        waitFor(() -> rows(list(done, R.id.lv_joining_share)).size() == 1);
        // two taps before its members arrive list them once
        done.getView().findViewById(R.id.next_one).performClick();
        done.getView().findViewById(R.id.last_one).performClick();
        waitFor(() -> MyPlansTest.pending() == 0);
        assertEquals(1, rows(list(done, R.id.lv_joining_share)).size());
        click(done, R.id.delete_share);
        confirm();
        waitFor(() -> done.getView().findViewById(R.id.ll_null).getVisibility() == View.VISIBLE);
        synchronized (ShareApi.LOCK) {
            // The server keeps the plan's record and only marks it deleted; otherwise this get
            // would return null.
            assertTrue(ShareApi.PLANS.get(spid).deleted);
        }
    }

    /** Taps next and, with that share's members on their way, back: the list drops the rows shown at once. */
    private static void nextAndBack(Fragment f, ListView list) throws Exception {
        f.getView().findViewById(R.id.next_one).performClick();
        long end = System.currentTimeMillis() + 10000;
        // The loop polls while the main looper has nothing queued, for up to ten seconds. Back is
        // therefore tapped once work for the next share has been posted, not before.
        while (org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        f.getView().findViewById(R.id.last_one).performClick();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        // With the layout forced, a child count equal to headers plus footers means no item rows
        // from the share just left are still on screen.
        assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getChildCount());
    }

    @Test
    public void finishedTabsListOnlyTheMembersOfTheShareShown() throws Exception {
        // A third user gives the first share two members and the second share one.
        Store.User carl = user("阿卡");
        int camp = share(amy, "山顶露营", "1", 6, 1, System.currentTimeMillis() - HOUR, 114.06, 22.54, "深圳市");
        ManageSharesTest.applies(bob, spid, shId);
        ManageSharesTest.applies(carl, plan(carl, "也想去", 1, 1, 30, System.currentTimeMillis(), 114.07, 22.55), shId);
        ManageSharesTest.applies(bob, plan(bob, "想去露营", 1, 1, 30, System.currentTimeMillis(), 114.07, 22.55), camp);
        synchronized (ShareApi.LOCK) {
            // Every application is set to state 1 and both shares to state 2 directly in the
            // store, skipping the screens the other test walks through.
            for (ShareApi.Apply a : ShareApi.APPLIES.values()) a.state = 1;
            ShareApi.SHARES.get(shId).state = 2;
            ShareApi.SHARES.get(camp).state = 2;
        }
        as(bob);
        Finish_JoinShareFragment done = page(Robolectric.buildActivity(JoinShareActivity.class).setup().get(),
                Finish_JoinShareFragment.class);
        ListView members = list(done, R.id.lv_joining_share);
        // Bob's finished tab first shows two member rows.
        waitFor(() -> rows(members).size() == 2);
        nextAndBack(done, members);
        // After next and back, the rows are the first share's members, bob's plan and carl's plan.
        waitFor(() -> texts(members, R.id.tv_title).equals(Arrays.asList("想去烧烤", "也想去")));

        as(amy);
        Finish_ShareFragment finished = page(Robolectric.buildActivity(Issue_share_Activity.class).setup().get(),
                Finish_ShareFragment.class);
        // Amy owns both finished shares. Her tab opens on the one whose only member is bob's
        // camping plan, and after next and back it shows just that member again.
        waitFor(() -> texts(claimers(finished), R.id.tv_title).equals(Arrays.asList("想去露营")));
        nextAndBack(finished, claimers(finished));
        waitFor(() -> texts(claimers(finished), R.id.tv_title).equals(Arrays.asList("想去露营")));
    }
}
