/*
 * Draws a turntable: a circular cover inset into a spinning panel disc, plus a pointer arm that
 * swings between 45 and -15 degrees. The constructor decodes the source bitmaps at half size and
 * starts loading the cover through ImageLoader2, which may replace the placeholder later.
 * rebuildBitmaps, run from onSizeChanged and after a cover load, scales everything to 80% of the
 * shorter side and composes discBitmap. refreshPointer swings the pointer to its other end;
 * landing at -15 starts disc rotation and any other end stops it. onDraw draws rotated copies of
 * both bitmaps on each frame.
 */
package com.valnoto.yyb.framework.utils.videoPlayer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;

import java.util.Random;

public class MyAudioPlayerView extends View {
    private Bitmap pointerSourceBitmap;
    private Bitmap panelBitmap;
    /**
     * Scaled copy of pointerSourceBitmap, rebuilt by rebuildBitmaps.
     */
    Bitmap pointerBitmap;
    private Bitmap coverBitmap;

    ValueAnimator pointerAnimator;
    private ValueAnimator rotationAnimator;

    Bitmap discBitmap = null;
    /**
     * Disc rotation in degrees, advanced by the rotation animator.
     */
    float discAngle = 0;
    float pointerAngle = 45;//指针角度
    float pointerTargetAngle = -15;
    int panelLeft;
    int panelTop;
    int pointerLeft;
    int pointerTop;
    /**
     * Counts cancelled cover loads across the view's lifetime.
     */
    int loadRetryCount = 0;

    Matrix matrix = new Matrix();


