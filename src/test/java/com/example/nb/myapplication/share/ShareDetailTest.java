/*
 * Drives the share detail screen under Robolectric against the in-process backend. Each test
 * resets the server, makes users and a share through ShareSupport and signs a viewer in with as().
 * It then opens the detail the way the list does, through openFromList. The first test views
 * another user's share and checks its fields, its pictures and the intents and toasts its buttons
 * produce. The second views the viewer's own share, where following is refused and the avatar
 * opens nothing.
 */
package com.example.nb.myapplication.share;

import static com.example.nb.myapplication.TestBackend.waitFor;
import static com.example.nb.myapplication.share.ShareSupport.HOUR;
import static com.example.nb.myapplication.share.ShareSupport.as;
import static com.example.nb.myapplication.share.ShareSupport.click;
import static com.example.nb.myapplication.share.ShareSupport.next;
import static com.example.nb.myapplication.share.ShareSupport.page;
import static com.example.nb.myapplication.share.ShareSupport.rows;
import static com.example.nb.myapplication.share.ShareSupport.share;
import static com.example.nb.myapplication.share.ShareSupport.text;
import static com.example.nb.myapplication.share.ShareSupport.toast;
import static com.example.nb.myapplication.share.ShareSupport.upload;
import static com.example.nb.myapplication.share.ShareSupport.user;
import static com.example.nb.myapplication.share.ShareSupport.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import backend.ShareApi;
import backend.Store;

import com.example.nb.myapplication.Activity.ApplyShareActivity;
import com.example.nb.myapplication.Activity.FriendInfoActivity;
import com.example.nb.myapplication.Activity.LifeShareActivity;
import com.example.nb.myapplication.Activity.Map_LocationActivity;
import com.example.nb.myapplication.Activity.Share_Detail_Activity;
import com.example.nb.myapplication.Entity.EatOrDrink;
import com.example.nb.myapplication.Fragments.EatOrDrinkFragment;
import com.example.nb.myapplication.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** J3: a share's detail opened from the list, with its pictures, publisher, place, follow and WeChat share. */
@RunWith(RobolectricTestRunner.class)
public class ShareDetailTest {

    /** Opens the list as the signed-in user and taps the first row. */
    private static Share_Detail_Activity openFromList() throws Exception {
        LifeShareActivity list = Robolectric.buildActivity(LifeShareActivity.class).setup().get();
        ListView lv = page(list, EatOrDrinkFragment.class).getView().<PullToRefreshListView>findViewById(
                R.id.pullToRefreshListView).getRefreshableView();
        // Rows are loaded from the backend off the main thread, so the list is polled until at
        // least one row is laid out; tapping earlier would find no row.
        waitFor(() -> !rows(lv).isEmpty());
        rows(lv).get(0).findViewById(R.id.ll_share_item).performClick();
        // next takes the intent the row tap started off the queue; type 1 is checked before the
        // same intent builds the detail screen, so the detail opens exactly as the list would open
        // it.
        Intent intent = next(list);
        assertEquals(1, intent.getIntExtra("type", 0));
        return Robolectric.buildActivity(Share_Detail_Activity.class, intent).setup().get();
    }

