/*
 * Records about four seconds of live video from a logged-in camera into the app's files folder in
 * setUp. Each test then opens lgPlayerActivity on that file through open, which passes a path and
 * a title extra, and checks the time text, progress bar, play button, slider and closing. tearDown
 * hands the test's controller to cam.close. The time text has the form current/total in mm:ss,
 * which the waits match by prefix.
 */
package com.drarivan.application;

import static com.drarivan.application.LiveCamera.idle;
import static com.drarivan.application.LiveCamera.run;
import static com.drarivan.application.LiveCamera.touch;
import static com.drarivan.application.LiveCamera.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarivan.iovedoez.R;
import com.drarivan.lgp2plib.LgP2P;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The local player on a recording that a camera of the native stand-in made. */
@RunWith(RobolectricTestRunner.class)
public class lgPlayerActivityTest {
    /**
     * The expected total of 00:04 and the end waits are derived from this length. setUp records
     * REC_MS plus 200 ms, so the file is a little over four seconds long and its total still reads
     * 00:04.
     */
    private static final long REC_MS = 4000;

    private LiveCamera cam;
    private File rec;
    private ActivityController<lgPlayerActivity> ctl;
    private lgPlayerActivity act;

    @Before
    public void setUp() throws Exception {
        cam = new LiveCamera(null);
        LgP2P dev = cam.connectLoggedIn("");
        rec = new File(RuntimeEnvironment.getApplication().getFilesDir(), cam.Did + ".mov");
        // StartRecord needs a running live stream, so play starts first and state 3 is awaited;
        // the file must exceed 1000 bytes once recording and play have stopped.
        dev.StartPlay(dev.P2PCntx, 1);
        waitFor("live", () -> dev.ConnectState(dev.P2PCntx) == 3, 3000);
        assertTrue(dev.StartRecord(dev.P2PCntx, rec.getPath(), 1) >= 0);
        run(REC_MS + 200);
        dev.StopRecord(dev.P2PCntx);
        dev.StopPlay(dev.P2PCntx);
        assertTrue(rec.length() > 1000);
    }

    @After
    public void tearDown() {
        cam.close(ctl);
    }

    private void open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), lgPlayerActivity.class);
        // The activity reads both extras: the path to play and the title shown at the top.
        i.putExtra(lgPlayerActivity.PLAY_PATH_KEY, rec.getPath());
        i.putExtra(lgPlayerActivity.PLAY_TITLE_KEY, "Rec 1");
        ctl = Robolectric.buildActivity(lgPlayerActivity.class, i).setup();
        act = ctl.get();
    }

    private String time() {
        return ((TextView) act.findViewById(R.id.lgPlayerTimeText)).getText().toString();
    }

    @Test
    public void playsWithTimeAndSliderAndClosesAtTheEnd() throws Exception {
        open();
        // The manifest starts it in landscape, so that its one landscape layout fits the window.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
                act.getPackageManager().getActivityInfo(act.getComponentName(), 0).screenOrientation);
        assertEquals("Rec 1", ((TextView) act.findViewById(R.id.lgPlayerTitle)).getText().toString());
        waitFor("first picture", () -> act.findViewById(R.id.lgPlayerLoadProgress).getVisibility() == View.GONE, 3000);
        waitFor("time", () -> time().startsWith("00:01/00:04"), 3000);
        ProgressBar bar = act.findViewById(R.id.lgPlayerTimeProgress);
        // The bar's max is the duration in milliseconds, allowed to fall up to 200 ms short of
        // REC_MS; at 00:01 its progress is at least 1000.
        assertTrue(bar.getMax() >= REC_MS - 200 && bar.getProgress() >= 1000);
        // Playing to the end finishes the activity, so the wait allows the whole recording plus
        // 2000 ms.
        waitFor("end", act::isFinishing, REC_MS + 2000);
    }

    @Test
    public void playButtonPausesAndContinues() {
        open();
        waitFor("playing", () -> time().startsWith("00:01/"), 3000);
        View play = act.findViewById(R.id.lgPlayerPlayBtn);
        play.performClick();
        // While paused the button shows horizontal_stop, and after the next click it shows
        // horizontal_play. Over 1500 ms of run the paused time text must not change.
        assertEquals(R.mipmap.horizontal_stop, shadowOf(play.getBackground()).getCreatedFromResId());
        run(300);
        String paused = time();
        run(1500);
        assertEquals(paused, time());
        assertFalse(act.isFinishing());
        play.performClick();
        assertEquals(R.mipmap.horizontal_play, shadowOf(play.getBackground()).getCreatedFromResId());
        waitFor("on again", () -> !time().equals(paused), 2000);

        // Paused, left and come back to: play goes on to the end, which closes the player.
        play.performClick();
        ctl.pause().stop().restart().start().resume();
        play.performClick();
        waitFor("end", act::isFinishing, REC_MS + 2000);
    }

    @Test
    public void sliderSeeks() {
        open();
        waitFor("slider ready", () -> time().startsWith("00:00/00:04"), 3000);
        View slider = act.findViewById(R.id.lgPlayerTouchView);
        // A tap at 0.75 of the touch view's width seeks to that share of the recording: 0.75 ×
        // 4000 ms = 3000 ms. The text must therefore read 00:03/00:04 within 800 ms, and the end
        // follows within 3000 ms.
        touch(slider, MotionEvent.ACTION_DOWN, 0.75f, 0.5f);
        touch(slider, MotionEvent.ACTION_UP, 0.75f, 0.5f);
        idle();
        waitFor("at 3 s", () -> time().startsWith("00:03/00:04"), 800);
        waitFor("end", act::isFinishing, 3000);
    }
}
