/*
 * Bitmap helpers. Static methods read, write and JPEG-compress local images, while instance
 * methods on the singleton crop images to circles and move them to and from the object storage
 * client in SaveContacts.oss. Downloads block the calling thread. uploadPic moves itself off the
 * main thread, uploads, then posts the outcome through the shared main-looper Handler; when called
 * from a worker thread, it waits until that callback has finished.
 */
package com.hyphenate.easeui.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.hyphenate.easeui.SaveContacts;
import com.hyphenate.easeui.easeuiCallback.ObjectCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

/**
 * 图片工具：本地文件读写、压缩、圆形裁剪，以及通过 SaveContacts.oss 上传/下载 OSS 图片（bucket SaveContacts.bucketName）
 */
public class BitmapUtils {
    /**
     * Created lazily in getInstance, which is synchronized so two threads cannot each create one.
     */
    private static BitmapUtils bitmapUtils;
    /**
     * Bound to the main looper, so uploadPic's callbacks run on the main thread whichever thread
     * did the upload.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized BitmapUtils getInstance() {
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils();
        }
        return bitmapUtils;
    }

    /**
     * 读取本地图片，文件不存在时返回null
     */
    public static Bitmap loadBitmap(File file) {
        // isFile() is false for directories and missing paths, so both return null without any
        // decode attempt.
        if (file == null || !file.isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * 保存图片到文件
     */
    public static void save(Bitmap bitmap, File file, int quality) throws IOException {
        // Missing parent directories are created so the stream can open; a file with no parent
        // path skips this step.
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Always writes JPEG, whatever the file's extension; the stream is closed even if
            // compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
        }
    }

    /**
     * 压缩图片，直到 JPEG 大小不超过 maxKb 千字节（最低质量10）
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int maxKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality drops by 10 from 100 until the size fits or quality reaches 10, and integer
        // division counts 1.9 KB as 1 KB. Example with maxKb 50: 120 KB at 100, 70 KB at 90, then
        // 45 KB at 80 stops the loop.
        while (out.size() / 1024 > maxKb && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] bytes = out.toByteArray();
        // The result is decoded from the last JPEG bytes, so it carries that quality loss even
        // when the size limit was never reached.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 圆形图片，直径为 width、height 中较小的一个
     */
    public Bitmap toRoundBitmap(Bitmap bitmap, int width, int height) {
        // The output is size x size, taken from the source's centred square: a 400x300 source
        // gives side 300, left 50, top 0.
        int size = Math.min(width, height);
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - side) / 2;
        int top = (bitmap.getHeight() - side) / 2;
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The circle must be drawn first: SRC_IN then keeps only the bitmap pixels that fall
        // inside it, so the corners stay transparent.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(0, 0, size, size), paint);
        return output;
    }

    /**
     * 从OSS下载图片（阻塞，须在子线程调用），失败返回null
     */
    public Bitmap downloadImage(String fileName) {
        try {
            // Blocks on the network; any exception is printed and gives null, and bytes that
            // decodeStream cannot decode also give null.
            InputStream in = SaveContacts.oss.getObject(new GetObjectRequest(SaveContacts.bucketName, fileName)).getObjectContent();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 从OSS下载图片并缩放到 width x height（阻塞），失败返回null
     */
    public Bitmap loadImage(String fileName, int width, int height) {
        Bitmap bitmap = downloadImage(fileName);
        if (bitmap == null) {
            return null;
        }
        // Scales to exactly width x height with filtering, without keeping the aspect ratio.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 上传图片到OSS，对象名为 fileName。回调在主线程执行；在子线程调用时等回调执行完才返回，
     * 调用者可以紧接着读取回调中设置的结果。
     */
    public void uploadPic(final Bitmap bitmap, final String fileName, final ObjectCallBack callBack) {
        // On the main thread it restarts itself on a new thread and returns at once, because the
        // upload and the latch wait below must not block that thread, where the wait would
        // deadlock on its own posted callback.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread() {
                @Override
                public void run() {
                    uploadPic(bitmap, fileName, callBack);
                }
            }.start();
            return;
        }
        Object error = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Uploads PNG bytes at full quality, unlike save and compressBitmap, which write JPEG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            SaveContacts.oss.putObject(new PutObjectRequest(SaveContacts.bucketName, fileName, out.toByteArray()));
        } catch (Exception e) {
            e.printStackTrace();
            // A non-null error selects onLoginFailed with this message; null selects
            // onLoginSucceed with the file name.
            error = "图片上传失败";
        }
        final Object result = error;
        // Lets the worker thread wait until the posted callback has run, so anything the callback
        // set is visible when uploadPic returns.
        final CountDownLatch done = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (result == null) {
                        callBack.onLoginSucceed(fileName);
                    } else {
                        callBack.onLoginFailed(result);
                    }
                } finally {
                    // Counted down in finally, so a callback that throws still releases the
                    // waiting thread.
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; uploadPic then returns without waiting for the
            // callback.
            Thread.currentThread().interrupt();
        }
    }
}
