package com.drarivan.lgp2plib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * The video view. It shows the last picture handed to it: a YUV420 planar frame (DrawYUV), a
 * decoded image (DrawBitmap) or a plain colour (DrawColor). The picture can be zoomed (Z, from
 * getMinZ() up) and moved while zoomed; a tap is reported to Interface with event 1.
 */
public class lgEyeView extends View {
    public interface lgEyeViewInterface {
        /** even 1: single tap on the picture. */
        void lgEyeViewCallbackTouchEven(lgEyeView view, int even);

        /** Zoom or move of the picture changed. */
        void lgEyeViewCallbackUpDraw();
    }

    /** Gesture bits of EnableGesture. */
    public static final int GESTURE_MOVE = 1;         //拖动
    public static final int GESTURE_ZOOM = 2;         //双指缩放
    public static final int GESTURE_DOUBLE_TAP = 4;   //双击放大/还原

    private static final float MIN_Z = 1.0f;
    private static final float MAX_Z = 4.0f;
    private static final float DOUBLE_TAP_Z = 2.0f;
    /** Angle reported by getMoveDxp() when the picture is moved to one of its edges. */
    private static final float MAX_MOVE_ANGLE = 90.0f;

    public lgEyeViewInterface Interface = null;
    /** Allowed gestures, a sum of the GESTURE_ bits; 0: none (a tap is still reported). */
    public int EnableGesture = 0;

    private int mEyeModle = 0;                          //显示模式 0:普通
    private boolean mAspectFit = true;                  //true:保持比例 false:拉伸
    private float mZ = MIN_Z;                           //缩放
    private float mMoveX = 0;                           //位移(像素)
    private float mMoveY = 0;

    private int mColor = 0xff000000;
    private Bitmap mBitmap = null;                      //当前画面
    private Bitmap mYuvBitmap = null;                   //DrawYUV 复用
    private int[] mArgb = null;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF mDst = new RectF();

    private GestureDetector mGesture;
    private ScaleGestureDetector mScale;

    public lgEyeView(Context context) {
        super(context);
        init(context);
    }

