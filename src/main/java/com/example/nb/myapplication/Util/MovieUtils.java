/*
 * Grabs one frame of a video file as a Bitmap preview. It returns null if the file cannot be
 * opened or no frame is obtained.
 */
package com.example.nb.myapplication.Util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

public class MovieUtils {
    public static Bitmap getVideoThumbnail(String videoPath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(videoPath);
            // Makes at most nine frame requests and stops at the first non-null bitmap.
            for (int i=1;i<10;i++){
                bitmap = media.getFrameAtTime();
                if (bitmap!=null){
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                media.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }
}
