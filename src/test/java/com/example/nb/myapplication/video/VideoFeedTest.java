/*
 * Drives the video feed screen under Robolectric against the in-process backend. Each test seeds
 * videos, follows or comments straight into VideoApi's lists, opens MovieActivity, clicks its
 * views and then polls until the screen, a toast or the server's lists reach the expected state.
 * The server starts once per class. Each test then empties the video data and signs in two users;
 * the tests expect the app to act as me and treat up as another user's account.
 */
package com.example.nb.myapplication.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendServer;
import backend.Store;
import backend.VideoApi;

import com.example.nb.myapplication.Activity.FriendInfoActivity;
import com.example.nb.myapplication.Activity.MovieActivity;
import com.example.nb.myapplication.Activity.MyFansActivity;
import com.example.nb.myapplication.Activity.MyFocusActivity;
import com.example.nb.myapplication.Activity.UserInfoActivity;
import com.example.nb.myapplication.Fragments.CommentFragment;
import com.example.nb.myapplication.Fragments.MovieFragment;
import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.TestBackend;
import com.hyphenate.easeui.User;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The video feed (MovieActivity with MovieFragment), its player, follows and the fans/followed lists. */
@RunWith(RobolectricTestRunner.class)
public class VideoFeedTest {
    /**
     * Uploader of most seeded videos; me is the viewer whose follows and profile clicks the tests
     * check.
     */
    private Store.User up;
    private Store.User me;
    /**
     * Kept after open so tests can drive the lifecycle later: pause/resume for full screen,
     * destroy for the listener checks.
     */
    private ActivityController<MovieActivity> controller;
    private MovieActivity a;
    private MovieFragment f;

    @BeforeClass
    public static void server() throws Exception {
        TestBackend.start();
    }

    @Before
    public void users() {
        // Clears videos, follows, comments and moods but not users, so one test's seeded data
        // never reaches the next.
        Videos.clear();
        up = TestBackend.signIn("13700000001");
        me = TestBackend.signIn("13700000002");
    }

    /**
     * setup() runs create, start and resume; the wait ends only when the grid holds exactly count
     * cells, so count must match what the first page shows.
     */
    private void open(int count) throws Exception {
        controller = Robolectric.buildActivity(MovieActivity.class).setup();
        a = controller.get();
        f = Videos.fragment(a, MovieFragment.class);
        TestBackend.waitFor(() -> Videos.grid(f).getCount() == count);
    }

    private void waitFor(BooleanSupplier cond) throws Exception {
        TestBackend.waitFor(cond);
    }

