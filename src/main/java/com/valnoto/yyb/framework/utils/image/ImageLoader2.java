package com.valnoto.yyb.framework.utils.image;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valnoto.yyb.R;

/**
 * Loads network images into views through Universal Image Loader (set up by Bootstrap), cached in
 * memory and on disk. A missing or failed image shows a placeholder.
 */
public class ImageLoader2 {
    private static final DisplayImageOptions IMAGE_OPTIONS = options(R.drawable.pic_default);
    private static final DisplayImageOptions AVATAR_OPTIONS = options(R.drawable.user_default);

    private static DisplayImageOptions options(int placeholder) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public static void loadImage(ImageView imageView, String url) {
        ImageLoader.getInstance().displayImage(url, imageView, IMAGE_OPTIONS);
    }

    /**
     * Loads without a view; the listener gets the bitmap.
     */
    public static void loadImage(String url, ImageLoadingListener listener) {
        ImageLoader.getInstance().loadImage(url, IMAGE_OPTIONS, listener);
    }

    public static void displayImage(ImageView imageView, String url, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, imageView, IMAGE_OPTIONS, listener);
    }

    /**
     * A user's photo, with the default avatar while loading or when there is none.
     */
    public static void loadAvatar(ImageView imageView, String url) {
        ImageLoader.getInstance().displayImage(url, imageView, AVATAR_OPTIONS);
    }
}
