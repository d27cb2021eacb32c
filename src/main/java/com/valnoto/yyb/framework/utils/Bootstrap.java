package com.valnoto.yyb.framework.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The last step of the app's start (App.onCreate): sets up the image loader. Until it has run,
 * isInitialized is false, and a tapped push notice goes through the splash screen.
 */
public class Bootstrap {
    private static final Bootstrap INSTANCE = new Bootstrap();
    private boolean initialized = false;

    public static Bootstrap getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        INSTANCE.initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
