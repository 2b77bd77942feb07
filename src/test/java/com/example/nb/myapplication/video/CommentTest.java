/*
 * Drives the comment panel of both video players against the test backend. Each test starts from a
 * cleared video store with two signed-in users and one video owned by the first, carrying two
 * seeded comments. A test then builds a player activity, finds its CommentFragment and polls until
 * the list shows those comments. Comments go in at index 0 of VideoApi.COMMENTS, so that list runs
 * newest first, and the tests check both it and the adapter rows. The backend is started once per
 * class, before any setup runs.
 */
package com.example.nb.myapplication.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;
import backend.VideoApi;

import com.example.nb.myapplication.Activity.MovieActivity;
import com.example.nb.myapplication.Activity.MydiscoverActivity;
import com.example.nb.myapplication.Fragments.CommentFragment;
import com.example.nb.myapplication.MyApplication;
import com.example.nb.myapplication.R;
import com.example.nb.myapplication.TestBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Comments (CommentFragment) on the current video in both players: load, post, reply. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {
    /**
     * The video's uploader; it is given a nickname so that comment rows have a name to show.
     */
    private Store.User up;
    /**
     * Signed in last; the feed test proves that a comment posted from the UI is stored under this
     * user's id.
     */
    private Store.User me;
    private VideoApi.Video video;

    @BeforeClass
    public static void server() throws Exception {
        TestBackend.start();
    }

    @Before
    public void users() {
        Videos.clear();
        // Clears the static movie field on the application so that nothing from an earlier test
        // carries over into the players.
        MyApplication.movie = null;
        up = TestBackend.signIn("13600000001");
        up.nickname = "阿上";
        me = TestBackend.signIn("13600000002");
        video = Videos.add(up, "1", "v", 1000);
        // The comments are seeded oldest first; because comment inserts at the head, the later one
        // (time 2000) ends at index 0 and the uploader's at index 1, which is why the feed test
        // reads row 1.
        comment(up, "第一", 1000);
        comment(me, "第二", 2000);
    }

    /**
     * Writes a comment for the shared video straight into the backend list without going through
     * the UI, so video must already be set when it is called.
     */
    private void comment(Store.User u, String text, long time) {
        VideoApi.Comment c = new VideoApi.Comment();
        c.vid = video.vid;
        c.user = u.id;
        c.text = text;
        c.time = time;
        // Inserting at the head keeps COMMENTS newest first, which matches where a comment posted
        // from the UI later shows up.
        VideoApi.COMMENTS.add(0, c);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void loadPostAndReplyInTheFeedPlayer() throws Exception {
        MovieActivity a = Robolectric.buildActivity(MovieActivity.class).setup().get();
        View page = Videos.fragment(a, CommentFragment.class).getView();
        ListView list = (ListView) page.findViewById(R.id.comment_listview);
        EditText input = (EditText) page.findViewById(R.id.ed_comment);
        Button send = (Button) page.findViewById(R.id.btn_comment);
        // The list loads asynchronously, so the test polls for two rows before it reads any row.
        TestBackend.waitFor(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("阿上", text(row, R.id.tv_name));
        assertEquals("第一", text(row, R.id.tv_content));

        // Whitespace-only input is refused locally with a toast, and the backend still holds only
        // its two seeded comments.
        input.setText("  ");
        send.performClick();
        assertEquals("评价内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(2, VideoApi.COMMENTS.size());

        input.setText("好片");
        send.performClick();
        // Also waiting for the send button to be enabled again shows that the whole post round
        // trip finished, not just that the new row arrived.
        TestBackend.waitFor(() -> list.getAdapter().getCount() == 3 && send.isEnabled());
        assertEquals("好片", VideoApi.COMMENTS.get(0).text);
        assertEquals(me.id, VideoApi.COMMENTS.get(0).user);
        assertEquals("好片", text(list.getAdapter().getView(0, null, list), R.id.tv_content));
        assertEquals("", input.getText().toString());

        // Row 2 is now the oldest comment, the uploader's. It is attached to a throwaway parent
        // and then long-pressed, which fills the input with an at-mention of its author's
        // nickname.
        View first = list.getAdapter().getView(2, null, list);
        new FrameLayout(a).addView(first);
        first.findViewById(R.id.ll_comment).performLongClick();
        TestBackend.waitFor(() -> "@阿上:".equals(input.getText().toString()));
    }

    @Test
    public void aCommentTheServerRefusesShowsFailure() throws Exception {
        MovieActivity a = Robolectric.buildActivity(MovieActivity.class).setup().get();
        View page = Videos.fragment(a, CommentFragment.class).getView();
        TestBackend.waitFor(() -> ((ListView) page.findViewById(R.id.comment_listview)).getAdapter().getCount() == 2);
        // Emptying the video store after the list has loaded makes the server reject the post, so
        // the expected result is a failure toast, a re-enabled send button and no new comment.
        VideoApi.VIDEOS.clear();
        ((EditText) page.findViewById(R.id.ed_comment)).setText("迟到");
        page.findViewById(R.id.btn_comment).performClick();
        TestBackend.waitFor(() -> "评论失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(page.findViewById(R.id.btn_comment).isEnabled());
        assertEquals(2, VideoApi.COMMENTS.size());
    }

    @Test
    public void firstOfAUsersVideosLoadsItsComments() throws Exception {
        Intent i = new Intent().putExtra("id", "" + up.id);
        MydiscoverActivity a = Robolectric.buildActivity(MydiscoverActivity.class, i).setup().get();
        // On the uploader's own videos screen the comment panel follows their first video, here
        // the only one, so both seeded comments appear.
        ListView list = (ListView) Videos.fragment(a, CommentFragment.class).getView().findViewById(R.id.comment_listview);
        TestBackend.waitFor(() -> list.getAdapter().getCount() == 2);
    }
}
