/*
 * Covers the plan owner's screens, from a plan in the issued tab to the shares that fit it, the
 * application, joining, leaving and deletion, all against the in-process backend. The test
 * switches between users with as() so each side acts for itself: amy owns the shares and bob owns
 * the plan. applyFirstPlan drives the apply screen and its confirm dialog. pending reports when
 * the app's Volley queue has no requests left, and paging checks wait on it. A second test checks
 * that the plan count on the tab buttons survives recreating the activity.
 */
package com.example.nb.myapplication.share;

import static com.example.nb.myapplication.TestBackend.waitFor;
import static com.example.nb.myapplication.share.ShareFlowTest.list;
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

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import backend.ShareApi;
import backend.Store;

import com.example.nb.myapplication.Activity.ApplyShareActivity;
import com.example.nb.myapplication.Activity.Find_shareList_Activity;
import com.example.nb.myapplication.Activity.JoinShareActivity;
import com.example.nb.myapplication.Activity.Share_Detail_Activity;
import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Fragments.Issue_JoinShareFragment;
import com.example.nb.myapplication.Fragments.Joining_JoinShareFragment;
import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.model.ShareModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/** The plan owner's side: my plans, shares that fit a plan and applying (J14, J17, J4), leaving a share (J15), deleting a plan. */
@RunWith(RobolectricTestRunner.class)
public class MyPlansTest {

    /** The requests the app's queue still holds: cancelAll only counts them, as the filter cancels none. */
    static int pending() {
        // cancelAll visits each request still in the queue's current set, and Volley keeps a
        // request there until it finishes, so the count reaches 0 only when every request has
        // completed.
        AtomicInteger n = new AtomicInteger();
        MyApplication.getQueue().cancelAll((com.android.volley.RequestQueue.RequestFilter) r -> n.incrementAndGet() < 0);
        return n.get();
    }

    /** Taps the first plan in the apply screen opened from intent and confirms the application. */
    private static void applyFirstPlan(Intent intent) throws Exception {
        // Expects exactly one plan for the current user and clicks it at position and id 1, then
        // presses affirm in the dialog the click opens.
        ApplyShareActivity apply = Robolectric.buildActivity(ApplyShareActivity.class, intent).setup().get();
        ListView plans = apply.<PullToRefreshListView>findViewById(R.id.join_share_listview).getRefreshableView();
        waitFor(() -> rows(plans).size() == 1);
        plans.performItemClick(rows(plans).get(0), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.affirm).performClick();
    }

