/*
 * Drives MainActivity under Robolectric against a camera from LiveCamera that is connected and
 * logged in before the activity is built. The tests then check the screen and the camera's state
 * after clicks, touches, rotations and accelerometer readings. openLive is the common entry: it
 * connects the camera, builds and sets up the activity and waits for the picture, and every test
 * calls it before reading views. The camera object is shared by setUp, the test and tearDown,
 * which passes the activity controller to cam.close. Picture checks compare pixel rows or columns
 * of the eye view taken at different moments, not exact colours.
 */
package com.drarivan.application;

import static com.drarivan.application.LiveCamera.column;
import static com.drarivan.application.LiveCamera.idle;
import static com.drarivan.application.LiveCamera.row;
import static com.drarivan.application.LiveCamera.run;
import static com.drarivan.application.LiveCamera.shot;
import static com.drarivan.application.LiveCamera.touch;
import static com.drarivan.application.LiveCamera.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarivan.iovedoez.R;
import com.drarivan.lgp2plib.LgP2P;
import com.drarivan.lgp2plib.lgP2PMange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

/** The live view of one camera of the native stand-in, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private LiveCamera cam;
    private ActivityController<MainActivity> ctl;
    private MainActivity act;

    @Before
    public void setUp() throws Exception {
        // Both permissions are granted on the application before any activity is built, so the
        // activity finds audio capture and storage writing already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cam = new LiveCamera(null);
    }

    @After
    public void tearDown() {
        cam.close(ctl);
    }

    /** Opens the live view of the logged-in camera and waits for its picture. */
    private void openLive() {
        // The camera is connected and logged in before the activity exists, so the activity starts
        // against a live device rather than one still connecting.
        cam.connectLoggedIn("");
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        act = ctl.get();
        // The picture counts as shown only when both conditions hold: the link reports state 3,
        // which the LgP2P tests reach once frames flow after StartPlay, and the activity has
        // hidden its progress bar.
        waitFor("picture", () -> cam.Dev.ConnectState(cam.Dev.P2PCntx) == 3
                && view(R.id.MainProgressBar).getVisibility() == View.GONE, 5000);
        run(300);
    }

    private <T extends View> T view(int id) {
        return act.findViewById(id);
    }

    private void rotate(String qualifier) {
        RuntimeEnvironment.setQualifiers(qualifier);
        // The new Configuration is copied from the application resources after setQualifiers, so
        // the activity receives the orientation that the qualifier has just set.
        ctl.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        idle();
    }

    /**
     * Uses the activity's own folderFormat, so the expected folder name matches whatever date
     * pattern the activity saves under.
     */
    private static String today() {
        return MainActivity.folderFormat.format(new Date());
    }

    private static File[] filesIn(String folder, String ext) {
        // listFiles returns null when today's folder does not exist yet; the empty array makes the
        // first save of a day count up from 0 instead of throwing.
        File[] l = new File(folder + today()).listFiles((d, n) -> n.endsWith(ext));
        return l == null ? new File[0] : l;
    }

    @Test
    public void liveViewShowsTheMovingPicture() {
        openLive();
        View eye = view(R.id.MainlgEyeView);
        // The two shots are taken 400 ms of run apart and must differ. The row at 0.4 of the
        // height must hold more than four distinct colours, which a blank view or one flat colour
        // cannot give.
        Bitmap a = shot(eye);
        run(400);
        Bitmap b = shot(eye);
        // the camera's test picture: colour bars in the middle of the picture, a box that moves
        int[] mid = row(eye, 0.4f);
        assertTrue("bars", Arrays.stream(mid).distinct().count() > 4);
        assertFalse("moving", a.sameAs(b));
        // A fresh live view starts on the SD stream, so the switch button shows SD.
        assertEquals("SD", ((Button) view(R.id.MainHdSdBtn)).getText().toString());
    }

    @Test
    public void hdSdMenuSwitchesTheStream() {
        openLive();
        view(R.id.MainHdSdBtn).performClick();
        idle();
        // The HD/SD menu is a PopupWindow, found through the application shadow as the latest one
        // shown.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.menu_hd_btn).performClick();
        idle();
        assertFalse(menu.isShowing());
        // 640 lies between the SD height of 360 and the HD height of 720 that LgP2PTest expects,
        // so a Height above 640 means HD frames are arriving. PlayType 2 and 1 are the stream
        // numbers that the LgP2P tests pass to SetResolution and StartPlay.
        waitFor("HD frames", () -> cam.Dev.Height(cam.Dev.P2PCntx) > 640, 3000);
        run(300);
        assertEquals("HD", ((Button) view(R.id.MainHdSdBtn)).getText().toString());
        assertEquals(2, cam.Dev.PlayType);

        view(R.id.MainHdSdBtn).performClick();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_sd_btn).performClick();
        waitFor("SD frames", () -> cam.Dev.Height(cam.Dev.P2PCntx) <= 640, 3000);
        run(300);
        assertEquals("SD", ((Button) view(R.id.MainHdSdBtn)).getText().toString());
        assertEquals(1, cam.Dev.PlayType);
    }

    @Test
    public void listenAndTalkSwitchEachOther() {
        openLive();
        waitFor("stream info", () -> cam.Dev.StreamInFo != null, 3000);
        // The listen state the camera starts in is not fixed. The first click flips it from
        // whatever it was, and a second click follows if that left listening off, so in either
        // case the test continues with listening on and the pressed volume icon.
        boolean listening = cam.Dev.StreamInFo.AStreamOnOff;
        view(R.id.MainVolumeBtn).performClick();
        waitFor("listen switched", () -> cam.Dev.StreamInFo.AStreamOnOff != listening, 3000);
        if (!cam.Dev.StreamInFo.AStreamOnOff) {
            view(R.id.MainVolumeBtn).performClick();
            waitFor("listen on", () -> cam.Dev.StreamInFo.AStreamOnOff, 3000);
        }
        assertEquals(R.mipmap.equipment_icon_volume_pressed2,
                shadowOf(view(R.id.MainVolumeBtn).getBackground()).getCreatedFromResId());

        // talking turns the phone's microphone on and listening off
        view(R.id.IntercomBtn).performClick();
        // Talk and listen exclude each other: turning talk on sets AudioCapture and stops the
        // camera's audio stream, and the icons of both buttons change with it.
        waitFor("listen off", () -> !cam.Dev.StreamInFo.AStreamOnOff, 3000);
        assertTrue(cam.Dev.AudioCapture);
        assertEquals(R.mipmap.icon_intercom,
                shadowOf(view(R.id.IntercomBtn).getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.equipment_icon_volume_def1,
                shadowOf(view(R.id.MainVolumeBtn).getBackground()).getCreatedFromResId());

        // listening again turns talk off
        view(R.id.MainVolumeBtn).performClick();
        // Clicking listen while talking reverses this: the audio stream comes back, AudioCapture
        // goes false and the talk icon shows closed.
        waitFor("listen on", () -> cam.Dev.StreamInFo.AStreamOnOff, 3000);
        assertFalse(cam.Dev.AudioCapture);
        assertEquals(R.mipmap.icon_intercom_close,
                shadowOf(view(R.id.IntercomBtn).getBackground()).getCreatedFromResId());
    }

    @Test
    public void recordWritesMovUnderTodaysRecordFolder() {
        openLive();
        // Existing .mov files are counted first, because earlier runs may have saved recordings
        // into the same day folder.
        int before = filesIn(lgP2PMange.LocalRecordPath, ".mov").length;
        view(R.id.MainRecordBtn).performClick();
        assertEquals(View.VISIBLE, view(R.id.mainLcRecView).getVisibility());
        // After 1500 ms of run the timer reads 00:00:01, so the text shows whole elapsed seconds,
        // rounded down.
        run(1500);
        assertEquals("00:00:01", ((TextView) view(R.id.mainLcRecText)).getText().toString());
        view(R.id.MainRecordBtn).performClick();
        idle();
        assertEquals(View.GONE, view(R.id.mainLcRecView).getVisibility());
        File[] movs = filesIn(lgP2PMange.LocalRecordPath, ".mov");
        // Exactly one new file must appear. RecSavePath, the path the activity recorded into, must
        // be a file of more than 1000 bytes directly inside today's folder under LocalRecordPath.
        assertEquals(before + 1, movs.length);
        File mov = new File(act.RecSavePath);
        assertTrue(mov.getPath(), mov.isFile() && mov.length() > 1000);
        assertEquals(lgP2PMange.LocalRecordPath + today(), mov.getParent());
    }

    @Test
    public void snapshotSavesJpgUnderTodaysPhotoFolder() {
        openLive();
        int before = filesIn(lgP2PMange.LocalPhotoPath, ".jpg").length;
        view(R.id.MainPhotoBtn).performClick();
        idle();
        assertEquals("Snapshot saved", ShadowToast.getTextOfLatestToast());
        File[] jpgs = filesIn(lgP2PMange.LocalPhotoPath, ".jpg");
        assertEquals(before + 1, jpgs.length);
        // Every jpg of the day must be larger than 1000 bytes, the new one included.
        assertTrue(Arrays.stream(jpgs).allMatch(f -> f.length() > 1000));
    }

    /**
     * Sends a DOWN at the given time and an UP 50 ms later at the view's centre, with the event
     * times set by hand. Two calls 200 ms apart therefore read as a double tap without real time
     * passing, and each event is recycled after dispatch.
     */
    private static void tap(View v, long down) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(down, down + (action == MotionEvent.ACTION_UP ? 50 : 0), action,
                    v.getWidth() / 2f, v.getHeight() / 2f, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void doubleTapZoomsThePictureAndShowsTheMeter() {
        openLive();
        View eye = view(R.id.MainlgEyeView);
        View meter = view(R.id.MainMeterView);
        assertEquals(View.GONE, meter.getVisibility());
        int[] whole = row(eye, 0.4f);
        // The times come from uptimeMillis, the clock that MotionEvent times are measured in.
        long t = android.os.SystemClock.uptimeMillis();
        tap(eye, t);
        tap(eye, t + 200);
        idle();
        assertEquals(View.VISIBLE, meter.getVisibility());
        int[] zoomed = row(eye, 0.4f);
        // A double tap shows the zoom meter and changes the row at 0.4 of the height, which shows
        // that the picture was scaled.
        assertFalse(Arrays.equals(whole, zoomed));

        // the zoomed picture moves with a drag
        touch(eye, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        // A drag from the centre to 0.2 of the width must change the zoomed row again.
        touch(eye, MotionEvent.ACTION_MOVE, 0.2f, 0.5f);
        touch(eye, MotionEvent.ACTION_UP, 0.2f, 0.5f);
        idle();
        assertFalse(Arrays.equals(zoomed, row(eye, 0.4f)));

        // The second double tap starts 1000 ms ahead, so its taps are not paired with the earlier
        // ones; it hides the meter again.
        t = android.os.SystemClock.uptimeMillis() + 1000;
        tap(eye, t);
        tap(eye, t + 200);
        idle();
        assertEquals(View.GONE, meter.getVisibility());
    }

    @Test
    public void ptzPadPansWhileHeldAndStopsOnRelease() {
        openLive();
        View eye = view(R.id.MainlgEyeView);
        View pad = view(R.id.lgDirectionView);
        assertEquals(View.GONE, pad.getVisibility());
        // The PTZ button swaps the bottom controls: the pad and the brake button show, and the
        // record button hides.
        view(R.id.MainCloudBtn).performClick();
        idle();
        assertEquals(View.VISIBLE, pad.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.MainBrakBtn).getVisibility());
        assertEquals(View.GONE, view(R.id.MainRecordBtn).getVisibility());

        int[] still = row(eye, 0.4f);
        // Holding at 0.9 of the width on the pad's middle row pans the view; the check compares
        // the row before and after 800 ms of run.
        touch(pad, MotionEvent.ACTION_DOWN, 0.9f, 0.5f);        // hold right
        run(800);
        int[] held = row(eye, 0.4f);
        assertFalse("pans while held", Arrays.equals(still, held));
        touch(pad, MotionEvent.ACTION_UP, 0.9f, 0.5f);
        // After release, 300 ms of run comes first so that any motion still in progress can end;
        // two rows taken 500 ms apart must then be equal.
        run(300);
        int[] a = row(eye, 0.4f);
        run(500);
        assertArrayEquals("stops on release", a, row(eye, 0.4f));

        // Tilting moves the picture vertically, so a column is compared here instead of a row.
        int[] level = column(eye, 0.5f);
        touch(pad, MotionEvent.ACTION_DOWN, 0.5f, 0.1f);        // hold up
        run(500);
        assertFalse("tilts while held", Arrays.equals(level, column(eye, 0.5f)));
        touch(pad, MotionEvent.ACTION_UP, 0.5f, 0.1f);
        run(300);
        a = column(eye, 0.5f);
        run(500);
        assertArrayEquals("stops on release", a, column(eye, 0.5f));

        // The brake button closes the pad and brings the record button back.
        view(R.id.MainBrakBtn).performClick();
        idle();
        assertEquals(View.GONE, pad.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.MainRecordBtn).getVisibility());
    }

    @Test
    public void fullScreenTurnsLandscapeHidesControlsAndBackTurnsPortrait() {
        openLive();
        // The zoom click only requests sensor landscape; rotate("+land") then applies the
        // landscape configuration that the asserts below read.
        view(R.id.MainZoomBtn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, act.getRequestedOrientation());
        rotate("+land");
        // In landscape the top bar shows while the settings and zoom buttons hide, and the eye
        // view's width is set to the full display width.
        assertEquals(View.VISIBLE, view(R.id.MainTopView).getVisibility());
        assertEquals(View.GONE, view(R.id.MainSetBtn).getVisibility());
        assertEquals(View.GONE, view(R.id.MainZoomBtn).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.MainRecordBtn).getVisibility());
        View eye = view(R.id.MainlgEyeView);
        assertEquals(act.getResources().getDisplayMetrics().widthPixels, eye.getLayoutParams().width);

        // the controls hide after about 4 s; a tap on the picture brings them back
        waitFor("controls hidden", () -> view(R.id.MainRecordBtn).getVisibility() == View.GONE, 8000);
        // When the wait for hidden controls ends, the top bar has hidden as well. After a tap, 500
        // ms of main-looper time is enough for both to return.
        assertEquals(View.GONE, view(R.id.MainTopView).getVisibility());
        touch(eye, MotionEvent.ACTION_DOWN, 0.5f, 0.5f);
        touch(eye, MotionEvent.ACTION_UP, 0.5f, 0.5f);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(View.VISIBLE, view(R.id.MainRecordBtn).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.MainTopView).getVisibility());

        // The first back press in full screen only asks for portrait and keeps the activity. After
        // the portrait configuration is applied, the second back press finishes it.
        act.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, act.getRequestedOrientation());
        assertFalse(act.isFinishing());
        rotate("+port");
        assertEquals(View.VISIBLE, view(R.id.MainSetBtn).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.MainZoomBtn).getVisibility());
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    /** The phone's accelerometer reading g along its x (sideways) or y (upright) axis. */
    private void hold(SensorManager sm, Sensor acc, boolean sideways) {
        // 9.8 m/s² on x puts gravity along the phone's width, so the phone is held sideways; on y
        // it is upright.
        float[] g = sideways ? new float[]{9.8f, 0, 0} : new float[]{0, 9.8f, 0};
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, g).build());
        idle();
    }

    @Test
    public void turningThePhoneTurnsTheLiveView() {
        // The accelerometer is added to the shadow SensorManager before openLive, so it already
        // exists when the activity starts.
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(acc);
        openLive();
        int first = act.getRequestedOrientation();
        // The first upright reading leaves the starting orientation alone; after that, sideways
        // turns to landscape and upright turns back to portrait.
        hold(sm, acc, false);
        assertEquals(first, act.getRequestedOrientation());
        hold(sm, acc, true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, act.getRequestedOrientation());
        hold(sm, acc, false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, act.getRequestedOrientation());

        // full screen while the phone stays upright is kept until the phone is turned
        view(R.id.MainZoomBtn).performClick();
        hold(sm, acc, false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, act.getRequestedOrientation());

        // a paused screen no longer follows the phone
        ctl.pause();
        hold(sm, acc, true);
        hold(sm, acc, false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, act.getRequestedOrientation());
        // Resume returns the activity to the resumed state before tearDown.
        ctl.resume();
    }

    /** The camera goes away, gets this password and comes back. */
    private void comeBackWithPassword(String pwd) throws Exception {
        // Renaming the camera's folder makes the camera disappear. The link must drop below state
        // 2 and the progress bar must show before the new password is written.
        File away = new File(cam.Dir.getParentFile(), cam.Did + ".away");
        assertTrue(cam.Dir.renameTo(away));
        waitFor("offline", () -> cam.Dev.ConnectState(cam.Dev.P2PCntx) < 2
                && view(R.id.MainProgressBar).getVisibility() == View.VISIBLE, 3000);
        // The password file is written inside the renamed folder and the folder is then renamed
        // back, so the camera returns with the new password already in place.
        try (java.io.FileWriter f = new java.io.FileWriter(new File(away, "password"))) {
            f.write(pwd);
        }
        assertTrue(away.renameTo(cam.Dir));
    }

    @Test
    public void passwordErrorOpensDialogAndRightPasswordLogsInAgain() throws Exception {
        openLive();
        View dialog = view(R.id.DevPwdUpInputView);
        assertEquals(View.GONE, dialog.getVisibility());

        // the camera goes away, gets a new password and comes back: the app's login fails
        comeBackWithPassword("n3wpass");
        // The app still logs in with the old password, so the dialog opens with the wrong-password
        // title.
        waitFor("password dialog", () -> dialog.getVisibility() == View.VISIBLE, 5000);
        assertEquals("Wrong camera password", ((TextView) view(R.id.DevPwdUpInputTieleText)).getText().toString());

        // a wrong password is refused and kept as typed, never swapped for the camera's own:
        // the next time the camera comes back, it asks again (the dialog opens at most every 6 s)
        ((EditText) view(R.id.DevPwdUpInputEditText)).setText("wr0ng");
        view(R.id.DevPwdUpInputCommitBtn).performClick();
        waitFor("dialog closed", () -> dialog.getVisibility() == View.GONE, 3000);
        assertEquals("wr0ng", cam.Dev.Pwd);
        run(6000);
        comeBackWithPassword("n3wpass");
        waitFor("password dialog again", () -> dialog.getVisibility() == View.VISIBLE, 5000);

        ((EditText) view(R.id.DevPwdUpInputEditText)).setText("n3wpass");
        // The right password logs in, is kept in Dev.Pwd, and the picture comes back.
        view(R.id.DevPwdUpInputCommitBtn).performClick();
        waitFor("dialog closed", () -> dialog.getVisibility() == View.GONE, 3000);
        assertEquals(LgP2P.LoginSt.Ok, cam.Dev.loginSt);
        assertEquals("n3wpass", cam.Dev.Pwd);
        waitFor("picture again", () -> cam.Dev.ConnectState(cam.Dev.P2PCntx) == 3
                && view(R.id.MainProgressBar).getVisibility() == View.GONE, 5000);
    }

    @Test
    public void setAndPlaybackButtonsOpenTheirScreens() {
        openLive();
        view(R.id.MainSetBtn).performClick();
        // The settings button starts DevSetUpActivity, which is read from the shadow's queue of
        // started intents.
        Intent set = shadowOf(act).getNextStartedActivity();
        assertEquals(DevSetUpActivity.class.getName(), set.getComponent().getClassName());

        // no SD card: a message, no screen
        view(R.id.MainPlaybackBtn).performClick();
        idle();
        // The queue is empty here because the settings intent was already taken from it above.
        assertNull(shadowOf(act).getNextStartedActivity());
        assertEquals("No SD card in the camera", ShadowToast.getTextOfLatestToast());

        // Creating the sdcard folder puts a card into the camera. Once DevIsOnLine reports it, the
        // playback button starts DownloadActivity.
        assertTrue(new File(cam.Dir, "sdcard").mkdirs());
        waitFor("card seen", () -> cam.Dev.DevIsOnLine(cam.Dev.P2PCntx), 3000);
        view(R.id.MainPlaybackBtn).performClick();
        Intent sd = shadowOf(act).getNextStartedActivity();
        assertNotNull(sd);
        assertEquals(DownloadActivity.class.getName(), sd.getComponent().getClassName());
    }
}
