/*
 * Draws a page image stretched over the whole view and overlays segment rectangles given in
 * source-image units, scaled by view size over the size passed to setRealSize. highlightTrack
 * animates a selection box from its last place to the chosen segment with ObjectAnimator, which
 * drives the four setRect setters by property name, while a background thread reveals the segment
 * text step by step into displayText, which onDraw shows in a bubble. Taps pass through a
 * GestureDetector and are scaled back to source units before reaching the OnPointClickListener.
 * Optional layers draw every segment outline and filled hint boxes for segments flagged showHint.
 */
package com.valnoto.yyb.book.clickread;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.clickread.ClickRead.ReadSegment;

import java.util.ArrayList;

public class ClickReadView extends View implements OnGestureListener {

    public interface OnPointClickListener {
        void onPointClick(float x, float y); //返回的是基于原图的坐标信息
    }

    private AnimatorSet animatorSet;
    private Bitmap image;
    private RectF imageRect;
    private Paint imagePaint;
    private int selectionColor;
    private int trackColor;
    /**
     * Animated selection box in view pixels, written through the setRect setters.
     */
    private RectF selectionRect;
    private RectF trackRect;
    private boolean rectShown;
    private float cornerRadius;
    private float strokeWidth;
    private Paint fillPaint;
    private Paint strokePaint;
    private String currentText;
    private ScrollView scrollView;
    /**
     * Source-image size; starting at 1 keeps the scale finite before setRealSize is called.
     */
    private float realWidth = 1.0f;
    private float realHeight = 1.0f;
    private boolean showText;
    private ArrayList<ReadSegment> tracks;
    private boolean showAllTracks;
    private boolean showHints;
    private GestureDetector gestureDetector;
    private OnPointClickListener touchListener;
    private TypewriterThread typewriterThread;
    /**
     * Order of the last highlighted segment; it starts at 0, so a first highlight of a segment
     * whose order is 0 shows its text at once without the typewriter.
     */
    private int currentIndex = 0;
    /**
     * Visible height used by the scroll check in highlightTrack; while it stays 0 the visible
     * range is just scrollY, so any segment whose bottom lies below scrollY causes a scroll.
     */
    private int screenHeight = 0;

    /**
     * The typewriter adds step percent of the text each 100 ms tick; progress is that running
     * percentage, reset when a thread starts.
     */
    int step = 33;
    int progress = 0;

    public ClickReadView(Context context) {
        this(context, null);
    }

