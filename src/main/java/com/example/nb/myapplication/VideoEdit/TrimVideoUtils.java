/*
 * Cuts an MP4 between two times without re-encoding, using mp4parser. startTrim reads the file
 * into a Movie and takes the longest track duration. It clamps the end, then snaps both ends to
 * key frames of the first track that has them. Each track is then replaced by a CroppedTrack over
 * the samples inside that window, and the result is written to dst. The outcome goes to the single
 * TrimFileCallBack held by the singleton, which must be set through setTrimCallBack before the
 * call.
 */
package com.example.nb.myapplication.VideoEdit;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 裁剪 MP4：把 [startSec, endSec] 秒之间的内容写入新文件（不重新编码，起点对齐到前一个关键帧）
 */
public class TrimVideoUtils {
    private static TrimVideoUtils trimVideoUtils;
    /**
     * Shared by every caller of the singleton; the most recent setTrimCallBack decides who is
     * notified.
     */
    private TrimFileCallBack trimCallBack;

    public interface TrimFileCallBack {
        /**
         * 裁剪成功；vLong 为原视频秒数
         */
        void trimCallback(boolean isVideo, int vLong, int s, int e, File srcFile, File trimFile);

        /**
         * -10 原文件不存在，-9 停止裁剪，其它为裁剪失败
         */
        void trimError(int errType);
    }

    public static synchronized TrimVideoUtils getInstance() {
        if (trimVideoUtils == null) {
            trimVideoUtils = new TrimVideoUtils();
        }
        return trimVideoUtils;
    }

    public void setTrimCallBack(TrimFileCallBack callBack) {
        this.trimCallBack = callBack;
    }

    /**
     * 耗时操作，在子线程调用；结果通过 TrimFileCallBack 回调
     */
    public void startTrim(boolean isVideo, int startSec, int endSec, File src, File dst) {
        // Read once, so a setTrimCallBack made during a long trim does not change which callback
        // receives this trim's result.
        TrimFileCallBack callBack = trimCallBack;
        if (src == null || !src.exists()) {
            if (callBack != null) {
                callBack.trimError(-10);
            }
            return;
        }
        try {
            Movie movie = MovieCreator.build(src.getAbsolutePath());
            double duration = 0;
            for (Track track : movie.getTracks()) {
                // Each track's length is its duration units divided by its timescale; for example,
                // 900000 at 90000 is 10 seconds. The longest track sets the total.
                duration = Math.max(duration, (double) track.getDuration() / track.getTrackMetaData().getTimescale());
            }
            double start = startSec;
            // Example: startSec 3 and endSec 20 on a 10-second file give the range 3 to 10.
            // startSec 10 on that file throws, and the catch below reports it as trimError(-1).
            double end = Math.min(endSec, duration);
            if (start < 0 || start >= end) {
                throw new IllegalArgumentException("trim range " + startSec + "-" + endSec + " outside 0-" + duration);
            }
            // 有关键帧的轨道决定真正的起止时间，其余轨道按同样时间裁剪
            for (Track track : movie.getTracks()) {
                long[] sync = track.getSyncSamples();
                if (sync != null && sync.length > 0) {
                    // Example: with key frames every 2 seconds, start 3 moves back to 2 and end 7
                    // moves forward to 8. The output can therefore be longer than requested.
                    start = syncTime(track, start, false);
                    end = syncTime(track, end, true);
                    break;
                }
            }
            List<Track> tracks = new ArrayList<>(movie.getTracks());
            // Tracks are cleared and re-added in cropped form. A track with no sample inside the
            // window is dropped rather than added empty.
            movie.setTracks(new ArrayList<Track>());
            for (Track track : tracks) {
                long[] durations = track.getSampleDurations();
                long timescale = track.getTrackMetaData().getTimescale();
                long first = -1;
                long last = durations.length;
                double time = 0;
                // first is the first sample starting at or after start. last is the first sample
                // starting at or after end, and is exclusive. Example: with 1-second samples,
                // start 2 and end 5 give first 2 and last 5, so samples 2 to 4 are kept.
                for (int i = 0; i < durations.length; i++) {
                    if (first < 0 && time >= start) {
                        first = i;
                    }
                    if (time >= end) {
                        last = i;
                        break;
                    }
                    time += (double) durations[i] / timescale;
                }
                if (first >= 0 && first < last) {
                    movie.addTrack(new CroppedTrack(track, first, last));
                }
            }
            Container out = new DefaultMp4Builder().build(movie);
            // The stream is closed in finally, so it is released even if writing the container
            // throws.
            FileOutputStream fos = new FileOutputStream(dst);
            try {
                out.writeContainer(fos.getChannel());
            } finally {
                fos.close();
            }
            if (callBack != null) {
                // Reports the snapped times truncated to whole seconds. A request for 3 to 7 may
                // therefore come back as 2 to 8.
                callBack.trimCallback(isVideo, (int) duration, (int) start, (int) end, src, dst);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callBack != null) {
                callBack.trimError(-1);
            }
        }
    }

    /**
     * time 秒处最近的关键帧时间：起点取之前的，终点取之后的
     */
    private static double syncTime(Track track, double time, boolean next) {
        long[] durations = track.getSampleDurations();
        long[] sync = track.getSyncSamples();
        long timescale = track.getTrackMetaData().getTimescale();
        double[] syncTimes = new double[sync.length];
        double t = 0;
        int s = 0;
        // s only advances when sample i+1 equals sync[s], so every key frame is found only when
        // sync lists its sample numbers in ascending order.
        for (int i = 0; i < durations.length && s < sync.length; i++) {
            // 关键帧序号从 1 开始
            if (sync[s] == i + 1) {
                syncTimes[s++] = t;
            }
            t += (double) durations[i] / timescale;
        }
        // Fallbacks apply when no key frame qualifies. A start before every key frame gives 0. An
        // end past the last key frame gives t, the time at which the scan above stopped.
        double result = next ? t : 0;
        // syncTimes rise with i, so the start case keeps overwriting result and ends on the last
        // key frame at or before time.
        for (int i = 0; i < s; i++) {
            if (next && syncTimes[i] >= time) {
                return syncTimes[i];
            }
            if (!next && syncTimes[i] <= time) {
                result = syncTimes[i];
            }
        }
        return result;
    }
}
