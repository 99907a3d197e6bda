package com.drarivan.lgGlView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the hardware H.264 view (frames of BufType 2). This host has no hardware video
 * decoder, so the view decodes nothing and shows nothing: it takes the frames, counts them and
 * logs the first one of each size, so that the live view runs. The screen keeps it GONE.
 */
public class lgXxhView extends View {
    private static final String TAG = "lgXxhView";

    private int mWidth = 0;
    private int mHeight = 0;
    private long mFrames = 0;

    public lgXxhView(Context context) {
        super(context);
    }

    public lgXxhView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes one H.264 access unit of a Width x Height stream with its time stamp in µs. */
    public void lgHwDecoderH264(byte[] h264, int Width, int Height, long PtsUs) {
        if (h264 == null || h264.length == 0) {
            return;
        }
        mFrames++;
        if (Width != mWidth || Height != mHeight) {
            mWidth = Width;
            mHeight = Height;
            Log.w(TAG, "lgHwDecoderH264: 无硬解码器 " + Width + "x" + Height + " pts:" + PtsUs + " frames:" + mFrames);
        }
    }
}
