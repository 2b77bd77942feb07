/*
 * Trims a video between two millisecond times into a new timestamped mp4 in the source's folder,
 * reporting the result path or an error message through the given callback. The callback is
 * registered on the shared TrimVideoUtils instance before the background thread starts, so results
 * reach the caller.
 */
package com.example.nb.myapplication.VideoEdit;

import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;

import java.io.File;

public class CutVideo {
    public void cutVideo(String cutpath, long startTime, long endTime, final  ObjectCallBack mycallBack){
        //裁剪回调
        TrimVideoUtils trimVideoUtils = TrimVideoUtils.getInstance();
        //裁剪是耗时操作，建议在子线程中运行
        trimVideoUtils.setTrimCallBack(new TrimVideoUtils.TrimFileCallBack() {
            @Override
            public void trimCallback(boolean isVideo, int vLong, int s, int e, File srcFile, File trimFile) {
                // On success the caller gets the absolute path of the trimmed file.
                mycallBack.onLoginSucceed(trimFile.getAbsolutePath());
            }

            @Override
            public void trimError(int errType) {
                // Only codes -10 and -9 get specific messages; any other code gets the generic
                // failure text.
                switch (errType){
                    case -10://原文件不存在
                        mycallBack.onLoginFailed("文件不存在");
                        break;
                    case -9://停止裁剪
                        mycallBack.onLoginFailed("停止裁剪");
                        break;
                    default:
                        mycallBack.onLoginFailed("裁剪失败");
                        break;
                }
            }
        });
        // The path must contain "/", otherwise lastIndexOf returns -1 and substring throws.
        int index = cutpath.lastIndexOf("/");
        String workPaht = cutpath.substring(0,index);
        String savePath = workPaht+"/"+System.currentTimeMillis()+"_cut.mp4";

        final File file = new File(cutpath);
        final File trimFile = new File(savePath);
        // Integer division truncates to whole seconds, e.g. 2500 ms becomes 2.
        final int starts = (int) (startTime/1000);
        final int ends = (int) (endTime/1000);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TrimVideoUtils.getInstance().startTrim(true,starts,ends,file,trimFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    //注意 停止裁剪后需要把监听置空
                    TrimVideoUtils.getInstance().setTrimCallBack(null);
                }
            }
        }).start();
    }
}
