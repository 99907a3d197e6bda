/*
 * Draws a pill-shaped gauge with a scale and a marker. setRotate clamps the angle and asks for a
 * redraw only when the stored value changes. onDraw maps that angle linearly from the -90..90
 * range onto the straight part of the pill, between the centres of its two rounded ends.
 */
package com.drarivan.myView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The aim meter over the zoomed video: a horizontal scale from -90 to 90 degrees with a marker
 * at the look direction set by setRotate (lgEyeView.getMoveDxp()).
 */
public class lgMeterView extends View {
    private static final float MAX_ANGLE = 90.0f;

    private float mRotate = 0;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public lgMeterView(Context context) {
        super(context);
    }

    public lgMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Look direction in degrees, -90 (left) .. 90 (right). */
    public void setRotate(float angle) {
        // Out-of-range input is pinned to the nearest end, e.g. 120 becomes 90, so the marker
        // never leaves the scale.
        float a = Math.max(-MAX_ANGLE, Math.min(MAX_ANGLE, angle));
        if (a != mRotate) {
            mRotate = a;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        // Translucent black pill, white scale every 30 degrees, teal marker.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x80000000);
        mRect.set(0, 0, w, h);
        canvas.drawRoundRect(mRect, h / 2, h / 2, mPaint);
        // The scale is inset by half the height on each side so its ends sit at the centres of the
        // rounded caps.
        float left = h / 2, right = w - h / 2;
        float mid = h / 2;
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(Math.max(1, h / 20));
        canvas.drawLine(left, mid, right, mid, mPaint);
        for (int a = -90; a <= 90; a += 30) {
            // Ticks at -90, -60 .. 90 give seven marks, and the 0 mark is drawn longer. E.g.
            // w=200, h=40 gives left=20, right=180, and a=0 lands at 20 + 90/180*160 = 100.
            float x = left + (a + MAX_ANGLE) / (2 * MAX_ANGLE) * (right - left);
            float t = a == 0 ? h / 3 : h / 5;
            canvas.drawLine(x, mid - t, x, mid + t, mPaint);
        }
        float x = left + (mRotate + MAX_ANGLE) / (2 * MAX_ANGLE) * (right - left);
        mPaint.setColor(0xff48d9b2);
        canvas.drawCircle(x, mid, h / 4, mPaint);
    }
}
