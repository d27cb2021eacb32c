/*
 * Draws a translucent dark overlay with a dashed white rectangle around a target area, and inside
 * it an icon above a fixed caption. The target is set with setCircleLocation as left, top, right
 * and bottom, which triggers a redraw; until then only the background shows. onDraw fits the icon
 * into the height left after the caption, shrinking it by one factor in both directions when it is
 * too big.
 */
package com.valnoto.yyb.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.utils.CommonUtils;

public class TipsView extends FrameLayout {

    private final Context context;
    /**
     * Four values in order left, top, right, bottom in canvas coordinates; null means nothing is
     * drawn over the background.
     */
    private int[] circleLocation;

    public TipsView(Context context) {
        this(context, null);
    }

    public TipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // Setting a background makes the layout draw itself, so onDraw is reached.
        setBackgroundColor(ContextCompat.getColor(context, R.color.colorTranslucent_black));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (circleLocation == null) return;
        int width = circleLocation[2] - circleLocation[0];
        int height = circleLocation[3] - circleLocation[1];

        Paint mP = new Paint(Paint.ANTI_ALIAS_FLAG);
        mP.setStyle(Paint.Style.STROKE);
        mP.setColor(Color.WHITE);
        mP.setStrokeWidth(2.0f);
        PathEffect effects = new DashPathEffect(new float[]{10, 10}, 0);
        mP.setPathEffect(effects);
        canvas.drawRect(circleLocation[0], circleLocation[1], circleLocation[2], circleLocation[3], mP);

        Paint imgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_tips_slide);
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        int textSize = com.valnoto.yyb.CommonUtils.dipToPx(context, 20);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(Color.WHITE);
        Typeface typeface = Typeface.create("宋体", Typeface.BOLD);
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        Rect bounds = new Rect();
        String text = "左右滑动选择课本";
        paint.getTextBounds(text, 0, text.length(), bounds);
        int textWidth = bounds.width();
        int textHeight = bounds.height();
        // Offset that centers the caption in the rectangle; text wider than the rectangle starts
        // at its left edge.
        int tw = width > textWidth ? (width - textWidth) / 2 : 0;

        // Height left for the icon after reserving the text height plus one text size; a 200 px
        // rectangle with text height 40 and text size 50 leaves 110.
        int scaleHeight = height - textHeight - textSize;

        if (bw > width || bh > scaleHeight) {
            // Ratios, larger one wins: a 300x120 icon in a 100x100 space gives s = 3,
            // drawn 100x40.
            float s = Math.max((float) bw / width,
                    scaleHeight > 0 ? (float) bh / scaleHeight : Float.POSITIVE_INFINITY);
            // When scaleHeight is zero or negative, s is infinite and the icon shrinks to 0 by 0.
            bw = (int) (bw / s);
            bh = (int) (bh / s);
        }

        // The icon is centered across the rectangle's width and down the icon space above the
        // caption.
        int sx = circleLocation[0] + ((width - bw) / 2);
        int sy = circleLocation[1] + ((scaleHeight - bh) / 2);
        Rect rectF = new Rect(sx, sy, sx + bw, sy + bh);
        canvas.drawBitmap(bitmap, null,
                rectF, imgPaint);
        // The caption baseline sits one text size below the icon's bottom edge.
        canvas.drawText(text, circleLocation[0] + tw, sy + bh + textSize, paint);
    }

    /**
     * Expects four values; invalidate schedules onDraw with the new area.
     */
    public void setCircleLocation(int[] circleLocation) {
        this.circleLocation = circleLocation;
        invalidate();
    }
}
