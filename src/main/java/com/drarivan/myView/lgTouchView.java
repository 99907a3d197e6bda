package com.drarivan.myView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch area of a seek slider, laid over its progress bar. A touch maps x onto
 * MinValue .. MaxValue into Value and reports it to Interface: 1 down, 2 move, 3 up.
 * Touches are ignored until Enable is set.
 */
public class lgTouchView extends View {

    public interface lgTouchViewInterface {
        void lgTouchViewCallback(float value, int eve);
    }

    public lgTouchViewInterface Interface = null;
    public float MaxValue = 1000;
    public float MinValue = 0;
    public float Value = 0;
    public boolean Enable = false;
    /** Phase of the last touch: 0 none yet, 1 down, 2 move, 3 up. */
    public int TouchEvent = 0;

    public lgTouchView(Context context) {
        super(context);
    }

    public lgTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!Enable) {
            return false;
        }
        int eve;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                eve = 1;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                eve = 2;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                eve = 3;
                break;
            default:
                return true;
        }
        float w = getWidth();
        if (w > 0) {
            float x = Math.max(0, Math.min(w, event.getX()));
            Value = MinValue + (MaxValue - MinValue) * x / w;
        }
        TouchEvent = eve;
        if (Interface != null) {
            Interface.lgTouchViewCallback(Value, eve);
        }
        return true;
    }
}
