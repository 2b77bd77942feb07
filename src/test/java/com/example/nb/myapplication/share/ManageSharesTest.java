/*
 * Drives the share owner's screens under Robolectric against the in-process backend, then checks
 * both what the views show and the records kept in the ShareApi maps. Each test starts from
 * ShareSupport.reset(), seeds users, shares and plans, and switches the logged-in user with as()
 * before building each activity. List loads are asynchronous, so every check on rows or texts
 * waits with waitFor first. stored and storedPlan read the backend maps under ShareApi.LOCK.
 * applies posts an application as another user and then logs the previous user back in. The steps
 * within a test depend on each other in order, since each one changes the share's state and its
 * member count.
 */
package com.example.nb.myapplication.share;

import static com.example.nb.myapplication.TestBackend.waitFor;
import static com.example.nb.myapplication.share.ShareFlowTest.claimers;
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import backend.ShareApi;
import backend.Store;

import com.example.nb.myapplication.Activity.FindApplyer_Activity;
import com.example.nb.myapplication.Activity.Find_JoinShareList_Activity;
import com.example.nb.myapplication.Activity.Issue_share_Activity;
import com.example.nb.myapplication.Adapter.JoinShareListAdapetr;
import com.example.nb.myapplication.Fragments.Finish_ShareFragment;
import com.example.nb.myapplication.Fragments.Issue_ShareFragment;
import com.example.nb.myapplication.Fragments.Shareing_Fragment;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.model.ShareModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/** The owner's side: matching plans and their sorts (J10), more applicants (J12), removing members and deleting in each tab (J8, J9, J11). */
@RunWith(RobolectricTestRunner.class)
public class ManageSharesTest {

    /**
     * Holds ShareApi.LOCK for the read so it cannot interleave with a backend handler changing the
     * map; after a delete the tests expect null here.
     */
    private static ShareApi.Share stored(int shId) {
        synchronized (ShareApi.LOCK) {
            return ShareApi.SHARES.get(shId);
        }
    }

    /**
     * Same locked read for plans; a plan's state is 0 while it is free and 1 once a share has
     * taken it, as the assertions below show.
     */
    private static ShareApi.Plan storedPlan(int spid) {
        synchronized (ShareApi.LOCK) {
            return ShareApi.PLANS.get(spid);
        }
    }

    /** The plan's owner applies it to the share through the app's request (what ApplyShareActivity sends). */
    static void applies(Store.User owner, int spid, int shId) throws Exception {
        // Remembers who is logged in, so that user can be restored at the end after acting as the
        // plan owner.
        int me = com.hyphenate.easeui.User.getId();
        as(owner);
        // The callback stores either "ok" or the failure object, so waitFor ends on success or
        // failure alike, and the assertion then shows the failure.
        AtomicReference<Object> done = new AtomicReference<>();
        ShareModel.getInstance().AffirmShare(String.valueOf(spid), String.valueOf(shId),
                com.example.nb.myapplication.Constant.Constant.APPLY_JOIN_SHARE, new ObjectCallBack() {
                    @Override
                    public void onLoginSucceed(Object o) {
                        done.set("ok");
                    }

                    @Override
                    public void onLoginFailed(Object o) {
                        done.set(o);
                    }
                });
        waitFor(() -> done.get() != null);
        // The previous user is restored before the assertion, so a failed application still leaves
        // the session as it was; the previous id must exist in BackendServer.STORE.users.
        as(backend.BackendServer.STORE.users.get(me));
        assertEquals("ok", done.get());
    }

