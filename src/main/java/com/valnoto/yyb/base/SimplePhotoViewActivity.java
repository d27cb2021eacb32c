/*
 * Full-screen viewer for one image given by the "url" extra. loadPhoto decides between a local
 * file and a remote address, shows the image, and attaches PhotoViewAttacher for zooming. A tap on
 * or beside the photo closes the screen, and onDestroy cleans up the attacher.
 */
package com.valnoto.yyb.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;

import java.util.regex.Pattern;

import uk.co.senab.photoview.PhotoViewAttacher;

public class SimplePhotoViewActivity extends FragmentActivity {

    private PhotoViewAttacher photoAttacher;

    private String photoUrl;

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, SimplePhotoViewActivity.class);
        intent.putExtra("url", url);
        return intent;
    }

    private void loadPhoto() {
        photoUrl = getIntent().getStringExtra("url");
        final ImageView photoView = (ImageView) findViewById(R.id.iv_photo);

        Pattern pattern = Pattern.compile("https?:\\/\\/.*");
        if (!pattern.matcher(photoUrl).matches()) {
            // Local files are decoded synchronously at full size.
            photoView.setImageBitmap(BitmapFactory.decodeFile(photoUrl));
        } else {
            ImageLoader2.displayImage(photoView, photoUrl, new ImageLoadingListener() {


                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // After a remote load, the attacher, if it already exists, must update so it
                    // fits the new bitmap's size.
                    photoView.setImageBitmap(loadedImage);
                    if (photoAttacher != null) {
                        photoAttacher.update();
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }

        // Attached after loading begins. A remote callback that runs before this point skips the
        // refresh, and the attacher picks up the already set bitmap when created.
        photoAttacher = new PhotoViewAttacher(photoView);
        photoAttacher.setOnPhotoTapListener(new PhotoTapHandler());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature must come before setContentView, so the title bar removal and full-screen
        // flag are applied first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_simple_photo_view);
        loadPhoto();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // photoAttacher is assigned in loadPhoto during onCreate, so it exists by the time the
        // activity is destroyed.
        photoAttacher.cleanup();
    }

    private class PhotoTapHandler implements PhotoViewAttacher.OnPhotoTapListener {

        /**
         * Taps on the photo or on the area around it both finish the activity.
         */
        public void onOutsidePhotoTap() {
            finish();
        }

        @Override
        public void onPhotoTap(View view, float x, float y) {
            finish();
        }
    }
}