    /**
     * Only VISIBLE counts: INVISIBLE and GONE views both give false.
     */
    private boolean shown(int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * The latest popup of the app, so right after a drop-down click it is the one just opened.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Takes the intent off Robolectric's queue: each call gives the next started activity, or null
     * when none is left.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void feedLoadsPageByPageAndEnds() throws Exception {
        // Seven videos with times 1000..1006; the tests expect the first page to show six and the
        // newest, v6, to be the current movie.
        for (int i = 0; i < 7; i++) Videos.add(up, "1", "v" + i, 1000 + i);
        open(6);
        assertEquals("v6", MyApplication.movie.getvExplain());
        assertEquals("0次/播放", ((TextView) a.findViewById(R.id.number_of_time)).getText().toString());
        // Second page brings the seventh (7 cells). The next pull finds nothing and shows the
        // not-found toast; the pull after that is expected to end with the all-loaded toast.
        Videos.pull(f).performPullUp();
        waitFor(() -> Videos.grid(f).getCount() == 7);
        Videos.pull(f).performPullUp();
        waitFor(() -> "找不到相关视频".equals(ShadowToast.getTextOfLatestToast()));
        Videos.pull(f).performPullUp();
        // Runs main-looper tasks posted up to 500 ms ahead, so the delayed toast appears before
        // the assert.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("全部加载完成", ShadowToast.getTextOfLatestToast());
        // Pull-down reloads from page one, so the grid drops back to six cells.
        Videos.pull(f).performPullDown();
        waitFor(() -> Videos.grid(f).getCount() == 6);
        // a refused reload still ends the pull
        User.setToken("expired");
        Videos.pull(f).performPullDown();
        waitFor(() -> !Videos.pull(f).isRefreshing());
    }

    @Test
    public void filterByClassThenSortByHotNearbyAndFollowed() throws Exception {
        // A third user, signed in after me; session(me) then makes me the app's user again before
        // the screen opens.
        Store.User other = TestBackend.signIn("13700000003");
        Videos.session(me);
        VideoApi.Video fun = Videos.add(up, "1", "fun", 1000);
        VideoApi.Video old = Videos.add(up, "2", "old", 2000);
        VideoApi.Video hot = Videos.add(other, "2", "hot", 3000);
        VideoApi.Video near = Videos.add(up, "2", "near", 4000);
        // Add returns the very object stored in VIDEOS, so these changes are what the server sees.
        // hot gets the top play count; only near gets a position.
        hot.number = 9;
        near.lat = 22.5;
        near.lng = 114.0;
        open(4);
        a.findViewById(R.id.iv_pull_down).performClick();
        ListView classes = (ListView) popup().getContentView().findViewById(R.id.movie_class_list);
        // Position 2 is expected to be class "2", which holds old, hot and near: three cells, with
        // near (time 4000) newest and first.
        assertEquals(5, classes.getAdapter().getCount());
        classes.getAdapter().getView(2, null, classes).findViewById(R.id.movie_class).performClick();
        waitFor(() -> Videos.grid(f).getCount() == 3 && !popup().isShowing());
        assertEquals("near", MyApplication.movie.getvExplain());

        a.findViewById(R.id.iv_pull_down_list).performClick();
        popup().getContentView().findViewById(R.id.hot).performClick();
        // Sorting by hot puts hot first, with play count 9 against 0 for the others.
        waitFor(() -> Videos.grid(f).getCount() == 3 && MyApplication.movie.getvExplain().equals("hot"));

        // The user stands at 22.6/114.1, close to near at 22.5/114.0, so near leads the nearby
        // sort.
        User.setLatitude(22.6);
        User.setLongitude(114.1);
        a.findViewById(R.id.iv_pull_down_list).performClick();
        popup().getContentView().findViewById(R.id.nearby).performClick();
        waitFor(() -> Videos.grid(f).getCount() == 3 && MyApplication.movie.getvExplain().equals("near"));

        // The follow goes straight into the server list: me follows other. The followed filter
        // then leaves only other's video, hot, as the one cell.
        VideoApi.Follow follow = new VideoApi.Follow();
        follow.fan = me.id;
        follow.star = other.id;
        VideoApi.FOLLOWS.add(follow);
        a.findViewById(R.id.iv_pull_down_list).performClick();
        popup().getContentView().findViewById(R.id.attention).performClick();
        waitFor(() -> Videos.grid(f).getCount() == 1 && MyApplication.movie.getvExplain().equals("hot"));
    }

    @Test
    public void tapACoverPlaysItCountsThePlayAndShowsItsComments() throws Exception {
        // first (time 2000) is newer than second (1000), so second sits at grid index 1; the
        // comment belongs to second only.
        Videos.add(up, "1", "first", 2000);
        VideoApi.Video second = Videos.add(up, "1", "second", 1000);
        VideoApi.Comment c = new VideoApi.Comment();
        c.vid = second.vid;
        c.user = up.id;
        c.text = "好看";
        VideoApi.COMMENTS.add(c);
        open(2);
        CommentFragment comments = Videos.fragment(a, CommentFragment.class);
        ListView list = (ListView) comments.getView().findViewById(R.id.comment_listview);
        Videos.cell(f, 1).findViewById(R.id.imageview_movie).performClick();
        // second.number is read from the server object, so 1 means the app reported exactly one
        // play of that video.
        waitFor(() -> shown(R.id.vExplain) && second.number == 1 && list.getAdapter().getCount() == 1);
        assertEquals("second", ((TextView) a.findViewById(R.id.vExplain)).getText().toString());
        assertFalse(shown(R.id.framelayout_ss));
        assertTrue(shown(R.id.attention_unfocus));

        // The play click swaps the description panel for the player frame.
        a.findViewById(R.id.play).performClick();
        assertTrue(shown(R.id.framelayout_ss));
        assertFalse(shown(R.id.vExplain));
    }

    @Test
    public void fullScreenThroughALeaveAndReturnShrinksBackToItsPlace() throws Exception {
        Videos.add(up, "1", "first", 2000);
        Videos.add(up, "1", "second", 1000);
        open(2);
        Videos.cell(f, 1).findViewById(R.id.imageview_movie).performClick();
        waitFor(() -> shown(R.id.vExplain));
        // Zooms in, pauses and resumes the activity, zooms out, then asserts the player box is
        // back to its height from before the zoom.
        Videos.enlargeLeaveReturnAndShrink(controller);
    }

    @Test
    public void followAndUnfollowTheUploader() throws Exception {
        Videos.add(up, "1", "v", 1000);
        open(1);
        // The video is up's and me is the viewer, so the not-followed mark is expected first.
        waitFor(() -> shown(R.id.attention_unfocus));
        a.findViewById(R.id.framelayout_focus).performClick();
        waitFor(() -> shown(R.id.attention_focus));
        assertEquals(1, VideoApi.FOLLOWS.size());
        assertEquals(up.id, VideoApi.FOLLOWS.get(0).star);
        assertEquals(me.id, VideoApi.FOLLOWS.get(0).fan);

        // A second click on the same control removes the follow and brings the not-followed mark
        // back.
        a.findViewById(R.id.framelayout_focus).performClick();
        waitFor(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(R.id.attention_unfocus));
        assertTrue(VideoApi.FOLLOWS.isEmpty());
    }

    @Test
    public void followingOneselfIsRefused() throws Exception {
        // me uploads and also watches, so following the uploader means following oneself; the
        // refusal's toast must appear and no follow may be stored.
        Videos.add(me, "1", "mine", 1000);
        open(1);
        a.findViewById(R.id.framelayout_focus).performClick();
        waitFor(() -> "传入参数为空（或者错误）".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(VideoApi.FOLLOWS.isEmpty());
        assertFalse(shown(R.id.attention_focus));
    }

    @Test
    public void uploaderProfileOpensFromThePlayerAndTheGrid() throws Exception {
        // his (2000) is at index 0 and mine (1000) at index 1. The player shows index 0, so its
        // avatar leads to up.
        Videos.add(up, "1", "his", 2000);
        Videos.add(me, "1", "mine", 1000);
        open(2);
        a.findViewById(R.id.comment_touxiang).performClick();
        Intent i = started();
        assertEquals(FriendInfoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(up.username, i.getStringExtra("findId"));

        Videos.cell(f, 0).findViewById(R.id.movie_avatar).performClick();
        i = started();
        assertEquals(FriendInfoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(up.username, i.getStringExtra("findId"));
        // Tapping one's own avatar opens one's own profile screen, not the friend screen.
        Videos.cell(f, 1).findViewById(R.id.movie_avatar).performClick();
        assertEquals(UserInfoActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void fansAndFollowedListsOpenProfiles() throws Exception {
        // fan follows me and me follows up, so each list holds one row; open(0) because no videos
        // are seeded.
        Store.User fan = TestBackend.signIn("13700000004");
        fan.nickname = "粉丝";
        Videos.session(me);
        VideoApi.Follow f1 = new VideoApi.Follow();
        f1.fan = fan.id;
        f1.star = me.id;
        VideoApi.Follow f2 = new VideoApi.Follow();
        f2.fan = me.id;
        f2.star = up.id;
        VideoApi.FOLLOWS.add(f1);
        VideoApi.FOLLOWS.add(f2);
        open(0);

        a.findViewById(R.id.myfans).performClick();
        Intent i = started();
        assertEquals(MyFansActivity.class.getName(), i.getComponent().getClassName());
        // The started activity is built from its intent so it gets that intent's extras.
        MyFansActivity fans = Robolectric.buildActivity(MyFansActivity.class, i).setup().get();
        ListView list = (ListView) fans.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("粉丝", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.performClick();
        assertEquals(fan.username, started().getStringExtra("findId"));

        a.findViewById(R.id.myfocus).performClick();
        i = started();
        assertEquals(MyFocusActivity.class.getName(), i.getComponent().getClassName());
        MyFocusActivity focus = Robolectric.buildActivity(MyFocusActivity.class, i).setup().get();
        ListView list2 = (ListView) focus.findViewById(R.id.listView);
        waitFor(() -> list2.getAdapter().getCount() == 1);
        list2.getAdapter().getView(0, null, list2).performClick();
        assertEquals(up.username, started().getStringExtra("findId"));
    }

    @Test
    public void unreadableClassesCloseTheScreen() throws Exception {
        // This endpoint gives null data, and reply then leaves out "data" though state is 0; the
        // screen is expected to close with the server-error toast.
        BackendServer.route("/qvod/findsVideoClassifi.do", r -> null);
        try {
            // Built without open(), whose wait needs a filled grid.
            a = Robolectric.buildActivity(MovieActivity.class).setup().get();
            waitFor(() -> a.isFinishing());
            assertTrue(ShadowToast.showedToast("服务器异常"));
        } finally {
            // Registers VideoApi's endpoints again, so the real class endpoint is back for later
            // tests in the same class.
            VideoApi.register();
        }
    }

    @Test
    public void destroyDropsThePhoneListenerAndTheCommentReceiver() throws Exception {
        open(0);
        TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
        // While open, the activity listens for call state; after destroy it must listen for
        // nothing.
        assertEquals(PhoneStateListener.LISTEN_CALL_STATE, shadowOf(tm).getEventFlags());
        controller.pause().stop().destroy();
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(tm).getEventFlags());
        // Nested and anonymous classes take their outer class's name as prefix, so startsWith
        // catches any receiver declared inside CommentFragment.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(w.broadcastReceiver.getClass().getName().startsWith(CommentFragment.class.getName()));
        }
    }
}
