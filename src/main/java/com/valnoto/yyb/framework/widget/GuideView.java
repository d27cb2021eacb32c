package com.valnoto.yyb.framework.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * A guide overlay over the whole window: it dims everything with the background colour except a
 * hole (circle or rectangle) around the target view, and places a custom view (arrow and text)
 * beside the target in the given direction, moved by the offset. A tap anywhere dismisses it:
 * the dismiss listener is called when set (and then decides), otherwise the guide hides.
 */
public class GuideView extends FrameLayout {

    public enum Direction {
        BOTTOM, RIGHT_BOTTOM
    }

    public enum MyShape {
        CIRCULAR, RECTANGULAR
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Activity activity;
    private View targetView;
    private View customGuideView;
    private Direction direction = Direction.BOTTOM;
    private MyShape shape = MyShape.CIRCULAR;
    private int offsetX;
    private int offsetY;
    private OnDismissListener onDismissListener;

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path bgPath = new Path();
    private final RectF targetRect = new RectF();

    private GuideView(Context context) {
        super(context);
        this.activity = (Activity) context;
        setWillNotDraw(false);
        setClickable(true);
    }

    public void show() {
        if (targetView.getWidth() > 0) {
            attach();
        } else {
            // The target is not laid out yet (e.g. a menu action view): wait for its layout.
            targetView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (targetView.getWidth() > 0) {
                        targetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        attach();
                    }
                }
            });
        }
    }

    private void attach() {
        if (getParent() == null) {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (onDismissListener != null) {
                onDismissListener.onDismiss();
            } else {
                hide();
            }
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int[] own = new int[2];
        int[] target = new int[2];
        getLocationInWindow(own);
        targetView.getLocationInWindow(target);
        targetRect.set(target[0] - own[0], target[1] - own[1],
                target[0] - own[0] + targetView.getWidth(), target[1] - own[1] + targetView.getHeight());
        if (customGuideView != null) {
            int width = customGuideView.getMeasuredWidth();
            int height = customGuideView.getMeasuredHeight();
            int guideLeft;
            int guideTop = (int) targetRect.bottom + offsetY;
            if (direction == Direction.RIGHT_BOTTOM) {
                guideLeft = (int) targetRect.right + offsetX;
            } else {
                guideLeft = (int) targetRect.centerX() - width / 2 + offsetX;
            }
            customGuideView.layout(guideLeft, guideTop, guideLeft + width, guideTop + height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bgPath.reset();
        bgPath.setFillType(Path.FillType.EVEN_ODD);
        bgPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (shape == MyShape.CIRCULAR) {
            float radius = Math.max(targetRect.width(), targetRect.height()) / 2;
            bgPath.addCircle(targetRect.centerX(), targetRect.centerY(), radius, Path.Direction.CW);
        } else {
            bgPath.addRect(targetRect, Path.Direction.CW);
        }
        canvas.drawPath(bgPath, bgPaint);
    }

    public static class Builder {
        private final GuideView guideView;

        private Builder(Context context) {
            guideView = new GuideView(context);
        }

        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        public Builder setTargetView(View targetView) {
            guideView.targetView = targetView;
            return this;
        }

        public Builder setCustomGuideView(View customGuideView) {
            guideView.customGuideView = customGuideView;
            return this;
        }

        public Builder setDirection(Direction direction) {
            guideView.direction = direction;
            return this;
        }

        public Builder setOffset(int offsetX, int offsetY) {
            guideView.offsetX = offsetX;
            guideView.offsetY = offsetY;
            return this;
        }

        public Builder setShape(MyShape shape) {
            guideView.shape = shape;
            return this;
        }

        public Builder setBgColor(int color) {
            guideView.bgPaint.setColor(color);
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            guideView.onDismissListener = listener;
            return this;
        }

        public GuideView build() {
            if (guideView.customGuideView != null) {
                guideView.addView(guideView.customGuideView,
                        new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            return guideView;
        }
    }
}
