/*
 * Serializable holder for one edit point, pairing a video path with a time value.
 */
package com.example.nb.myapplication.VideoEdit;

import java.io.Serializable;

//保存视频剪辑点信息 此处可根据实际应用需要扩充
public class VideoEditInfo implements Serializable {
    public String path;
    public long time;

    @Override
    public String toString() {
        // The time is printed inside quotes like the path.
        return "VideoEditInfo{" +
                "path='" + path + '\'' +
                ", time='" + time + '\'' +
                '}';
    }
}