    public MyAudioPlayerView(Context context, String photoUrl) {

        super(context);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // inSampleSize 2 halves each dimension of the decoded bitmaps.
        opts.inSampleSize = 2;
        // The launcher icon serves as the cover until loadCover succeeds.
        coverBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher, opts);
        pointerSourceBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_cd_pointer, opts);
        panelBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_cd_panel, opts);
        loadCover(photoUrl);
    }

    /**
     * Draws a white circle and then the bitmap with SRC_IN, which keeps the bitmap only inside the
     * circle. The bitmap is drawn unscaled at 0,0, so it must already be the size given.
     */
    private Bitmap makeCircleBitmap(Bitmap bitmap, int outWidthDp){
        Paint paint = new Paint();
        paint.setAntiAlias(true); // 消除锯齿
        paint.setColor(Color.WHITE);
        Bitmap tmpBitmap = Bitmap.createBitmap(outWidthDp, outWidthDp, Bitmap.Config.ARGB_8888);

       Canvas canvas = new Canvas(tmpBitmap);

        canvas.drawCircle(outWidthDp / 2, outWidthDp / 2, outWidthDp / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return tmpBitmap;
    }

    private void rebuildBitmaps(int width, int height){
        // Example: 1080×720 gives targetW 576, a 345 px cover and a 218 px pointer.
        float targetW = width * 0.8f;
        if(width >= height){
            targetW = height * 0.8f;
        }

        int panelWidth = (int) targetW;
        int panelHeight = (int) targetW;

        int coverWidth = (int) (targetW * 0.6f);
        int coverHeight = (int) (targetW * 0.6f);

        int pointerWidth = (int) (targetW * 0.38);
        int pointerHeight = (int) (targetW * 0.38);

        if (discBitmap != null) {
            discBitmap.recycle();
            discBitmap = null;
        }
        // 重新创建可改变大小的新bitmap
        {
            Bitmap tmpCoverBitmap = Bitmap.createScaledBitmap(coverBitmap, coverWidth, coverHeight,true);
            Bitmap circleCoverBitmap = makeCircleBitmap(tmpCoverBitmap, coverWidth);

            // createScaledBitmap may return the source itself when the size already matches;
            // recycling it then would destroy coverBitmap.
            if (tmpCoverBitmap != coverBitmap) {
                tmpCoverBitmap.recycle();
            }

            discBitmap  = Bitmap.createScaledBitmap(panelBitmap, panelWidth, panelHeight, true);

            Canvas discCanvas = new Canvas(this.discBitmap);

            Paint clearPaint = new Paint();
            clearPaint.setColor(Color.TRANSPARENT);
            int bitmapWidth = discBitmap.getWidth();
            int bitmapHeight = discBitmap.getHeight();
            discCanvas.drawRect(0, 0, bitmapWidth, bitmapHeight, clearPaint);
            Paint tmpPaint = new Paint();
            // Centers the cover on the disc: (576 − 345) / 2 = 115 in the example above.
            int offset = (int) ((targetW - circleCoverBitmap.getHeight()) / 2.0f);
            discCanvas.drawBitmap(circleCoverBitmap, offset, offset, tmpPaint);
            discCanvas.save(Canvas.ALL_SAVE_FLAG);
            discCanvas.restore();
            // Top-left corner that centers the disc in the measured view.
            this.panelLeft = (getMeasuredWidth() - bitmapWidth) / 2;
            this.panelTop = (getMeasuredHeight() - bitmapHeight) / 2;


            circleCoverBitmap.recycle();
        }

        if (pointerBitmap != null) {
            pointerBitmap.recycle();
            pointerBitmap = null;
        }

        pointerBitmap = Bitmap.createScaledBitmap(pointerSourceBitmap, pointerWidth, pointerHeight, true);
        // The pointer sits left of the panel, overlapping it by 10% of its own width, and 30% down
        // the disc.
        pointerLeft = (int) (panelLeft - (pointerBitmap.getWidth() * 0.9));
        pointerTop = (int) (panelTop + (discBitmap.getHeight() * 0.3));
    }

    private void loadCover(String coverUrl) {
        // With no URL the placeholder cover stays.
        if(TextUtils.isEmpty(coverUrl)) {
            return;
        }

        ImageLoader2.loadImage(coverUrl, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }
            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                coverBitmap = bitmap;
                Log.e("1111111", "图片加载成功" + s);
                // discBitmap is non-null only after a size is known; before that, onSizeChanged
                // will use the new coverBitmap.
                if (discBitmap != null) {
                    rebuildBitmaps(getMeasuredWidth(), getMeasuredHeight());
                    invalidate();
                }
            }
            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                Log.e("1111111", "图片加载失败" + s);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                Log.e("1111111", "图片加载取消" + s);
                loadRetryCount++;
                // A cancelled load is retried until the counter reaches 5, giving at most four
                // retries.
                if (loadRetryCount < 5) {
                    loadCover(s);
                }
            }
        });
    }

    private void startRotation() {
        // The animated value is never read; the infinitely repeating animator only serves as a
        // per-frame tick.
        rotationAnimator = ValueAnimator.ofFloat(0, 1.684304E7f, 0);
        rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {

                if(discAngle > 360) {
                    discAngle = 0;
                }
                // Adds 0.0 to 1.9 degrees per frame at random, so spin speed depends on frame
                // rate. The angle wraps once it passes 360.
                discAngle += new Random().nextInt(20) * 0.1f;
                invalidate();

            }


        });
        rotationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotationAnimator.setDuration(1000);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.start();
    }

    private void stopRotation() {
        if(rotationAnimator != null) {
            rotationAnimator.cancel();
            rotationAnimator = null;
        }
    }

    private void animatePointer() {
        // A running swing is cancelled and the pointer snaps to that swing's target, so the new
        // swing starts from an end.
        if (pointerAnimator != null) {
            pointerAnimator.cancel();
            pointerAnimator = null;
            pointerAngle = pointerTargetAngle;
            invalidate();
        }

        // The target is the opposite end: from -15 it is 45, and from any other angle it is -15.
        pointerTargetAngle = -15;
        if (pointerAngle == -15) {
            pointerTargetAngle = 45;
        }

        pointerAnimator = ValueAnimator.ofFloat(pointerAngle, pointerTargetAngle);
        pointerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                pointerAngle = (float) animator.getAnimatedValue();
                invalidate();
            }
        });
        pointerAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // At -15 the pointer rests on the disc and rotation starts; at the other end
                // rotation stops.
                if(pointerAngle == -15) {
                    startRotation();
                } else {
                    stopRotation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        pointerAnimator.setRepeatMode(ValueAnimator.RESTART);
        pointerAnimator.setDuration(1000);
        pointerAnimator.setInterpolator(new LinearInterpolator());
        pointerAnimator.start();

    }

    public void refreshPointer() {
        animatePointer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pointerAnimator != null) {
            // end() jumps to the final angle and runs the end listener, which may start rotation;
            // stopRotation comes after it so that rotation is cancelled too.
            pointerAnimator.end();
        }
        stopRotation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(discBitmap != null) {
            matrix.setRotate(discAngle);


            // A new rotated copy is made each frame; its bounds grow with the angle, so x and y
            // are taken from the copy's own size to keep the disc centered.
            Bitmap currentDiscBm = Bitmap.createBitmap(discBitmap, 0, 0, discBitmap.getWidth(), discBitmap.getHeight(), matrix, true);
            matrix.reset();

            int x = (getMeasuredWidth() - currentDiscBm.getWidth()) / 2;
            int y = (getMeasuredHeight() - currentDiscBm.getHeight()) / 2;
            canvas.drawBitmap(currentDiscBm, x, y, null);

            currentDiscBm.recycle();
        }

        matrix.postTranslate(0, 0);
        // setRotate replaces the whole matrix; the rotated pointer is drawn at the fixed
        // pointerLeft and pointerTop, whatever its bounds.
        matrix.setRotate(pointerAngle);

         Bitmap currentPointerBm = Bitmap.createBitmap(pointerBitmap,
         				0, 0, pointerBitmap.getWidth(), pointerBitmap.getHeight(),
         				matrix, true);

        matrix.reset();

        canvas.drawBitmap(currentPointerBm, pointerLeft, pointerTop, null);
        currentPointerBm.recycle();


    }


    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // Rebuilds all scaled bitmaps and positions for the new size.
        rebuildBitmaps(width, height);
    }
}