    /**
     * Opens the sort popup, takes the popup Robolectric recorded last, and clicks row i of its
     * list; the test only shows that 1 reverses the default order and 2 restores it.
     */
    private static void sort(Find_JoinShareList_Activity a, int i) {
        click(a, R.id.tv_sort);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.sex_class_list);
        list.performItemClick(list.getChildAt(i), i, i);
    }

    @Test
    public void ownerPicksMatchingPlansAddsApplicantsAndRemovesAMember() throws Exception {
        ShareSupport.reset();
        Store.User amy = user("阿美"), bob = user("阿博"), carl = user("阿卡");
        long now = System.currentTimeMillis();
        // Amy's share starts with 1 in its now count; carl's plan below passes 3 and bob's passes
        // 2, which gives the counts 4, 6 and 3 asserted later.
        int shId = share(amy, "湖边烧烤", "1", 10, 1, now + 5 * HOUR, 114.06, 22.54, "深圳市");
        int near = plan(bob, "近处计划", 1, 2, 30, now + HOUR, 114.07, 22.55);
        int rich = plan(carl, "远处计划", 1, 3, 90, now + 5 * HOUR, 113.26, 23.13);
        // This plan passes 2 where the other two pass 1, and the list is expected to hold only two
        // rows, so it is the plan that does not match.
        plan(user("阿丁"), "玩乐计划", 2, 1, 20, now + 5 * HOUR, 114.06, 22.54);
        as(amy);

        Find_JoinShareList_Activity find = Robolectric.buildActivity(Find_JoinShareList_Activity.class,
                new Intent().putExtra("shid", shId)).setup().get();
        ListView plans = find.<PullToRefreshListView>findViewById(R.id.pullToRefreshListView).getRefreshableView();
        // Default order lists carl's farther plan first.
        waitFor(() -> rows(plans).size() == 2);
        assertEquals(Arrays.asList("远处计划", "近处计划"), texts(plans, R.id.tv_title));
        sort(find, 1);
        waitFor(() -> texts(plans, R.id.tv_title).equals(Arrays.asList("近处计划", "远处计划")));
        sort(find, 2);
        waitFor(() -> texts(plans, R.id.tv_title).equals(Arrays.asList("远处计划", "近处计划")));
        assertEquals(Arrays.asList("阿卡", "阿博"), texts(plans, R.id.tv_name));

        // the tick follows the plan, not the recycled row
        View first = rows(plans).get(0);
        first.findViewById(R.id.checkbox).performClick();
        // The pull-to-refresh list wraps the adapter in a HeaderViewListAdapter, so it is
        // unwrapped to reach getView and getSpids.
        JoinShareListAdapetr adapter = (JoinShareListAdapetr) ((android.widget.HeaderViewListAdapter) plans.getAdapter()).getWrappedAdapter();
        // Reusing the ticked row's view for position 1 must show it unticked and reusing it again
        // for position 0 must show it ticked, so the adapter keeps the tick per item and not in
        // the view.
        View recycled = adapter.getView(1, first, plans);
        assertFalse(((CheckBox) recycled.findViewById(R.id.checkbox)).isChecked());
        assertTrue(((CheckBox) adapter.getView(0, recycled, plans).findViewById(R.id.checkbox)).isChecked());
        assertEquals(String.valueOf(rich), adapter.getSpids());

        click(find, R.id.affirm_share);
        confirm();
        waitToast("确认共享成功");
        assertTrue(find.isFinishing());
        // After confirming, the share's state is 1 and its now count is 1 plus carl's 3, which
        // makes 4.
        assertEquals(1, stored(shId).state);
        assertEquals(4, stored(shId).now);
        assertEquals(1, storedPlan(rich).state);

        // bob applies; amy adds him from the sharing tab's applicants
        applies(bob, near, shId);
        Issue_share_Activity mine = Robolectric.buildActivity(Issue_share_Activity.class).setup().get();
        Shareing_Fragment sharing = page(mine, Shareing_Fragment.class);
        // The sharing tab's member list holds only carl until amy adds bob.
        waitFor(() -> rows(claimers(sharing)).size() == 1);
        click(sharing, R.id.tv_applyer);
        Intent applicants = next(mine);
        // The applicants screen gets the share id through the "shid" extra.
        assertEquals(shId, applicants.getIntExtra("shid", 0));
        FindApplyer_Activity add = Robolectric.buildActivity(FindApplyer_Activity.class, applicants).setup().get();
        ListView lv = add.findViewById(R.id.lv_applyer);
        waitFor(() -> rows(lv).size() == 1);
        assertEquals(Arrays.asList("近处计划"), texts(lv, R.id.tv_title));
        rows(lv).get(0).findViewById(R.id.checkbox).performClick();
        click(add, R.id.affirm_share);
        waitToast("确认共享成功");
        // Adding bob's plan raises the count from 4 by its 2 to 6.
        assertEquals(6, stored(shId).now);
        waitFor(() -> rows(claimers(sharing)).size() == 2);
        // a pull-up asks for the members' next page, which adds none; the pull after it says there are no more
        PullToRefreshListView members = sharing.getView().findViewById(R.id.claimer_listview);
        // The first pull-up fetches the members' next page; the list must still hold the same two
        // rows.
        members.performPullUp();
        waitFor(() -> !members.isRefreshing());
        assertEquals(2, rows(claimers(sharing)).size());
        members.performPullUp();
        // Runs main-looper work due within 300 ms, so the toast from the second pull exists before
        // it is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("没有更多的申请者", ShareSupport.toast());
        // Opening the applicants screen again, now that bob is a member, finds nobody left to add.
        Robolectric.buildActivity(FindApplyer_Activity.class, applicants).setup();
        waitToast("暂无申请者");

        // a long press removes carl from the share; his plan is free again
        int carlRow = texts(claimers(sharing), R.id.tv_title).indexOf("远处计划");
        rows(claimers(sharing)).get(carlRow).findViewById(R.id.ll_share_item).performLongClick();
        // Lets the long-press dialog show before confirm() answers it.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        confirm();
        waitFor(() -> rows(claimers(sharing)).size() == 1);
        assertEquals(0, storedPlan(rich).state);
        // Removing carl's plan gives the count 6 minus 3, which is 3, and his plan's state goes
        // back to 0.
        assertEquals(3, stored(shId).now);

        // finishing before the share's time is refused
        click(sharing, R.id.affirm_share);
        confirm();
        waitToast("共享不存在 或者 完成共享时间早于共享时间");
        assertEquals(1, stored(shId).state);
    }

    @Test
    public void ownerDeletesAShareInEachTab() throws Exception {
        ShareSupport.reset();
        Store.User amy = user("阿美"), bob = user("阿博");
        long now = System.currentTimeMillis();
        // Two shares are 0 and 1 hours from now; "进行中" is already past due but still has to be
        // confirmed.
        int issuedId = share(amy, "未开始", "1", 6, 1, now + HOUR, 114.06, 22.54, "深圳市");
        int sharingId = share(amy, "进行中", "1", 6, 1, now - HOUR, 114.06, 22.54, "深圳市");
        int finishedId = share(amy, "已结束", "1", 6, 1, now - HOUR, 114.06, 22.54, "深圳市");
        int spid = plan(bob, "想去", 1, 1, 30, now, 114.07, 22.55);
        applies(bob, spid, sharingId);
        synchronized (ShareApi.LOCK) {
            // Marks the third share finished by setting its state to 2 directly, under the lock.
            ShareApi.SHARES.get(finishedId).state = 2;
        }
        as(amy);
        Issue_share_Activity mine = Robolectric.buildActivity(Issue_share_Activity.class).setup().get();
        // stepping through the sharing tab before its list is back does nothing
        click(page(mine, Shareing_Fragment.class), R.id.next_one);
        click(page(mine, Shareing_Fragment.class), R.id.last_one);
        Issue_ShareFragment issued = page(mine, Issue_ShareFragment.class);
        // The issued tab counts the two unconfirmed shares, and "进行中" is shown first.
        waitFor(() -> "(1/2)".equals(text(mine.getWindow().getDecorView(), R.id.tv_count1)));
        assertEquals("进行中", text(issued.getView(), R.id.tv_title));
        waitFor(() -> rows(claimers(issued)).size() == 1);
        // a tick stays with its share: the next share, with no applicant ticked, cannot be affirmed
        rows(claimers(issued)).get(0).findViewById(R.id.checkbox).performClick();
        click(issued, R.id.next_one);
        waitFor(() -> "未开始".equals(text(issued.getView(), R.id.tv_title)));
        click(issued, R.id.affirm_share);
        confirm();
        // With no applicant ticked on this share, the backend refuses to confirm it.
        waitToast("Saids 不能为空   确认共享必须参加最少一个参与");
        click(issued, R.id.last_one);
        waitFor(() -> rows(claimers(issued)).size() == 1);
        rows(claimers(issued)).get(0).findViewById(R.id.checkbox).performClick();
        click(issued, R.id.affirm_share);
        confirm();
        // Once confirmed, "进行中" leaves the issued tab, so only "未开始" remains and the stored state
        // turns 1.
        waitFor(() -> "未开始".equals(text(issued.getView(), R.id.tv_title)) && stored(sharingId).state == 1);

        click(issued, R.id.delete_share);
        confirm();
        // Deleting the last share in the tab shows the empty view.
        waitFor(() -> issued.getView().findViewById(R.id.ll_null).getVisibility() == View.VISIBLE);
        assertEquals(null, stored(issuedId));

        Shareing_Fragment sharing = page(mine, Shareing_Fragment.class);
        waitFor(() -> "进行中".equals(text(sharing.getView(), R.id.tv_title)));
        click(sharing, R.id.delete_share);
        confirm();
        waitFor(() -> stored(sharingId) == null);
        // Deleting a share that is under way frees the member's plan.
        assertEquals(0, storedPlan(spid).state);

        Finish_ShareFragment finished = page(mine, Finish_ShareFragment.class);
        waitFor(() -> "已结束".equals(text(finished.getView(), R.id.tv_title)));
        click(finished, R.id.delete_share);
        confirm();
        waitToast("OK");
        assertEquals(null, stored(finishedId));
        // while the tab reloads, next and previous have no share to step to
        finished.getView().findViewById(R.id.next_one).performClick();
        finished.getView().findViewById(R.id.last_one).performClick();
        waitFor(() -> finished.getView().findViewById(R.id.ll_null).getVisibility() == View.VISIBLE);
    }
}
