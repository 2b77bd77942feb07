/*
 * Loads a named remote image into an ImageView. A memory hit is shown at once; otherwise a pool of
 * three threads reads the cached file or downloads the image through BitmapUtils. Results go into
 * the memory cache, are written to disk if asked, and are shown through a main-thread Handler only
 * if the view still wants that name. cleanCache drops both cached copies of a name.
 */
package com.hyphenate.easeui.ImageLoaderUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.hyphenate.easeui.utils.BitmapUtils;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 按对象名加载OSS图片到ImageView：先查内存LRU缓存，再查磁盘缓存 getCacheDir()/文件名，最后从OSS下载。
 */
public class ImageLoader {
    private static ImageLoader imageLoader;
    private final LruCache<String, Bitmap> lruCache;
    private final ExecutorService threadPool = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 每个ImageView最后一次请求的文件名，列表复用View时只显示最后请求的图片
     */
    private final Map<ImageView, String> requests = new WeakHashMap<>();

    private ImageLoader() {
        // Limits the cache to an eighth of the heap, counted in bitmap bytes through sizeOf. For
        // example, a 256 MB max memory gives 32 MB of bitmaps; without sizeOf each entry would
        // count as 1.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        lruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    public static synchronized ImageLoader getInstance() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader();
        }
        return imageLoader;
    }

    /**
     * @param loadingResId 加载中显示的图片，-1 不显示
     * @param errorResId   文件名为空或加载失败时显示的图片，-1 不显示
     * @param fileName     OSS对象名
     * @param saveDisk     是否保存磁盘缓存
     */
    public void loadImage(int loadingResId, final int errorResId, final String fileName, final ImageView imageView, final boolean saveDisk) {
        // Recorded first, even for an empty name, so any earlier load still pending for this view
        // is dropped when it finishes.
        requests.put(imageView, fileName);
        if (fileName == null || "".equals(fileName.trim())) {
            if (errorResId != -1) {
                imageView.setImageResource(errorResId);
            }
            return;
        }
        // A memory hit is shown right away on the calling thread, which must be the main thread
        // because the view is touched here.
        Bitmap bitmap = lruCache.get(fileName);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        if (loadingResId != -1) {
            imageView.setImageResource(loadingResId);
        }
        // The object name is used directly as the file name, so one name always maps to the same
        // disk file.
        final File file = new File(imageView.getContext().getCacheDir(), fileName);
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread. A disk hit skips the download and is not written
                // again.
                Bitmap bitmap = BitmapUtils.loadBitmap(file);
                if (bitmap == null) {
                    bitmap = BitmapUtils.getInstance().downloadImage(fileName);
                    // Only downloaded bitmaps are saved, at quality 100. A failed save is only
                    // logged, and the image is still shown.
                    if (bitmap != null && saveDisk) {
                        try {
                            BitmapUtils.save(bitmap, file, 100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (bitmap != null) {
                    // Bitmaps from disk and from the network both enter the memory cache, so the
                    // next request for this name is served at once.
                    lruCache.put(fileName, bitmap);
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread against the view's latest request. If the
                        // view was reused for another name meanwhile, the result is not shown,
                        // though it stays cached.
                        if (!fileName.equals(requests.get(imageView))) {
                            return;
                        }
                        if (result != null) {
                            imageView.setImageBitmap(result);
                        } else if (errorResId != -1) {
                            imageView.setImageResource(errorResId);
                        }
                    }
                });
            }
        });
    }

    public Bitmap getBitmapFromLruCache(String fileName) {
        // The null check is needed because LruCache.get throws on a null key.
        if (fileName == null) {
            return null;
        }
        return lruCache.get(fileName);
    }

    /**
     * 删除内存和磁盘中的缓存（同名文件重新上传后调用）
     */
    public void cleanCache(Context context, String fileName) {
        // With both copies gone, the next loadImage downloads again. A missing file is ignored
        // because the result of delete is not used.
        lruCache.remove(fileName);
        new File(context.getCacheDir(), fileName).delete();
    }
}
