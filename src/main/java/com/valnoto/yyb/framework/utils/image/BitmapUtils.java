package com.valnoto.yyb.framework.utils.image;

import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public class BitmapUtils {
    private static final int MAX_SIDE = 480;

    /**
     * Shrinks the bitmap so its longer side is at most 480 px, keeping the aspect ratio; a
     * smaller bitmap is returned as it is.
     */
    public static Bitmap scale(Bitmap bitmap) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= MAX_SIDE) {
            return bitmap;
        }
        float ratio = (float) MAX_SIDE / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio), Math.round(bitmap.getHeight() * ratio), true);
    }
}
