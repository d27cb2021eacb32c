package com.valnoto.yyb.framework.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the first frame of local video files as thumbnails. Frames are read off the main thread
 * and kept in a memory cache by path; a view that was rebound to another path meanwhile is left
 * alone.
 */
public class VideoThumbnailLoader {
    private static final LruCache<String, Bitmap> CACHE = new LruCache<>(40);
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Frames are read from the file path, so the context is not kept.
     */
    public VideoThumbnailLoader(Context context) {
    }

    public void loadThumbnail(final String videoPath, final ImageView imageView) {
        Bitmap cached = CACHE.get(videoPath);
        imageView.setTag(videoPath);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
                if (bitmap == null) {
                    return;
                }
                CACHE.put(videoPath, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (videoPath.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
