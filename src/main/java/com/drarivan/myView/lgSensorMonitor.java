package com.drarivan.myView;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.OrientationEventListener;

/**
 * Follows how the phone is held while enabled. When it is turned from upright to sideways, or
 * back, the activity is asked for landscape or portrait; a screen that the full-screen button
 * turned stays as it is until the phone itself is turned.
 */
public class lgSensorMonitor extends OrientationEventListener {
    private static final String TAG = "lgSensorMonitor";

    private static final int HELD_UNKNOWN = 0;
    private static final int HELD_PORTRAIT = 1;
    private static final int HELD_LANDSCAPE = 2;

    private final Context mContext;
    private int mHeld = HELD_UNKNOWN;

    public lgSensorMonitor(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void enable() {
        // The first reading after enabling only sets where the phone is; it turns nothing.
        mHeld = HELD_UNKNOWN;
        super.enable();
    }

    @Override
    public void onOrientationChanged(int degrees) {
        if (degrees == ORIENTATION_UNKNOWN) {
            return;
        }
        // 30 degrees either side of each axis; readings in between keep the last state.
        int held;
        if (degrees >= 330 || degrees <= 30 || (degrees >= 150 && degrees <= 210)) {
            held = HELD_PORTRAIT;
        } else if ((degrees >= 60 && degrees <= 120) || (degrees >= 240 && degrees <= 300)) {
            held = HELD_LANDSCAPE;
        } else {
            return;
        }
        if (held == mHeld) {
            return;
        }
        boolean first = mHeld == HELD_UNKNOWN;
        mHeld = held;
        if (first || !(mContext instanceof Activity)) {
            return;
        }
        Log.d(TAG, "onOrientationChanged: " + degrees + (held == HELD_PORTRAIT ? " 竖屏" : " 横屏"));
        ((Activity) mContext).setRequestedOrientation(held == HELD_PORTRAIT
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }
}