    @Test
    public void findsSharesForAPlanAppliesLeavesAndDeletesIt() throws Exception {
        ShareSupport.reset();
        Store.User amy = user("阿美"), bob = user("阿博");
        long now = System.currentTimeMillis();
        // Bob's plan is in category 1, so the category "2" hike is expected to be left out of the
        // shares that fit it.
        int near = share(amy, "湖边烧烤", "1", 6, 1, now + HOUR, 114.06, 22.54, "深圳市");
        share(user("阿卡"), "广州火锅", "1", 6, 1, now + HOUR, 113.26, 23.13, "广州市");
        share(amy, "爬山", "2", 6, 1, now + HOUR, 114.06, 22.54, "深圳市");
        int spid = plan(bob, "想去吃", 1, 2, 40, now + HOUR, 114.07, 22.55);
        plan(amy, "我自己的", 1, 1, 40, now + HOUR, 114.07, 22.55);

        // her own share refuses amy's plan
        as(amy);
        // Amy tries her own plan on her own share; the backend rejects it.
        applyFirstPlan(withItem(near, "bundle"));
        waitToast("不能申请自己的共享");

        as(bob);
        JoinShareActivity mine = Robolectric.buildActivity(JoinShareActivity.class).setup().get();
        Issue_JoinShareFragment issued = page(mine, Issue_JoinShareFragment.class);
        waitFor(() -> "标题：想去吃".equals(text(issued.getView(), R.id.tv_title)));
        assertEquals("参与中", text(mine.getWindow().getDecorView(), R.id.tv_shareing));
        click(issued, R.id.find_sharelist);
        Intent find = next(mine);
        // The matching-shares screen receives the plan id through the "spid" extra.
        assertEquals(spid, find.getIntExtra("spid", 0));
        Find_shareList_Activity fits = Robolectric.buildActivity(Find_shareList_Activity.class, find).setup().get();
        ListView shares = fits.<PullToRefreshListView>findViewById(R.id.pullToRefreshListView).getRefreshableView();
        waitFor(() -> rows(shares).size() == 2);
        // Both category-1 shares are listed, the nearer Shenzhen one first.
        assertEquals(Arrays.asList("湖边烧烤", "广州火锅"), texts(shares, R.id.tv_title));
        rows(shares).get(0).findViewById(R.id.ll_share_item).performClick();
        Share_Detail_Activity detail = Robolectric.buildActivity(Share_Detail_Activity.class, next(fits)).setup().get();
        click(detail, R.id.ll_apply_now);
        Intent apply = next(detail);
        applyFirstPlan(apply);
        waitToast("申请成功");
        // A second application with the same plan to the same share is refused as a duplicate.
        applyFirstPlan(apply);
        waitToast("参与申请共享  重复申请  一个id只能同时申请一次");

        // the plan lists the share it applied to
        mine = Robolectric.buildActivity(JoinShareActivity.class).setup().get();
        Issue_JoinShareFragment issued2 = page(mine, Issue_JoinShareFragment.class);
        waitFor(() -> rows(list(issued2, R.id.applying_listview)).size() == 1);
        assertEquals(Arrays.asList("湖边烧烤"), texts(list(issued2, R.id.applying_listview), R.id.tv_title));

        // amy confirms him; bob leaves the share from his joining tab
        int said;
        synchronized (ShareApi.LOCK) {
            // Takes the first application id in the map, which here is bob's.
            said = ShareApi.APPLIES.keySet().iterator().next();
        }
        as(amy);
        AtomicBoolean accepted = new AtomicBoolean();
        ShareModel.getInstance().affirmShare(String.valueOf(said), near, Constant.AFFIRM_SHARE, new ObjectCallBack() {
            @Override
            public void onLoginSucceed(Object o) {
                accepted.set(true);
            }

            @Override
            public void onLoginFailed(Object o) {
            }
        });
        // The failure callback does nothing, so a refused confirmation would leave this wait
        // unfinished.
        waitFor(accepted::get);
        as(bob);
        // The controller is kept so the screen can be paused and resumed, which starts a reload.
        ActivityController<JoinShareActivity> joiningScreen = Robolectric.buildActivity(JoinShareActivity.class).setup();
        mine = joiningScreen.get();
        Joining_JoinShareFragment joining = page(mine, Joining_JoinShareFragment.class);
        waitFor(() -> rows(list(joining, R.id.lv_joining_share)).size() == 1);
        // back on the screen, it reloads; paging while the reload is out keeps the share shown
        joiningScreen.pause().resume();
        // Paging while that reload is still in flight must keep the one share shown, with its
        // title.
        click(joining, R.id.next_one);
        click(joining, R.id.last_one);
        waitFor(() -> pending() == 0);
        assertEquals(1, rows(list(joining, R.id.lv_joining_share)).size());
        assertEquals("标题：湖边烧烤", text(joining.getView(), R.id.tv_title));
        // two taps before its members arrive list them once
        joining.getView().findViewById(R.id.next_one).performClick();
        joining.getView().findViewById(R.id.last_one).performClick();
        waitFor(() -> pending() == 0);
        assertEquals(1, rows(list(joining, R.id.lv_joining_share)).size());
        click(joining, R.id.exit_share);
        confirm();
        waitFor(() -> joining.getView().findViewById(R.id.ll_null).getVisibility() == View.VISIBLE);
        // Leaving frees bob's plan and brings the share's count back to its starting 1.
        synchronized (ShareApi.LOCK) {
            assertEquals(0, ShareApi.PLANS.get(spid).state);
            assertEquals(1, ShareApi.SHARES.get(near).now);
        }

        // the free plan is back in the issued tab, and is deleted there
        mine = Robolectric.buildActivity(JoinShareActivity.class).setup().get();
        Issue_JoinShareFragment issued3 = page(mine, Issue_JoinShareFragment.class);
        waitFor(() -> "标题：想去吃".equals(text(issued3.getView(), R.id.tv_title)));
        click(issued3, R.id.delete_join_share);
        confirm();
        waitFor(() -> issued3.getView().findViewById(R.id.ll_null).getVisibility() == View.VISIBLE);
        synchronized (ShareApi.LOCK) {
            assertNull(ShareApi.PLANS.get(spid));
        }
    }

    @Test
    public void aTurnedScreenStillCountsMyPlansOnItsButtons() throws Exception {
        ShareSupport.reset();
        Store.User bob = user("阿博");
        plan(bob, "想去吃", 1, 2, 40, System.currentTimeMillis() + HOUR, 114.07, 22.55);
        as(bob);
        // recreate() rebuilds the activity as after a rotation; the button count must still show
        // bob's one plan as "(1/1)".
        JoinShareActivity mine = Robolectric.buildActivity(JoinShareActivity.class).setup().recreate().get();
        waitFor(() -> "(1/1)".equals(text(mine.getWindow().getDecorView(), R.id.tv_count1)));
        as(user("阿卡"));
        JoinShareActivity empty = Robolectric.buildActivity(JoinShareActivity.class).setup().recreate().get();
        // A user with no plans sees "(0)" after the same rebuild.
        waitFor(() -> "(0)".equals(text(empty.getWindow().getDecorView(), R.id.tv_count1)));
    }
}
