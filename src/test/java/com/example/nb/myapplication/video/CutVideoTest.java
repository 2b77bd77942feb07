/*
 * Checks CutVideo on real MP4 files built on the fly. A ten-second file with one text track is
 * written to a temp directory, cut through the callback API, and the result's duration is read
 * back with mp4parser. A future turns the asynchronous callback into a blocking call, so each test
 * compares a single string result.
 */
package com.example.nb.myapplication.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.nb.myapplication.VideoEdit.CutVideo;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.TextTrackImpl;
import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** Cutting an MP4 (CutVideo with TrimVideoUtils). */
public class CutVideoTest {

    /** Cuts path from start to end ms; the path of the cut, or "!" + the failure text. */
    private static String cut(String path, long start, long end) throws Exception {
        // The callback may come from another thread. Completing a future lets the test block on
        // it, and the 20-second cap makes a callback that never fires fail with a timeout instead
        // of hanging.
        CompletableFuture<String> result = new CompletableFuture<>();
        new CutVideo().cutVideo(path, start, end, new ObjectCallBack() {
            @Override
            public void onLoginSucceed(Object o) {
                result.complete(o.toString());
            }

            @Override
            public void onLoginFailed(Object o) {
                // Failures get a leading ! so that one string carries both outcomes; a missing
                // file, for example, yields the mark followed by the failure text.
                result.complete("!" + o);
            }
        });
        return result.get(20, TimeUnit.SECONDS);
    }

    private static double seconds(File f) throws Exception {
        Track t = MovieCreator.build(f.getAbsolutePath()).getTracks().get(0);
        // Duration is stored in timescale units, so dividing by the timescale gives seconds; for
        // example, 10000 units at a timescale of 1000 is 10.0.
        return (double) t.getDuration() / t.getTrackMetaData().getTimescale();
    }

    @Test
    public void cutsBetweenWholeSecondsNextToTheSource() throws Exception {
        File dir = Files.createTempDirectory("cut").toFile();
        File src = new File(dir, "clip.mp4");
        TextTrackImpl text = new TextTrackImpl();
        // Ten one-second lines, line i covering i*1000 to i*1000+1000 ms, make a ten-second track
        // whose sample boundaries fall on whole seconds.
        for (int i = 0; i < 10; i++) text.getSubs().add(new TextTrackImpl.Line(i * 1000, i * 1000 + 1000, "s" + i));
        Movie movie = new Movie();
        movie.addTrack(text);
        try (FileOutputStream out = new FileOutputStream(src)) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
        assertEquals(10.0, seconds(src), 0.01);

        // Cutting 2500 to 6000 ms is expected to give 4.0 s rather than 3.5 s, which shows the cut
        // widening to the whole-second sample boundaries of the track.
        String path = cut(src.getAbsolutePath(), 2500, 6000);
        File trimmed = new File(path);
        // The cut file is written beside the source, and its name ends in _cut.mp4.
        assertEquals(dir, trimmed.getParentFile());
        assertTrue(trimmed.getName().endsWith("_cut.mp4"));
        assertEquals(4.0, seconds(trimmed), 0.01);
    }

    @Test
    public void aMissingFileIsReported() throws Exception {
        assertEquals("!文件不存在", cut(Files.createTempDirectory("cut") + "/none.mp4", 0, 1000));
    }
}