    public ClickReadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickReadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        imagePaint = new Paint();
        imagePaint.setAntiAlias(true);
        imageRect = new RectF();
        selectionColor = ContextCompat.getColor(context, R.color.click_read_color);
        trackColor = ContextCompat.getColor(context, R.color.click_read_color2);
        cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.click_read_rect_radius);
        strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.click_read_stroke_width);
        selectionRect = new RectF();
        trackRect = new RectF();
        strokePaint = new Paint();
        strokePaint.setStyle(Style.STROKE);
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG); //抗锯齿
        strokePaint.setStrokeWidth(strokeWidth);
        fillPaint = new Paint();
        fillPaint.setStyle(Style.FILL);
        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG); //抗锯齿
        gestureDetector = new GestureDetector(context, this);
        animatorSet = new AnimatorSet();
    }

    /**
     * Cuts the segment straight out of the bitmap with no scaling, so the bitmap must be in the
     * same units as the segment; e.g. left 10, top 20, right 110, bottom 70 gives a 100x50 crop at
     * (10, 20).
     */
    public static Bitmap cropTrack(Bitmap bitmap, ReadSegment track) {
        return Bitmap.createBitmap(bitmap, (int) track.left, (int) track.top,
                (int) (track.right - track.left), (int) (track.bottom - track.top));
    }

    private float getScaledHeight() {
        // Dividing by 1.0f first makes the division floating-point; e.g. a 1600-pixel-tall view
        // over a realHeight of 800 gives 2.0 pixels per unit.
        return getHeight() / 1.0f / realHeight;
    }

    private float getScaledWidth() {
        return getWidth() / 1.0f / realWidth;
    }

    public void reset() {
        rectShown = false;
        showText = false;
        invalidate();
    }

    /**
     * Segment coordinates are multiplied by the current scale, so the view must already be laid
     * out and setRealSize called, or the box heads for the wrong place.
     */
    public void highlightTrack(final ReadSegment track, boolean showText) {
        currentText = track.text; //保存
        displayText = "";
        rectShown = true; //显示矩形框
        this.showText = showText;

        if (animatorSet.isStarted()) {
            animatorSet.cancel(); //取消之前可能的动画
        }
        animatorSet = new AnimatorSet();

        //矩形框动画
        Animator left = ObjectAnimator.ofFloat(this, "rectLeft", selectionRect.left, track.left * getScaledWidth());
        Animator top = ObjectAnimator.ofFloat(this, "rectTop", selectionRect.top, track.top * getScaledHeight());
        Animator right = ObjectAnimator.ofFloat(this, "rectRight", selectionRect.right, track.right * getScaledWidth());
        Animator bottom = ObjectAnimator.ofFloat(this, "rectBottom", selectionRect.bottom, track.bottom * getScaledHeight());

        animatorSet.play(left).with(top).with(right).with(bottom); //四个属性改变
        animatorSet.setDuration(300); //300毫秒
        animatorSet.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            // When the box arrives, the typewriter is stopped and the whole text shown, so the
            // bubble text is complete after 300 ms even if the thread has not finished.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (typewriterThread != null) {
                    typewriterThread.cancel();
                }
                displayText = currentText;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animatorSet.start();

        if (typewriterThread != null) {
            typewriterThread.cancel();
            typewriterThread = null;
        }
        // Re-highlighting the segment that is already current skips the typewriter and shows the
        // whole text.
        if (currentIndex == track.order) { //当前一样，则直接显示
            displayText = currentText;
        } else {
            typewriterThread = new TypewriterThread();
            typewriterThread.start();
        }
        currentIndex = track.order;

        // The ScrollView is looked up once, as the grandparent, and cached; with any other layout
        // no scrolling is done.
        if (scrollView == null) {
            if (getParent() != null && getParent().getParent() != null
                    && getParent().getParent() instanceof ScrollView) { //获得ScrollView
                scrollView = (ScrollView) getParent().getParent();
            }
        }
        if (scrollView != null) {
            //每次进行的操作就是基于在屏幕范围内就不滚动，不在屏幕范围内就滚动
            final int visibleRect = scrollView.getScrollY() + screenHeight; //判断显示范围
            int trackTop = (int) (track.top * getScaledHeight());
            int trackBottom = (int) (track.bottom * getScaledHeight());
            // Scrolls only when the segment starts above the visible range or ends below it,
            // bringing its top to the top; e.g. scrollY 500 and screenHeight 1000 give 500 to
            // 1500, so a segment spanning 1400 to 1600 scrolls to 1400.
            if (scrollView.getScrollY() > trackTop || (trackBottom) > visibleRect) {
                scrollView.setScrollY(trackTop);
            }
        }
    }

    public void setShowTracks(boolean showAllTracks) {
        this.showAllTracks = showAllTracks;
        invalidate();
    }

    public void setShowHints(boolean showHints) {
        this.showHints = showHints;
        invalidate();
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
        invalidate();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true claims the gesture; without it GestureDetector would not go on to report
        // onSingleTapUp.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        // A null source rect draws the whole bitmap stretched into imageRect, which onSizeChanged
        // sets to the full view, so the aspect ratio is not kept.
        canvas.drawBitmap(image, null, imageRect, imagePaint);
        float hScale = getScaledWidth(); //比例因子
        float vScale = getScaledHeight();
        if (showAllTracks && tracks != null) {
            for(ReadSegment track: tracks) { //绘制所有
                strokePaint.setColor(trackColor);
                strokePaint.setStyle(Style.STROKE);
                // setColor also sets alpha, so setAlpha must come after it; style and alpha are
                // reset on each pass because strokePaint is shared with the selection and bubble
                // drawing below.
                strokePaint.setAlpha(100);
                trackRect.left = track.left * hScale;
                trackRect.top = track.top * vScale;
                trackRect.right = track.right * hScale;
                trackRect.bottom = track.bottom * vScale;
                canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, strokePaint);
            }
        }

        if (showHints && tracks != null) {
            for(ReadSegment track: tracks) {
                if(track.showHint) {
                    fillPaint.setColor(trackColor);
                    fillPaint.setAlpha(255);
                    trackRect.left = track.left * hScale;
                    trackRect.top = track.top * vScale;
                    trackRect.right = track.right * hScale;
                    trackRect.bottom = track.bottom * vScale;
                    canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, fillPaint); //填充背景
                    fillPaint.setColor(Color.WHITE);
                    fillPaint.setTextSize(16 * density); //文字大小
                    fillPaint.setTextAlign(Align.CENTER); //字从中间开始，文字居中了
                    FontMetricsInt fm = fillPaint.getFontMetricsInt();   //获取字体信息
                    // Centres the text vertically, and fm.top is negative; e.g. a box from 100 to
                    // 160 with fm.top -30 and fm.bottom 8 gives (100+160-8+30)/2 = 141.
                    int baseline = (int) ((trackRect.bottom + trackRect.top - fm.bottom - fm.top) / 2);  //baseline的计算方法
                    canvas.drawText("点击背诵", trackRect.centerX(), baseline, fillPaint); //文字
                }
            }

        }

        if(rectShown) {
            strokePaint.setColor(selectionColor);
            strokePaint.setStyle(Style.FILL);
            strokePaint.setAlpha(30);
            canvas.drawRoundRect(selectionRect, cornerRadius, cornerRadius, strokePaint);
            strokePaint.setStyle(Style.STROKE);
            strokePaint.setAlpha(255);
            canvas.drawRoundRect(selectionRect, cornerRadius, cornerRadius, strokePaint);

            // The box stays drawn; only the bubble is skipped, and although this checks the full
            // text, the bubble shows displayText, which may be a typewriter prefix.
            if(!showText || TextUtils.isEmpty(currentText)) { //现在不显示
                return;
            }
            //显示文字
            TextPaint p = new TextPaint();
            p.setTextSize(14 * density);
            p.setColor(ContextCompat.getColor(getContext(), R.color.white));
            StaticLayout layout = new StaticLayout(displayText, p,
                    (int) selectionRect.right - (int) selectionRect.left, Alignment.ALIGN_NORMAL, 1f, 0, true);
            strokePaint.setColor(trackColor);
            strokePaint.setStyle(Style.FILL);
            strokePaint.setAlpha(200);

            RectF textRect = new RectF();
            textRect.left = selectionRect.left - strokeWidth / 2;
            textRect.top = selectionRect.top - layout.getHeight();
            textRect.right = selectionRect.right + strokeWidth / 2;
            textRect.bottom = selectionRect.top;
            // textRect is in view coordinates, so the bubble flips below the box only near the top
            // of the view, not the top of the screen.
            if (textRect.top < 0) { //文本区域超出顶部则显示在矩形框下面
                textRect.top = selectionRect.bottom;
                textRect.bottom = selectionRect.bottom + layout.getHeight();
            }
            canvas.drawRoundRect(textRect, cornerRadius, cornerRadius, strokePaint); //文本区域背景
            canvas.save();
            canvas.translate(selectionRect.left, textRect.top);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Inverse of the draw scale; e.g. with 2.0 pixels per unit, a tap at x 300 reports 150.
        float x = e.getX() / getScaledWidth();
        float y = e.getY() / getScaledHeight();
        if (touchListener != null) {
            touchListener.onPointClick(x, y);
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        imageRect.left = 0; //图片填充
        imageRect.top = 0;
        imageRect.right = w;
        imageRect.bottom = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.image = bitmap;
        invalidate();
    }

    /**
     * Sets the source units that segment coordinates and tap reports use; it does not redraw, so
     * the new scale appears only on the next invalidate.
     */
    public void setRealSize(float width, float height) {
        this.realWidth = width;
        this.realHeight = height;
    }

    /**
     * These four setters are called by name by the ObjectAnimators in highlightTrack, so renaming
     * them breaks the animation.
     */
    public void setRectBottom(float bottom) {
        this.selectionRect.bottom = bottom;
        invalidate();
    }

    public void setRectLeft(float left) {
        this.selectionRect.left = left;
        invalidate();
    }

    public void setRectRight(float right) {
        this.selectionRect.right = right;
        invalidate();
    }

    public void setRectTop(float top) {
        this.selectionRect.top = top;
        invalidate();
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    /**
     * Unlike setShowTracks, this does not invalidate, so the change shows at the next redraw.
     */
    public void setShowAllReadClick(boolean showAll) {
        showAllTracks = showAll;
    }

    public void setTouchListener(OnPointClickListener listener) {
        this.touchListener = listener;
    }

    public void setTrackInfo(ArrayList<ReadSegment> t) {
        this.tracks = t;
    }

    /**
     * Reveals currentText in steps of step percent every 100 ms until progress reaches 100 or
     * cancel is called; e.g. a 10-character text shows 3, 6 and 9 characters, then at 132 percent
     * the full text, then stops.
     */
    private class TypewriterThread extends Thread {
        private boolean stopped = false;

        public void cancel() {
            stopped = true;
        }

        @Override
        public void run() {
            progress = 0;
            // Snapshot taken so that substring works on a fixed string even if highlightTrack
            // replaces currentText.
            final String text = currentText;
            int max = text.length();
            while (!stopped) {
                try {
                    progress += step;
                    final int lenth = (int) ( max * (progress / 100f) );
                    if(lenth > max) {
                        displayText = currentText;
                    } else {
                        displayText = text.substring(0, lenth);
                    }
                    // The thread only updates displayText, which appears when something else
                    // invalidates the view, such as the box animation.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!stopped && progress >= 100) {
                    stopped = true;
                }
            }
        }
    }

    /**
     * Text currently shown in the bubble, written by the typewriter thread and by the animation
     * end callback.
     */
    private String displayText;
    private final float density;
}
