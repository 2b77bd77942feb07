/*
 * Tests MydiscoverActivity and its MyMovieFragment grid, both for the signed-in user's own videos
 * and for a friend's, against the test backend. A test seeds videos through Videos.add, opens the
 * screen with the owner's id as a string extra, and polls the grid until it shows the expected
 * count. Playing, deleting by long press and confirm, a delete answered after the screen is gone,
 * an enlarged video after leaving the app, and refused requests are each checked through views,
 * dialogs, toasts and the backend's VIDEOS map.
 */
package com.example.nb.myapplication.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import backend.Store;
import backend.VideoApi;

import com.example.nb.myapplication.Activity.MydiscoverActivity;
import com.example.nb.myapplication.Fragments.MyMovieFragment;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.TestBackend;
import com.hyphenate.easeui.User;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** My videos and a friend's videos (MydiscoverActivity with MyMovieFragment): list, play, delete. */
@RunWith(RobolectricTestRunner.class)
public class MyVideosTest {
    private Store.User friend;
    private Store.User me;

    @BeforeClass
    public static void server() throws Exception {
        TestBackend.start();
    }

    @Before
    public void users() {
        Videos.clear();
        friend = TestBackend.signIn("13500000001");
        me = TestBackend.signIn("13500000002");
    }

    /**
     * Videos arrive asynchronously, so this waits on the grid; count must equal what the backend
     * lists for owner, or the wait never succeeds.
     */
    private MydiscoverActivity open(Store.User owner, int count) throws Exception {
        Intent i = new Intent().putExtra("id", "" + owner.id);
        MydiscoverActivity a = Robolectric.buildActivity(MydiscoverActivity.class, i).setup().get();
        MyMovieFragment f = Videos.fragment(a, MyMovieFragment.class);
        TestBackend.waitFor(() -> Videos.grid(f).getCount() == count);
        return a;
    }


    @Test
    public void myVideosPlayAndOneIsDeleted() throws Exception {
        VideoApi.Video keep = Videos.add(me, "1", "keep", 1000);
        VideoApi.Video gone = Videos.add(me, "1", "gone", 2000);
        Videos.add(friend, "1", "not mine", 3000);
        // Only my two videos are listed and the friend's is left out; the issue button shows
        // because this is my own screen.
        MydiscoverActivity a = open(me, 2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_issue_movie).getVisibility());
        MyMovieFragment f = Videos.fragment(a, MyMovieFragment.class);

        // Cell 1 holds keep, so the grid lists newer videos first: gone (time 2000) is in cell 0
        // and keep (time 1000) in cell 1.
        Videos.cell(f, 1).findViewById(R.id.imageview_movie).performClick();
        TestBackend.waitFor(() -> a.findViewById(R.id.iv_explain).getVisibility() == View.VISIBLE);
        assertEquals("keep", ((TextView) a.findViewById(R.id.iv_explain)).getText().toString());
        // Playing shows the caption and hides framelayout_ss.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.framelayout_ss).getVisibility());

        // a finger held on the cover and lifted asks to delete it and does not also play it
        View cover = Videos.grid(f).getChildAt(0).findViewById(R.id.imageview_movie);
        long down = SystemClock.uptimeMillis();
        // The long press is built by hand: a down event, then the looper idles for the long-press
        // timeout so the long click fires, then an up event at the same spot.
        cover.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
        cover.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        // The caption still reads keep, so lifting the finger did not start the pressed video.
        assertEquals("keep", ((TextView) a.findViewById(R.id.iv_explain)).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming deletes gone on the server, and the grid reloads to one cell.
        TestBackend.waitFor(() -> Videos.grid(f).getCount() == 1 && "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(VideoApi.VIDEOS.containsKey(gone.vid));
        assertTrue(VideoApi.VIDEOS.containsKey(keep.vid));
    }

    @Test
    public void aDeleteAnsweredAfterTheUserLeftTheScreenStillReportsIt() throws Exception {
        VideoApi.Video gone = Videos.add(me, "1", "gone", 1000);
        ActivityController<MydiscoverActivity> screen = Robolectric.buildActivity(MydiscoverActivity.class,
                new Intent().putExtra("id", "" + me.id)).setup();
        MyMovieFragment f = Videos.fragment(screen.get(), MyMovieFragment.class);
        TestBackend.waitFor(() -> Videos.grid(f).getCount() == 1);
        Videos.cell(f, 0).findViewById(R.id.imageview_movie).performLongClick();
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen is destroyed right after confirming, so the reply arrives with no live
        // activity, yet the success toast must still appear.
        screen.pause().stop().destroy();
        TestBackend.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(VideoApi.VIDEOS.containsKey(gone.vid));
    }

    @Test
    public void anEnlargedVideoShrinksBackToItsPlaceAfterTheAppWasLeft() throws Exception {
        Videos.add(me, "1", "keep", 1000);
        Videos.add(me, "1", "new", 2000);
        ActivityController<MydiscoverActivity> c = Robolectric.buildActivity(MydiscoverActivity.class,
                new Intent().putExtra("id", "" + me.id)).setup();
        MydiscoverActivity a = c.get();
        MyMovieFragment f = Videos.fragment(a, MyMovieFragment.class);
        TestBackend.waitFor(() -> Videos.grid(f).getCount() == 2);
        Videos.cell(f, 1).findViewById(R.id.imageview_movie).performClick();
        TestBackend.waitFor(() -> a.findViewById(R.id.iv_explain).getVisibility() == View.VISIBLE);
        Videos.enlargeLeaveReturnAndShrink(c);
    }

    @Test
    public void aFriendsVideosListButTheServerRefusesTheirDeletion() throws Exception {
        VideoApi.Video his = Videos.add(friend, "1", "his", 1000);
        MydiscoverActivity a = open(friend, 1);
        // On a friend's screen the issue button is hidden, but a long press still offers delete;
        // the server refuses it with an error toast, and the video stays both in the store and in
        // the grid.
        assertEquals(View.GONE, a.findViewById(R.id.iv_issue_movie).getVisibility());
        MyMovieFragment f = Videos.fragment(a, MyMovieFragment.class);
        Videos.cell(f, 0).findViewById(R.id.imageview_movie).performLongClick();
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestBackend.waitFor(() -> "传入参数为空（或者错误）".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(VideoApi.VIDEOS.containsKey(his.vid));
        assertEquals(1, Videos.grid(f).getCount());
        // a refused reload still ends the pull
        User.setToken("expired");
        Videos.pull(f).performPullDown();
        TestBackend.waitFor(() -> !Videos.pull(f).isRefreshing());
    }

    @Test
    public void withoutAnIdTheScreenCloses() {
        MydiscoverActivity a = Robolectric.buildActivity(MydiscoverActivity.class).setup().get();
        // Without an id extra the screen finishes itself during setup.
        assertTrue(a.isFinishing());
    }
}
