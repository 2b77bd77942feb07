package com.example.nb.myapplication.video;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;

import backend.BackendServer;
import backend.Store;
import backend.VideoApi;

import com.example.nb.myapplication.R;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.hyphenate.easeui.User;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/** Helpers of the video tests: server videos the host's MediaPlayer can play, and the screens' grids. */
final class Videos {
    private Videos() {
    }

    /** Empties the server's videos, follows, comments and moods. */
    static void clear() {
        VideoApi.VIDEOS.clear();
        VideoApi.FOLLOWS.clear();
        VideoApi.COMMENTS.clear();
        VideoApi.MOODS.clear();
    }

    /** A video of owner stored on the server; its file URL is registered with the host's MediaPlayer. */
    static VideoApi.Video add(Store.User owner, String vcId, String explain, long time) {
        VideoApi.Video v = new VideoApi.Video();
        v.vid = VideoApi.NEXT.getAndIncrement();
        v.owner = owner.id;
        v.vcId = vcId;
        v.vExplain = explain;
        v.time = time;
        v.vVideo = BackendServer.ossEndpoint() + "/video/" + v.vid + ".mp4";
        VideoApi.VIDEOS.put(v.vid, v);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(v.vVideo), new ShadowMediaPlayer.MediaInfo(10000, 0));
        return v;
    }

    /** Makes u the app's signed-in user again. */
    static void session(Store.User u) {
        User.setId(u.id);
        User.setToken(u.token);
        User.setUserName(u.username);
    }

    /**
     * Enlarges the playing video, leaves the app and returns to it (the video is prepared again),
     * then shrinks the video: its container is back at the size it had.
     */
    static void enlargeLeaveReturnAndShrink(ActivityController<? extends Activity> c) {
        View box = c.get().findViewById(R.id.rl_surfaceView);
        int height = box.getHeight();
        c.get().findViewById(R.id.zoom).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        c.pause().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        c.get().findViewById(R.id.zoom).performClick();
        assertEquals(height, box.getLayoutParams().height);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static PullToRefreshGridView pull(Fragment f) {
        return (PullToRefreshGridView) f.getView().findViewById(R.id.pullToRefreshGridView);
    }

    static GridView grid(Fragment f) {
        return pull(f).getRefreshableView();
    }

    /** The bound cell of the grid at position i, as the grid would show it. */
    static View cell(Fragment f, int i) {
        GridView g = grid(f);
        return g.getAdapter().getView(i, null, g);
    }
}
