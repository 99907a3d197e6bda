package com.drarivan.myView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The PTZ pad: a disc with four arrows. Holding a finger on it gives the direction of the finger
 * from the centre (L, R, T, B; N in the middle) and reports Down on touch and on each change of
 * direction, and Up, with direction N, on release.
 */
public class lgDirectionView extends View {

    public enum lgEven {
        Up,
        Down
    }

    public enum Action {
        N,      //无
        L,      //左
        R,      //右
        T,      //上
        B       //下
    }

    public interface lgDirectionViewInterFace {
        void onlgDirectionViewActionChange(lgDirectionView View, lgEven Even);
    }

    /** Part of the radius around the centre that gives no direction. */
    private static final float DEAD_ZONE = 0.25f;

    public lgDirectionViewInterFace InterFace = null;

    private Action mAction = Action.N;
    private boolean mPortrait = true;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public lgDirectionView(Context context) {
        super(context);
    }

    public lgDirectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Action getAction() {
        return mAction;
    }

    /** true: drawn for the portrait button area; false: drawn over the landscape video. */
    public void orientation(boolean portrait) {
        mPortrait = portrait;
        invalidate();
    }

    private Action actionAt(float x, float y) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float dx = x - cx, dy = y - cy;
        float r = Math.min(cx, cy);
        if (dx * dx + dy * dy < (r * DEAD_ZONE) * (r * DEAD_ZONE)) {
            return Action.N;
        }
        if (Math.abs(dx) >= Math.abs(dy)) {
            return dx < 0 ? Action.L : Action.R;
        }
        return dy < 0 ? Action.T : Action.B;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                mAction = actionAt(event.getX(), event.getY());
                invalidate();
                send(lgEven.Down);
                return true;
            case MotionEvent.ACTION_MOVE: {
                Action a = actionAt(event.getX(), event.getY());
                if (a != mAction) {
                    mAction = a;
                    invalidate();
                    send(lgEven.Down);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mAction = Action.N;
                invalidate();
                send(lgEven.Up);
                return true;
        }
        return true;
    }

    private void send(lgEven even) {
        if (InterFace != null) {
            InterFace.onlgDirectionViewActionChange(this, even);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        if (r <= 0) {
            return;
        }
        // Portrait: teal disc on the light button area. Landscape: translucent dark disc over
        // the video. The held arrow is drawn in the other colour.
        int disc = mPortrait ? 0xff48d9b2 : 0x80333333;
        int arrow = 0xffffffff;
        int held = mPortrait ? 0xff1b5e4f : 0xff48d9b2;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(disc);
        canvas.drawCircle(cx, cy, r, mPaint);
        mPaint.setColor(0xffffffff);
        canvas.drawCircle(cx, cy, r * DEAD_ZONE, mPaint);
        Action[] acts = {Action.T, Action.R, Action.B, Action.L};
        for (int i = 0; i < 4; i++) {
            canvas.save();
            canvas.rotate(90 * i, cx, cy);
            mPath.reset();
            mPath.moveTo(cx, cy - r * 0.9f);
            mPath.lineTo(cx - r * 0.22f, cy - r * 0.6f);
            mPath.lineTo(cx + r * 0.22f, cy - r * 0.6f);
            mPath.close();
            mPaint.setColor(mAction == acts[i] ? held : arrow);
            canvas.drawPath(mPath, mPaint);
            canvas.restore();
        }
    }
}
