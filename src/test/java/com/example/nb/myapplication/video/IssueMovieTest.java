/*
 * Covers publishing a video through IssueMovieActivity. The screen loads its category grid from
 * the test backend, a file is handed back as the result of the pick intent, and a category and
 * caption are chosen. Publishing then stores the video and uploads its bytes. openIssue and
 * pickVideo hold the steps both tests share, and the second test checks the local checks that
 * refuse to publish before anything reaches the store.
 */
package com.example.nb.myapplication.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import backend.Store;
import backend.VideoApi;

import com.example.nb.myapplication.Activity.IssueMovieActivity;
import com.example.nb.myapplication.Activity.MydiscoverActivity;
import com.example.nb.myapplication.Constant.Constant;
import com.example.nb.myapplication.Fragments.MyMovieFragment;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.TestBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Publishing a video (IssueMovieActivity) from my videos. */
@RunWith(RobolectricTestRunner.class)
public class IssueMovieTest {
    private Store.User me;

    @BeforeClass
    public static void server() throws Exception {
        TestBackend.start();
    }

    @Before
    public void users() {
        Videos.clear();
        me = TestBackend.signIn("13400000001");
    }

    private IssueMovieActivity openIssue(Intent from) throws Exception {
        IssueMovieActivity a = Robolectric.buildActivity(IssueMovieActivity.class, from).setup().get();
        GridView classes = (GridView) a.findViewById(R.id.gv_movie_class);
        // The category grid fills asynchronously, and both tests rely on all four categories being
        // present before they touch it.
        TestBackend.waitFor(() -> classes.getAdapter().getCount() == 4);
        return a;
    }

    private static void pickVideo(IssueMovieActivity a, File file) {
        a.findViewById(R.id.btn_local_video).performClick();
        // The click only starts a pick intent; the file is handed back by faking that activity's
        // OK result carrying the file's URI, with the same request code.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(Constant.UPLOAD_LOCAL_VIDEO, pick.requestCode);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void publishAVideoAndMyVideosReload() throws Exception {
        MydiscoverActivity mine = Robolectric.buildActivity(MydiscoverActivity.class,
                new Intent().putExtra("id", "" + me.id)).setup().get();
        MyMovieFragment list = Videos.fragment(mine, MyMovieFragment.class);
        mine.findViewById(R.id.iv_issue_movie).performClick();
        Intent issue = shadowOf(mine).getNextStartedActivity();
        assertEquals(IssueMovieActivity.class.getName(), issue.getComponent().getClassName());
        IssueMovieActivity a = openIssue(issue);

        // The content need not be a valid MP4, since the upload is checked by comparing these
        // exact bytes.
        byte[] bytes = "not really an mp4, but bytes all the same".getBytes("utf-8");
        File file = File.createTempFile("clip", ".mp4");
        Files.write(file.toPath(), bytes);
        pickVideo(a, file);
        GridView classes = (GridView) a.findViewById(R.id.gv_movie_class);
        // Choosing the cell at position 1 selects the category that the backend then records as
        // vcId 2.
        classes.getAdapter().getView(1, null, classes).findViewById(R.id.movie_class).performClick();
        ((EditText) a.findViewById(R.id.ed_explain)).setText("我的歌");
        // Idling lets pending main-thread work from the picks and the caption settle before
        // publishing.
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.btn_issue).performClick();
        // Success both finishes the issue screen and makes the my-videos list, opened earlier,
        // reload to show one video.
        TestBackend.waitFor(() -> a.isFinishing() && Videos.grid(list).getCount() == 1);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // The store is cleared at setup, so the only video in it is the one just published.
        VideoApi.Video v = VideoApi.VIDEOS.values().iterator().next();
        assertEquals(me.id, v.owner);
        assertEquals("2", v.vcId);
        assertEquals("我的歌", v.vExplain);
        // vVideo is a URL the backend serves; reading it back proves the file was uploaded
        // unchanged.
        try (InputStream in = new URL(v.vVideo).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            assertArrayEquals(bytes, out.toByteArray());
        }
    }

    @Test
    public void aMissingVideoOrClassIsRefused() throws Exception {
        IssueMovieActivity a = openIssue(new Intent());
        // The checks run in order: with no video picked, that is what gets reported, and only once
        // a video is picked is the missing category reported.
        a.findViewById(R.id.btn_issue).performClick();
        assertEquals("请先选择视频！", ShadowToast.getTextOfLatestToast());

        // Recording only starts a capture intent with its own request code; no result is fed back
        // for it.
        a.findViewById(R.id.btn_record_video).performClick();
        ShadowActivity.IntentForResult record = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.intent.getAction());
        assertEquals(Constant.RECORDER_CODE, record.requestCode);

        File file = File.createTempFile("clip", ".mp4");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        pickVideo(a, file);
        a.findViewById(R.id.btn_issue).performClick();
        assertEquals("请选择视频分类！", ShadowToast.getTextOfLatestToast());
        assertTrue(VideoApi.VIDEOS.isEmpty());
    }
}