    public lgEyeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Without double tap the tap is reported at once; with it, after the double-tap
                // timeout (onSingleTapConfirmed).
                if ((EnableGesture & GESTURE_DOUBLE_TAP) == 0) {
                    onTap();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if ((EnableGesture & GESTURE_DOUBLE_TAP) != 0) {
                    onTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if ((EnableGesture & GESTURE_DOUBLE_TAP) == 0) {
                    return false;
                }
                setZ(mZ > MIN_Z ? MIN_Z : DOUBLE_TAP_Z);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if ((EnableGesture & GESTURE_MOVE) == 0 || mScale.isInProgress()) {
                    return false;
                }
                setMoveAxes(mMoveX - dx, mMoveY - dy, 0);
                return true;
            }
        });
        mScale = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if ((EnableGesture & GESTURE_ZOOM) == 0) {
                    return false;
                }
                setZ(mZ * detector.getScaleFactor());
                return true;
            }
        });
    }

    private void onTap() {
        if (Interface != null) {
            Interface.lgEyeViewCallbackTouchEven(this, 1);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScale.onTouchEvent(event);
        mGesture.onTouchEvent(event);
        return true;
    }

    /**
     * Converts a YUV420 planar frame to ARGB pixels, into out when it has the right size; null when
     * the buffer is shorter than Width*Height*3/2.
     */
    public static int[] Yuv420ToArgb(byte[] yuv, int Width, int Height, int[] out) {
        if (yuv == null || Width < 2 || Height < 2) {
            return null;
        }
        int ySize = Width * Height;
        int cw = Width / 2;
        int cSize = cw * (Height / 2);
        if (yuv.length < ySize + 2 * cSize) {
            return null;
        }
        if (out == null || out.length != ySize) {
            out = new int[ySize];
        }
        int uOff = ySize;
        int vOff = ySize + cSize;
        for (int j = 0; j < Height; j++) {
            int yRow = j * Width;
            int cRow = (j / 2) * cw;
            for (int i = 0; i < Width; i++) {
                int y = (yuv[yRow + i] & 0xff) - 16;
                int c = cRow + i / 2;
                int u = (yuv[uOff + c] & 0xff) - 128;
                int v = (yuv[vOff + c] & 0xff) - 128;
                if (y < 0) y = 0;
                // BT.601 limited range, fixed point (x1024).
                int y1 = 1192 * y;
                int r = (y1 + 1634 * v) >> 10;
                int g = (y1 - 833 * v - 400 * u) >> 10;
                int b = (y1 + 2066 * u) >> 10;
                r = r < 0 ? 0 : (r > 255 ? 255 : r);
                g = g < 0 ? 0 : (g > 255 ? 255 : g);
                b = b < 0 ? 0 : (b > 255 ? 255 : b);
                out[yRow + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return out;
    }

    /**
     * Draws a YUV420 planar frame (Y plane, then U, then V, each chroma plane Width/2 x Height/2).
     * A buffer shorter than Width*Height*3/2 is not drawn.
     */
    public void DrawYUV(byte[] yuv, int Width, int Height) {
        mArgb = Yuv420ToArgb(yuv, Width, Height, mArgb);
        if (mArgb == null) {
            return;
        }
        if (mYuvBitmap == null || mYuvBitmap.getWidth() != Width || mYuvBitmap.getHeight() != Height) {
            mYuvBitmap = Bitmap.createBitmap(Width, Height, Bitmap.Config.ARGB_8888);
        }
        mYuvBitmap.setPixels(mArgb, 0, Width, 0, 0, Width, Height);
        setPicture(mYuvBitmap);
    }

    /** Draws a decoded image; null (an image that did not decode) keeps the current picture. */
    public void DrawBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        setPicture(bitmap);
    }

    /** Clears the picture to one colour (0: transparent, the background shows). */
    public void DrawColor(int color) {
        mColor = color;
        mBitmap = null;
        invalidate();
    }

    private void setPicture(Bitmap bitmap) {
        boolean resized = mBitmap == null
                || mBitmap.getWidth() != bitmap.getWidth() || mBitmap.getHeight() != bitmap.getHeight();
        mBitmap = bitmap;
        if (resized) {
            clampMove();
        }
        invalidate();
    }

    /** Zoom of the picture; clamped to getMinZ() .. 4. This replaces the View elevation. */
    @Override
    public void setZ(float z) {
        float nz = Math.max(MIN_Z, Math.min(MAX_Z, z));
        if (nz == mZ) {
            return;
        }
        mZ = nz;
        clampMove();
        invalidate();
        upDraw();
    }

    public float getMinZ() {
        return MIN_Z;
    }

    /**
     * Moves the zoomed picture by x, y pixels from the centre (clamped so that it keeps covering
     * the view). The flat display mode has no depth, so z is not used.
     */
    public void setMoveAxes(float x, float y, float z) {
        float ox = mMoveX, oy = mMoveY;
        mMoveX = x;
        mMoveY = y;
        clampMove();
        if (ox != mMoveX || oy != mMoveY) {
            invalidate();
            upDraw();
        }
    }

    public void setEyeAspectFit(boolean fit) {
        if (mAspectFit != fit) {
            mAspectFit = fit;
            clampMove();
            invalidate();
        }
    }

    public void setEyeModle(int modle) {
        mEyeModle = modle;
        invalidate();
    }

    /** True while the picture is zoomed in, so only a part of it is shown. */
    public boolean getMscl() {
        return mZ > MIN_Z;
    }

    /**
     * Horizontal look direction in degrees: 0 at the centre, -90 at the picture's left edge, 90
     * at its right edge.
     */
    public float getMoveDxp() {
        float max = maxMove(true);
        if (max <= 0) {
            return 0;
        }
        return -mMoveX / max * MAX_MOVE_ANGLE;
    }

    /** Releases the picture; the view shows its colour afterwards. */
    public void Free() {
        Interface = null;
        mBitmap = null;
        mYuvBitmap = null;
        mArgb = null;
        invalidate();
    }

    private void upDraw() {
        if (Interface != null) {
            Interface.lgEyeViewCallbackUpDraw();
        }
    }

    /** Rectangle of the picture at zoom 1, centred in the view. */
    private void baseRect(RectF out) {
        float vw = getWidth(), vh = getHeight();
        float w = vw, h = vh;
        if (mAspectFit && mBitmap != null && vw > 0 && vh > 0) {
            float s = Math.min(vw / mBitmap.getWidth(), vh / mBitmap.getHeight());
            w = mBitmap.getWidth() * s;
            h = mBitmap.getHeight() * s;
        }
        out.set((vw - w) / 2, (vh - h) / 2, (vw + w) / 2, (vh + h) / 2);
    }

    private float maxMove(boolean horizontal) {
        baseRect(mDst);
        float size = horizontal ? mDst.width() : mDst.height();
        float view = horizontal ? getWidth() : getHeight();
        return Math.max(0, (size * mZ - view) / 2);
    }

    private void clampMove() {
        float mx = maxMove(true), my = maxMove(false);
        mMoveX = Math.max(-mx, Math.min(mx, mMoveX));
        mMoveY = Math.max(-my, Math.min(my, mMoveY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clampMove();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(mColor);
        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }
        baseRect(mDst);
        float cx = mDst.centerX() + mMoveX, cy = mDst.centerY() + mMoveY;
        float hw = mDst.width() * mZ / 2, hh = mDst.height() * mZ / 2;
        mDst.set(cx - hw, cy - hh, cx + hw, cy + hh);
        canvas.drawBitmap(mBitmap, null, mDst, mPaint);
    }
}