    @Test
    public void showsTheShareAndItsActions() throws Exception {
        ShareSupport.reset();
        Store.User amy = user("阿美");
        // The time is an hour ahead and the share holds 2 of 6. share() also stores permoney "50",
        // spare2 "湖边烧烤店" and remarks "备注湖边烧烤", the values asserted below. Longitude comes before
        // latitude in the arguments.
        int shId = share(amy, "湖边烧烤", "1", 6, 2, System.currentTimeMillis() + HOUR, 114.06, 22.54, "深圳市");
        String cover = upload("cover" + shId + ".png", 60, 60);
        String pic1 = upload("pic1_" + shId + ".png", 200, 100);
        String pic2 = upload("pic2_" + shId + ".png", 100, 100);
        // share() sends an empty spare1 and no images, so the pictures are set on the stored
        // record under the API's lock; slot 1 is left empty.
        synchronized (ShareApi.LOCK) {
            ShareApi.Share s = ShareApi.SHARES.get(shId);
            s.spare1 = cover;
            s.img[0] = pic1;
            s.img[2] = pic2;
        }
        // The viewer is a second user, so follow, profile and apply behave as they do for someone
        // other than the owner.
        as(user("阿博"));

        Share_Detail_Activity detail = openFromList();
        View root = detail.findViewById(android.R.id.content);
        assertEquals("湖边烧烤", text(root, R.id.tv_title));
        assertEquals("阿美", text(root, R.id.tv_promulgator));
        assertEquals("6", text(root, R.id.tv_sum));
        assertEquals("2", text(root, R.id.tv_now));
        assertEquals("50", text(root, R.id.tv_mean));
        assertEquals("湖边烧烤店", text(root, R.id.tv_loaction_name));
        assertEquals("详细：备注湖边烧烤", text(root, R.id.tv_detail));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_apply_now).getVisibility());
        LinearLayout pictures = detail.findViewById(R.id.ll_issue_share_pic_container);
        // Pictures load asynchronously, so the count is polled; with img[0] and img[2] filled and
        // img[1] empty, the container settles at two children.
        waitFor(() -> pictures.getChildCount() == 2);

        click(detail, R.id.tv_promulgator);
        Intent profile = next(detail);
        assertEquals(FriendInfoActivity.class.getName(), profile.getComponent().getClassName());
        // findId carries the owner's id as a string, the id user() took from the store's counter.
        assertEquals(String.valueOf(amy.id), profile.getStringExtra("findId"));
        click(detail, R.id.iv_location_share);
        Intent place = next(detail);
        assertEquals(Map_LocationActivity.class.getName(), place.getComponent().getClassName());
        // The coordinates reach the map as the strings share() sent, so 22.54 and 114.06 come back
        // unformatted.
        assertEquals("22.54", place.getStringExtra("latitude"));
        assertEquals("114.06", place.getStringExtra("longitude"));

        // The first tap records the follow on the server, and the second, for the same pair, is
        // answered as a repeat. Both replies arrive asynchronously, which is why waitToast is used
        // rather than toast().
        click(detail, R.id.tv_focus);
        waitToast("关注成功");
        click(detail, R.id.tv_focus);
        waitToast("您已关注过了");

        // without the WeChat app the SDK refuses the request; the screen stays as it is
        click(detail, R.id.share_to_weixin);
        ShadowDialog.getLatestDialog().findViewById(R.id.to_wx_friend).performClick();
        // The pause gives the share request's background work time to post, and idling the main
        // looper runs what it posted before the screen is checked.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertFalse(detail.isFinishing());

        click(detail, R.id.ll_apply_now);
        Intent apply = next(detail);
        assertEquals(ApplyShareActivity.class.getName(), apply.getComponent().getClassName());
        // The apply screen gets code 2132 and the share in a Bundle under "bundle". This is the
        // same shape ShareFlowTest builds with withItem.
        assertEquals(2132, apply.getIntExtra("code", 0));
        assertEquals(shId, ((EatOrDrink) apply.getBundleExtra("bundle").getSerializable("item")).getShId());
    }

    @Test
    public void ownShareCannotBeFollowedAndOpensNoProfile() throws Exception {
        ShareSupport.reset();
        // as() returns the user it installs, so here the owner herself is signed in.
        Store.User amy = as(user("阿美"));
        share(amy, "湖边烧烤", "1", 6, 2, System.currentTimeMillis() + HOUR, 114.06, 22.54, "深圳市");
        Share_Detail_Activity detail = openFromList();
        click(detail, R.id.tv_focus);
        // The refusal toast is already showing once the tap's main-looper work has run, so toast()
        // reads it without waiting.
        assertEquals("不能关注自己", toast());
        click(detail, R.id.iv_avator);
        // Tapping the owner's own avatar starts no activity, so next returns null.
        assertNull(next(detail));
        // The apply button stays visible even on the owner's own share.
        assertTrue(detail.findViewById(R.id.ll_apply_now).isShown());
    }
}
