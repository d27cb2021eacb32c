package com.valnoto.yyb.framework.utils.videoPlayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Helpers of the video player.
 */
public class VideoPlayerUtil {

    /**
     * The activity a view's context belongs to, looking through context wrappers; null when
     * there is none.
     */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
