package com.drarivan.application;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.drarivan.lgp2plib.LgP2P;
import com.drarivan.lgp2plib.lgP2PMange;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * A camera of the native stand-in for the live-view and player tests: its folder under
 * LGP2P_DEVICES, and the app's LgP2P for it as the current camera of lgP2PMange.
 */
final class LiveCamera {
    private static int sNext = 0;

    final String Did;
    final File Dir;
    LgP2P Dev;

    /** A camera folder with a new DID; password null: none set. */
    LiveCamera(String pwd) throws IOException {
        String w = System.getenv("LGP2P_DEVICES");
        File world = new File(w != null && !w.isEmpty() ? w : "target/lgp2p-devices");
        Did = String.format("LIVE-%06d-%s", (System.nanoTime() / 1000 + sNext++) % 1000000, "TST");
        Dir = new File(world, Did);
        assertTrue(Dir.mkdirs() || Dir.isDirectory());
        if (pwd != null) setPassword(pwd);
    }

    void setPassword(String pwd) throws IOException {
        try (FileWriter f = new FileWriter(new File(Dir, "password"))) {
            f.write(pwd);
        }
    }

    /** The app's device for this camera, made the current one, as HomeActivity does. */
    LgP2P connect(String pwd) {
        Dev = new LgP2P(RuntimeEnvironment.getApplication(), Did, Did, pwd, "1");
        lgP2PMange m = lgP2PMange.getInstance();
        m.P2PDevList.add(Dev);
        m.P2PDev = Dev;
        return Dev;
    }

    /** Connects and waits until the camera is logged in and has sent its hardware info. */
    LgP2P connectLoggedIn(String pwd) {
        connect(pwd);
        waitFor("login", () -> Dev.ConnectState(Dev.P2PCntx) >= 2
                && Dev.loginSt == LgP2P.LoginSt.Ok && Dev.HardwareInFo != null, 5000);
        return Dev;
    }

    void close() {
        lgP2PMange m = lgP2PMange.getInstance();
        if (Dev != null) {
            Dev.Interface = null;
            Dev.DisConnectP2P(Dev.P2PCntx);
            m.P2PDevList.remove(Dev);
        }
        m.P2PDev = null;
        idle();
    }

    /** Closes the screen as leaving it would, then the camera. */
    void close(ActivityController<? extends Activity> ctl) {
        if (ctl != null) {
            if (!ctl.get().isFinishing()) ctl.get().finish();
            ctl.pause().stop().destroy();
        }
        close();
    }

    /** Runs what the camera's threads and timers posted to the main looper. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper for ms of real time. */
    static void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    static void waitFor(String what, BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What the view shows, drawn into a bitmap. */
    static Bitmap shot(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** One row of what the view shows, at a fraction of its height. */
    static int[] row(View v, float y) {
        Bitmap b = shot(v);
        int[] px = new int[b.getWidth()];
        b.getPixels(px, 0, b.getWidth(), 0, (int) (y * b.getHeight()), b.getWidth(), 1);
        return px;
    }

    /** The upper half of one column of what the view shows, at a fraction of its width. */
    static int[] column(View v, float x) {
        Bitmap b = shot(v);
        int[] px = new int[b.getHeight() / 2];
        b.getPixels(px, 0, 1, (int) (x * b.getWidth()), 0, 1, px.length);
        return px;
    }

    /** A finger at (x, y) of the view, as fractions of its size. */
    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x * v.getWidth(), y * v.getHeight(), 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
