/*
 * Exercises the Discover tab and three screens it leads to, using the test backend. Each row click
 * is checked only by the intent it starts, the home page through the Robolectric WebView shadow,
 * and the mood wall by recording child views added to its barrage container while its background
 * thread feeds them in. Every test starts from a cleared store with one signed-in user, and the
 * mood tests seed VideoApi.MOODS before the wall screen is built.
 */
package com.example.nb.myapplication.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import backend.Store;
import backend.VideoApi;

import com.example.nb.myapplication.Activity.ChattingRecordsActivity;
import com.example.nb.myapplication.Activity.DYDActivity;
import com.example.nb.myapplication.Activity.HomePageActivity;
import com.example.nb.myapplication.Activity.Issue_share_Activity;
import com.example.nb.myapplication.Activity.JoinShareActivity;
import com.example.nb.myapplication.Activity.LifeShareActivity;
import com.example.nb.myapplication.Activity.MapGroupActivity;
import com.example.nb.myapplication.Activity.MovieActivity;
import com.example.nb.myapplication.Activity.MydiscoverActivity;
import com.example.nb.myapplication.Activity.ShareMapActivity;
import com.example.nb.myapplication.Fragments.DiscoverFragment;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.TestBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;


/** The Discover tab's rows, the home page WebView and the DYD mood wall. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
    private Store.User me;

    @BeforeClass
    public static void server() throws Exception {
        TestBackend.start();
    }

    @Before
    public void user() {
        Videos.clear();
        me = TestBackend.signIn("13300000001");
    }

    @Test
    public void eachRowOfTheDiscoverTabOpensItsScreen() {
        ChattingRecordsActivity home = Robolectric.buildActivity(ChattingRecordsActivity.class).setup().get();
        // Switches to the Discover tab; idling the main looper lets the fragment transaction
        // finish before the fragment is looked up.
        home.findViewById(R.id.ll_tab_service).performClick();
        ShadowLooper.idleMainLooper();
        View tab = Videos.fragment(home, DiscoverFragment.class).getView();
        // rows and screens are parallel arrays: the row at index i must start the activity at
        // index i, so any new row needs its screen added at the same index.
        int[] rows = {R.id.ll_dyd, R.id.ll_discover_together, R.id.ll_discover_my, R.id.ll_chatgroup_map,
                R.id.ll_share_map, R.id.ll_life_share, R.id.ll_issue_share, R.id.ll_join_share, R.id.ll_homepage};
        Class<?>[] screens = {DYDActivity.class, MovieActivity.class, MydiscoverActivity.class, MapGroupActivity.class,
                ShareMapActivity.class, LifeShareActivity.class, Issue_share_Activity.class, JoinShareActivity.class,
                HomePageActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tab.findViewById(rows[i]).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Of the rows checked here, only my-videos is checked for an id extra, which must be
            // the signed-in user's id as a string.
            if (rows[i] == R.id.ll_discover_my) assertEquals("" + me.id, started.getStringExtra("id"));
        }
    }

    @Test
    public void homePageLoadsItsUrlHidesTheLoadingViewAndBackWalksHistory() {
        HomePageActivity a = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // The WebView is not found by id; it is taken as the first child of the container.
        WebView web = (WebView) ((ViewGroup) a.findViewById(R.id.relativelayout)).getChildAt(0);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://www.company.example/", shadow.getLastLoadedUrl());
        // The loading view stays visible until the page reports that it has finished.
        assertEquals(View.VISIBLE, a.findViewById(R.id.gif_loading).getVisibility());
        // A second instance is built and destroyed before the first page finishes, so the finish
        // callback must still hide the first screen's loading view.
        Robolectric.buildActivity(HomePageActivity.class).setup().destroy(); // a second one, closed before the first page ends
        shadow.getWebViewClient().onPageFinished(web, "http://www.company.example/");
        assertEquals(View.GONE, a.findViewById(R.id.gif_loading).getVisibility());

        shadow.setCanGoBack(true);
        // With history available, back navigates the WebView and the key event is reported as
        // consumed.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow.getGoBackInvocations());
        shadow.setCanGoBack(false);
        // Without history the goBack count stays at one; the return value is not checked in this
        // case.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());
    }

    /** Records the text of each mood that enters the wall (an item leaves it when its slide ends). */
    private static List<String> watch(DYDActivity a) {
        // Only additions are recorded, so the list keeps every mood that was ever shown, even
        // after it has slid off the wall.
        List<String> shown = new ArrayList<>();
        ((ViewGroup) a.findViewById(R.id.barrageView)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                shown.add(((TextView) child.findViewById(R.id.barrage_text)).getText().toString());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return shown;
    }

    @Test
    public void moodWallShowsSavedMoodsAndANewOneSentWhileTheyPass() throws Exception {
        Store.User other = TestBackend.signIn("13300000002");
        for (String text : new String[]{"月亮真圆", "下雨了", "周末快乐"}) {
            VideoApi.Mood m = new VideoApi.Mood();
            m.user = other.id;
            m.text = text;
            VideoApi.MOODS.add(m);
        }
        // Makes me the session user, so the mood sent later is attributed to me rather than to the
        // user who wrote the seeded ones.
        Videos.session(me);
        ActivityController<DYDActivity> c = Robolectric.buildActivity(DYDActivity.class).create();
        DYDActivity a = c.get();
        List<String> wall = watch(a);
        // The watcher is installed between create and start, so the first moods that reach the
        // wall once the screen resumes are not missed.
        c.start().resume().visible();
        TestBackend.waitFor(() -> !wall.isEmpty());

        EditText mood = (EditText) a.findViewById(R.id.ed_mood);
        // A blank mood is refused locally with a toast, and MOODS keeps only the three seeded
        // moods.
        mood.setText(" ");
        a.findViewById(R.id.btn_send).performClick();
        assertEquals("心情不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(3, VideoApi.MOODS.size());

        // sent while the wall's thread still goes through the opening moods
        mood.setText("开心");
        a.findViewById(R.id.btn_send).performClick();
        // The new mood is stored at the head of MOODS and must still reach the wall while the
        // seeded moods are passing.
        TestBackend.waitFor(() -> wall.contains("开心"));
        assertEquals("开心", VideoApi.MOODS.get(0).text);
        assertEquals(me.id, VideoApi.MOODS.get(0).user);
        assertEquals("", mood.getText().toString());
    }

    @Test
    public void leavingTheMoodWallWhileItsMoodsPassEndsItsThread() throws Exception {
        for (String text : new String[]{"月亮真圆", "下雨了", "周末快乐"}) {
            VideoApi.Mood m = new VideoApi.Mood();
            m.user = me.id;
            m.text = text;
            VideoApi.MOODS.add(m);
        }
        ActivityController<DYDActivity> c = Robolectric.buildActivity(DYDActivity.class).create();
        List<String> wall = watch(c.get());
        // The wall's thread is read by reflection before the activity starts, so the test still
        // holds it after the activity is gone.
        Thread thread = ReflectionHelpers.getField(c.get().findViewById(R.id.barrageView), "barrageThread");
        c.start().resume().visible();
        TestBackend.waitFor(() -> !wall.isEmpty());

        // left while the thread still goes through the moods
        c.get().findViewById(R.id.iv_back).performClick();
        // Back is clicked, then the lifecycle is driven through to destroy; the thread must end
        // within five seconds of that.
        c.pause().stop().destroy();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }
}
