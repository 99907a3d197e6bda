package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * STAND-IN for the QR scanner library's set-up, which is not available here: it keeps the screen
 * size, which the stand-in CaptureActivity uses for its frame preview.
 */
public class ZXingLibrary {
    static int screenWidth = 0;
    static int screenHeight = 0;

    public static void initDisplayOpinion(Context context) {
        if (context == null) return;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }
}
