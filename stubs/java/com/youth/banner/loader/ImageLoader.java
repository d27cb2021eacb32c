// Stand-in for the youth Banner library (com.youth.banner): an image loader whose pages are
// ImageViews; the app says how to show an image.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {

    @Override
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
