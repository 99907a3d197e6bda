/*
 * Drives DownloadActivity under Robolectric against a LiveCamera whose card directory setUp fills
 * with the same .mov recording under five names on three days. The tests then check the week
 * pager, the day list, queued downloads, deletion, playback from the card and Back. The first test
 * records the bytes from the camera's own picture. While the static field still holds them, later
 * tests write those bytes instead of recording again. Each test opens the screen after clearing
 * the shared manager's day and list, and tearDown finishes and destroys it, closes the camera and
 * puts the portrait qualifier back. Rows, cells and pages are found by visible position and by
 * tag, so the helpers need the list and pager laid out first.
 */
package com.drarivan.application;

import static com.drarivan.application.LiveCamera.idle;
import static com.drarivan.application.LiveCamera.run;
import static com.drarivan.application.LiveCamera.shot;
import static com.drarivan.application.LiveCamera.touch;
import static com.drarivan.application.LiveCamera.waitFor;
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivan.Adapter.DLAdapter;
import com.drarivan.Adapter.DLListItem;
import com.drarivan.PhotoView.lgViewPager;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.time.Duration;
import java.util.Date;

/**
 * The SD-card screen over a camera of the native stand-in whose card holds recordings on several
 * days, driven as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    /**
     * Ids of the seven day cells on one week page, indexed by weekday with 0 for Sunday, which is
     * how cell(page, week) picks one.
     */
    private static final int[] CELLS = {R.id.DlFolderPagerText0, R.id.DlFolderPagerText1, R.id.DlFolderPagerText2,
            R.id.DlFolderPagerText3, R.id.DlFolderPagerText4, R.id.DlFolderPagerText5, R.id.DlFolderPagerText6};

    /** The recording on every test's card, made by the first test's camera. */
    private static byte[] sRecording = null;
    private LiveCamera cam;
    private ActivityController<DownloadActivity> ctl;
    private DownloadActivity act;
    /**
     * Singleton shared with the activity. Its CurlgDate and DlItemList outlive a test, so open()
     * clears them before every screen is built.
     */
    private final lgP2PMange mange = lgP2PMange.getInstance();
    /** Days with recordings: today (2 files), another day of this week (2), that weekday a week earlier (1). */
    private String today, other, lastWeek;
    /**
     * Cell index of the other day, 0 for Sunday to 6 for Saturday, derived from Calendar in setUp.
     */
    private int otherWeek;

    @Before
    public void setUp() throws Exception {
        // Granted before any activity starts, so the screen's storage checks pass when it reads
        // the card and writes downloads.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cam = new LiveCamera(null);
        Calendar c = Calendar.getInstance();
        today = day(c);
        // The other day must be in the same Sunday-to-Saturday week as today. On Sunday the day
        // before would be in the previous week, so Monday is taken. Tuesday gives Monday and
        // Sunday gives Monday, both one cell from today.
        c.add(Calendar.DATE, c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 1 : -1);
        other = day(c);
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one gives the cell index. A
        // Tuesday is 3, which gives cell 2.
        otherWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
        // Exactly seven days back keeps the weekday, so the left arrow, which keeps the chosen
        // weekday, lands on this file's day.
        c.add(Calendar.DATE, -7);
        lastWeek = day(c);

        // The camera is connected before any file is written, because record() drives its Dev
        // directly.
        cam.connectLoggedIn("");
        File first = sdFile(today, "080000");
        // Only the first test spends the eight-second recording. The bytes are kept in the static
        // field and written directly for later tests.
        if (sRecording == null) {
            record(first);
            sRecording = Files.readAllBytes(first.toPath());
        } else Files.write(first.toPath(), sRecording);
        // Four copies of the first file give today two files, the other day two and last week one,
        // as the field comment above lists.
        for (String[] f : new String[][]{{today, "093000"}, {other, "100000"}, {other, "110000"}, {lastWeek, "120000"}})
            Files.copy(first.toPath(), sdFile(f[0], f[1]).toPath());
    }

    @After
    public void tearDown() {
        if (ctl != null) {
            // A test that confirmed leaving has already finished the activity, so finish is called
            // only when it has not. The controller then runs the remaining lifecycle.
            if (!act.isFinishing()) act.finish();
            ctl.pause().stop().destroy();
        }
        cam.close();
        // rotate() changes the global qualifiers, which would otherwise carry landscape into the
        // next test.
        RuntimeEnvironment.setQualifiers("+port");
    }

    private static String day(Calendar c) {
        // Uses the screen's own folder format, so the folders written here are the ones it lists.
        // The first test shows that the characters from index 6 are what a day cell displays.
        return DownloadActivity.folderFormat.format(c.getTime());
    }

    private File sdFile(String day, String time) {
        // The path is <camera dir>/sdcard/<day>/<day><time>.mov. With time "080000" the row name
        // is day + "080000", as the first test asserts.
        File f = new File(cam.Dir, "sdcard/" + day + "/" + day + time + ".mov");
        // The mkdirs result is ignored because it is false when the day folder already exists,
        // which happens for the second file of a day.
        f.getParentFile().mkdirs();
        return f;
    }

    /** A recording of the camera's live picture, about eight seconds long, written by the camera itself. */
    private void record(File f) {
        LgP2P dev = cam.Dev;
        // Live play is started before recording. StartRecord is then retried until it returns a
        // positive value, within a 5000 ms limit.
        dev.StartPlay(dev.P2PCntx, 1);
        waitFor("recording", () -> dev.StartRecord(dev.P2PCntx, f.getPath(), 1) > 0, 5000);
        // Eight seconds of running gives the recording its length, which the seek test's
        // "00:0x/00:0x" time text relies on.
        run(8000);
        dev.StopRecord(dev.P2PCntx);
        dev.StopPlay(dev.P2PCntx);
        // A short run after both stops comes before setUp reads the file's bytes.
        run(100);
    }

    /** Opens the screen as MainActivity does and waits for today's files. */
    private void open() {
        // Without this reset a day or list left by an earlier test could be shown instead of
        // today's.
        mange.CurlgDate = null;
        mange.DlItemList.clear();
        ctl = Robolectric.buildActivity(DownloadActivity.class).setup();
        act = ctl.get();
        // Two rows is the count for today set up by setUp.
        waitFor("today's files", () -> list().getAdapter().getCount() == 2, 5000);
    }

    private <T extends View> T view(int id) {
        return act.findViewById(id);
    }

    private ListView list() {
        return view(R.id.DownloadItemListView);
    }

    private DLListItem item(int i) {
        return ((DLAdapter) list().getAdapter()).getList().get(i);
    }

    private View row(int i) {
        ListView l = list();
        // getChildAt takes an index among visible children, so the first visible position is
        // subtracted. A row scrolled out of view gives null.
        return l.getChildAt(i - l.getFirstVisiblePosition());
    }

    private String rowText(int i, int id) {
        return ((TextView) row(i).findViewById(id)).getText().toString();
    }

    /** The day cell of the shown week, 0 = Sunday. */
    private TextView cell(int week) {
        return cell(0, week);
    }

    /** The day cell of the page this many weeks from the shown one (the pager keeps one either side). */
    private TextView cell(int page, int week) {
        lgViewPager pager = view(R.id.DownloadFolderViewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i);
            // Each pager child carries its page index as its tag, and children are not in page
            // order. With current item 5 and page -1, the child tagged 4 is used.
            if (Integer.valueOf(pager.getCurrentItem() + page).equals(v.getTag())) return v.findViewById(CELLS[week]);
        }
        throw new AssertionError("no page " + (pager.getCurrentItem() + page));
    }

    /** The fill of a day cell: the accent marks the chosen weekday on every page. */
    private static int fill(TextView cell) {
        // Reads the solid colour of the cell's GradientDrawable. The second test expects 0 on
        // cells that are not the chosen weekday.
        return ((GradientDrawable) cell.getBackground()).getColor().getDefaultColor();
    }

    private static boolean hasRed(View v) {
        Bitmap b = shot(v);
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++) {
                int p = b.getPixel(x, y);
                // A pixel counts as the recording mark when red is above 200 and green and blue
                // are both below 60. The first such pixel ends the scan.
                if (Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60) return true;
            }
        return false;
    }

    private static int weekOf(String day) {
        // Weekday index of a day string as the pager's adapter computes it, so it matches CELLS
        // and otherWeek.
        return com.drarivan.Adapter.FolderPagerAdapter.lgGetWeekWithInt(day);
    }

    @Test
    public void opensOnTodaysWeekWithRecordingDaysMarkedAndTodaysFilesListed() {
        open();
        assertEquals(today, ((TextView) view(R.id.DownloadFolderText)).getText().toString());
        assertEquals(today + "080000", rowText(0, R.id.dlAptNameText));
        assertEquals(today + "093000", rowText(1, R.id.dlAptNameText));
        assertEquals(View.GONE, view(R.id.DownloadEmptyView).getVisibility());
        int tw = weekOf(today);
        // Of the seven cells of today's week, only today and the other day have recordings. Last
        // week's file is on another page and must not mark a cell here.
        for (int w = 0; w < 7; w++) {
            boolean marked = w == tw || w == otherWeek;
            assertEquals("day " + w, marked, hasRed(cell(w)));
        }
        // Today's cell shows the day number, the part of the folder name from index 6.
        assertEquals(today.substring(6), cell(tw).getText().toString());
    }

    private void rotate(String qualifier) {
        RuntimeEnvironment.setQualifiers(qualifier);
        // Setting qualifiers alone does not reach the activity. configurationChange delivers the
        // new configuration read back from the resources.
        ctl.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
        idle();
    }

    /** The screen drawing its frames for a second, so that the pager's scroll runs to its end. */
    private void settle() {
        View screen = act.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Sixty 16 ms steps make about a second. Each step draws the decor view into an offscreen
        // bitmap, because the pager's scroll advances while it draws.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(new Canvas(b));
        }
        idle();
    }

    /**
     * Runs what the camera posted one message at a time until cond holds, so that the state after
     * one report is seen before the next report is handled.
     */
    private static void step(String what, java.util.function.BooleanSupplier cond) throws InterruptedException {
        // The limit is 5 s of wall-clock time. One main-looper task runs per pass, and when the
        // looper is idle the loop sleeps 5 ms so other threads can post.
        long end = System.currentTimeMillis() + 5000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            if (!shadowOf(Looper.getMainLooper()).isIdle()) shadowOf(Looper.getMainLooper()).runOneTask();
            else Thread.sleep(5);
        }
    }

    /** A finger dragged across the view from x0 to x1 (fractions of its width). */
    private static void swipe(View v, float x0, float x1) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        // Down at x0, ten moves 40 ms apart, then up at 440 ms. On a 1000 px view with 0.8 to 0.1,
        // the moves go 730, 660 and so on down to 100.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0 * v.getWidth(), y, 0));
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, MotionEvent.ACTION_MOVE, (x0 + (x1 - x0) * i / 10) * v.getWidth(), y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 440, MotionEvent.ACTION_UP, x1 * v.getWidth(), y, 0));
    }

    private String shownDay() {
        return ((TextView) view(R.id.DownloadFolderText)).getText().toString();
    }

    private boolean listShows(String day, int n) {
        DLAdapter a = (DLAdapter) list().getAdapter();
        // With n == 0 the day is never read, so null is allowed. Otherwise the count must be n and
        // the first item's Folder must be that day.
        return a.getCount() == n && (n == 0 || day.equals(a.getList().get(0).Folder));
    }

    private Button rowBtn(int i) {
        return row(i).findViewById(R.id.dlAptDlBtn);
    }

    private void tapRow(int i) {
        // Position and id are both i, so whatever the click listener reads, it gets the row's
        // index.
        list().performItemClick(row(i), i, i);
    }

    private View dialogBtn(int id) {
        return view(R.id.lgDialogXxh).findViewById(id);
    }

    @Test
    public void tappingADayTheArrowsAndSwipingListThatDaysFiles() {
        open();
        // Clicking another weekday of the shown week loads that day's files.
        cell(otherWeek).performClick();
        waitFor("the other day's files", () -> listShows(other, 2), 5000);
        assertEquals(other, shownDay());
        assertEquals(other + "100000", rowText(0, R.id.dlAptNameText));
        // the weeks either side mark the new weekday too
        for (int page : new int[]{-1, 1}) {
            // The accent moves to the new weekday on the neighbouring pages too, and today's cell
            // there has no fill.
            assertEquals("page " + page, 0xff48d9b2, fill(cell(page, otherWeek)));
            assertEquals("page " + page, 0, fill(cell(page, weekOf(today))));
        }

        // the left arrow goes a week back and keeps the weekday
        view(R.id.DownloadLeftBtn).performClick();
        // The arrow starts a page scroll. settle() runs it to its end before the new week's day is
        // loaded.
        settle();
        waitFor("last week's file", () -> listShows(lastWeek, 1), 5000);
        assertEquals(lastWeek, shownDay());

        // a swipe to the left brings the next week back
        swipe(view(R.id.DownloadFolderViewPager), 0.8f, 0.1f);
        settle();
        waitFor("this week again", () -> listShows(other, 2), 5000);
        assertEquals(other, shownDay());

        // the right arrow: next week, a day without recordings
        view(R.id.DownloadRrightBtn).performClick();
        settle();
        // A week ahead has no recordings, so the list is empty whatever day it is for.
        assertTrue(listShows(null, 0));
        assertEquals(View.VISIBLE, view(R.id.DownloadEmptyView).getVisibility());
        // With nothing listed, the edit button is shown at half opacity.
        assertEquals(0.5f, view(R.id.DownloadEditListBtn).getAlpha(), 0.01f);
    }

    @Test
    public void rowButtonsDownloadWithProgressQueueAcrossDaysStopAndOpenTheDownload() throws Exception {
        // A 32 MiB file (32 << 20 bytes), so its download is still running when progress is read
        // and when it is stopped.
        File big = sdFile(today, "200000");
        try (java.io.RandomAccessFile r = new java.io.RandomAccessFile(big, "rw")) {
            r.setLength(32 << 20);
        }
        // The same steps as open(), but waiting for three of today's rows because the big file
        // adds a third. Sorted by time, it is row 2.
        mange.CurlgDate = null;
        mange.DlItemList.clear();
        ctl = Robolectric.buildActivity(DownloadActivity.class).setup();
        act = ctl.get();
        waitFor("today's files", () -> listShows(today, 3), 5000);
        cell(otherWeek).performClick();                            // the other day's files, once
        waitFor("the other day's files", () -> listShows(other, 2), 5000);
        // The item object is held, because its state is checked after the list has switched to
        // another day.
        DLListItem otherFirst = item(0);
        cell(weekOf(today)).performClick();
        idle();
        assertEquals("Download", rowBtn(2).getText().toString());

        // The big file starts first, so the tap on row 0 finds the camera busy and queues it.
        rowBtn(2).performClick();
        rowBtn(0).performClick();                                  // the camera is busy: queued
        assertEquals(DLListItem.State.DlWait, item(0).DlState);
        assertEquals("Unqueue", rowBtn(0).getText().toString());
        assertTrue(rowText(0, R.id.dlAptStateText).endsWith("waiting"));
        cell(otherWeek).performClick();                            // one more queued on another day
        // step() rather than a plain wait, so the camera's progress reports are still handled one
        // at a time while the days switch.
        step("the other day's rows", () -> rowText(0, R.id.dlAptNameText).startsWith(other));
        rowBtn(0).performClick();
        assertEquals(DLListItem.State.DlWait, otherFirst.DlState);
        cell(weekOf(today)).performClick();
        step("today's rows", () -> rowText(0, R.id.dlAptNameText).startsWith(today));

        // progress as the camera reports it
        step("progress", () -> item(2).DlState == DLListItem.State.Dling && item(2).RecvSize > 0);
        // The state text is the received and total sizes with a percentage, for example something
        // like "1 MB / 32 MB  3%".
        step("progress shown", () -> rowText(2, R.id.dlAptStateText).matches(".* / .*  \\d+%"));
        assertEquals("Stop", rowBtn(2).getText().toString());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.dlAptProgressBar).getVisibility());

        // stopping: a waiting dialog until the camera confirms; the partial copy goes, the queue goes on
        rowBtn(2).performClick();
        // The latest dialog is the one the stop button opened. It must stay open until the camera
        // confirms the stop.
        android.app.Dialog wait = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        waitFor("stopped", () -> item(2).DlState == DLListItem.State.Null, 20000);
        assertFalse(wait.isShowing());
        // Stopping removes the partial copy and returns the row to Download.
        assertFalse(new File(item(2).getSaveFilePath()).exists());
        assertEquals("Download", rowBtn(2).getText().toString());

        // the queued rows download one after the other, without a word
        waitFor("queued ones done", () -> otherFirst.DlState == DLListItem.State.Dled
                && item(0).DlState == DLListItem.State.Dled, 5000);
        assertNull(ShadowToast.getLatestToast());
        File local = new File(item(0).getSaveFilePath());
        // The saved copy must match the card file byte for byte.
        assertTrue(Arrays.equals(Files.readAllBytes(sdFile(today, "080000").toPath()), Files.readAllBytes(local.toPath())));
        assertTrue(new File(otherFirst.getSaveFilePath()).isFile());
        assertEquals("Saved", rowBtn(0).getText().toString());
        // Row 1 was never queued, so it stays in its first state.
        assertEquals(DLListItem.State.Null, item(1).DlState);
        File thumb = new File(DLListItem.getThumbPath(local.getPath()));
        waitFor("thumbnail", thumb::exists, 5000);
        Bitmap t = DownloadActivity.getLoacalBitmap(thumb.getPath());
        // The thumbnail written beside the download is 160 by 90 pixels.
        assertEquals(160, t.getWidth());
        assertEquals(90, t.getHeight());

        // a downloaded row plays in the local player; another tap on its button only says so
        rowBtn(0).performClick();
        assertEquals("Already downloaded", ShadowToast.getTextOfLatestToast());
        tapRow(0);
        Intent play = shadowOf(act).getNextStartedActivity();
        assertEquals(lgPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(local.getPath(), play.getStringExtra("PlayPathKey"));
        assertEquals(today + "080000.mov", play.getStringExtra("PlayTitleKey"));
    }

    @Test
    public void editModeDeletesTheSelectedRecordingsFromTheCardAfterTheConfirmPrompt() throws Exception {
        // Row 1's file is made 32 MiB, so it is still downloading when it is deleted.
        try (java.io.RandomAccessFile r = new java.io.RandomAccessFile(sdFile(today, "093000"), "rw")) {
            r.setLength(32 << 20);
        }
        open();
        rowBtn(1).performClick();                                  // still downloading when it is deleted
        step("downloading", () -> item(1).DlState == DLListItem.State.Dling);
        view(R.id.DownloadEditListBtn).performClick();
        assertEquals(View.VISIBLE, view(R.id.DownloadEditExitBtn).getVisibility());
        assertEquals(View.GONE, view(R.id.DownloadReturnBtn).getVisibility());
        // Edit mode turns off the arrows and the pager's scrolling (bScroll), so the shown day
        // cannot change during selection.
        assertFalse(view(R.id.DownloadLeftBtn).isClickable());
        assertFalse(((lgViewPager) view(R.id.DownloadFolderViewPager)).bScroll);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.dlAptSelBox).getVisibility());
        assertFalse(view(R.id.DownloadDelBtn).isClickable());      // nothing selected yet

        // In edit mode a row tap toggles its check box instead of playing it.
        tapRow(0);
        tapRow(1);
        assertTrue(((CheckBox) row(1).findViewById(R.id.dlAptSelBox)).isChecked());
        assertTrue(view(R.id.DownloadDelBtn).isClickable());
        view(R.id.DownloadDelBtn).performClick();
        assertEquals(View.VISIBLE, view(R.id.lgDialogXxh).getVisibility());
        assertEquals("Delete the selected recordings from the SD card?",
                ((TextView) view(R.id.lgDialogXxh).findViewById(R.id.lgDialogMsg)).getText().toString());

        // Cancel hides the prompt and leaves both the rows and the card files in place.
        dialogBtn(R.id.lgDialogCancelBtn).performClick();          // No: nothing goes
        assertEquals(View.GONE, view(R.id.lgDialogXxh).getVisibility());
        assertEquals(2, list().getAdapter().getCount());
        assertTrue(sdFile(today, "080000").exists());

        view(R.id.DownloadDelBtn).performClick();
        // Commit deletes both selected files from today's folder only, empties the list, leaves
        // edit mode and shows the empty view.
        dialogBtn(R.id.lgDialogCommitBtn).performClick();
        idle();
        assertEquals(0, list().getAdapter().getCount());
        assertFalse(sdFile(today, "080000").exists());
        assertFalse(sdFile(today, "093000").exists());
        assertTrue(sdFile(other, "100000").exists());
        assertEquals(View.GONE, view(R.id.DownloadEditExitBtn).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.DownloadEmptyView).getVisibility());
    }

    @Test
    public void aRowNotDownloadedPlaysFromTheCardWithPauseSeekSnapshotAndBack() {
        open();
        // A row that is not downloaded plays from the card, and the screen asks for sensor
        // landscape.
        tapRow(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, act.getRequestedOrientation());
        // The test applies the landscape configuration itself through rotate().
        rotate("+land");
        assertEquals(View.VISIBLE, view(R.id.downloadVodView).getVisibility());
        assertEquals(View.GONE, view(R.id.DownloadTopView).getVisibility());
        assertEquals(today + "093000", ((TextView) view(R.id.VodTitle)).getText().toString());
        // the spinner goes with the playing state, which may come before the first frame
        waitFor("picture", () -> view(R.id.VodLoadProgressBar).getVisibility() == View.GONE
                && !((TextView) view(R.id.VodTimeText)).getText().toString().equals("00:00/00:00"), 5000);
        android.widget.ProgressBar bar = view(R.id.VodProgressBar);
        // The progress bar's maximum is at least 1000, which makes the 80% seek check
        // fine-grained.
        assertTrue(bar.getMax() >= 1000);

        // pause: the position stays
        view(R.id.VodPlayBtn).performClick();
        // The first 200 ms lets the pause take effect. The next 400 ms must leave the position
        // unchanged.
        run(200);
        int at = bar.getProgress();
        run(400);
        assertEquals(at, bar.getProgress());

        // a snapshot of the paused picture (other tests of the run may have saved some today)
        File photos = new File(lgP2PMange.LocalPhotoPath + today);
        // listFiles returns null when the folder is missing, hence the check. Earlier tests may
        // have saved snapshots today, so only the increase of one is asserted.
        int before = photos.isDirectory() ? photos.listFiles((d, n) -> n.endsWith(".jpg")).length : 0;
        view(R.id.VodPhotoBtn).performClick();
        assertEquals("Snapshot saved", ShadowToast.getTextOfLatestToast());
        File[] shots = photos.listFiles((d, n) -> n.endsWith(".jpg"));
        assertNotNull(shots);
        assertEquals(before + 1, shots.length);

        // seek near the end by dragging along the bar; playing goes on from there
        View seek = view(R.id.VodTouchView);
        // A drag from 10% to 90% across the touch view seeks. With a maximum of 1000, progress
        // must reach 800.
        touch(seek, MotionEvent.ACTION_DOWN, 0.1f, 0.5f);
        touch(seek, MotionEvent.ACTION_MOVE, 0.9f, 0.5f);
        touch(seek, MotionEvent.ACTION_UP, 0.9f, 0.5f);
        waitFor("seeked", () -> bar.getProgress() >= bar.getMax() * 8 / 10, 5000);
        // Both times stay under ten seconds, in line with the eight-second recording.
        assertTrue(((TextView) view(R.id.VodTimeText)).getText().toString().matches("00:0\\d/00:0\\d"));

        // leaving while paused
        view(R.id.VodPlayBtn).performClick();
        // Leaving while paused asks for portrait again, and the list of two rows comes back.
        view(R.id.VodBreakBtn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, act.getRequestedOrientation());
        rotate("+port");
        assertEquals(View.GONE, view(R.id.downloadVodView).getVisibility());
        assertEquals(View.VISIBLE, list().getVisibility());
        assertEquals(2, list().getAdapter().getCount());
        assertEquals(2, cam.Dev.ConnectState(cam.Dev.P2PCntx));    // playback stopped

        // the next recording plays from its start, and the first tap on Play/Pause pauses it
        tapRow(0);
        rotate("+land");
        assertEquals(today + "080000", ((TextView) view(R.id.VodTitle)).getText().toString());
        waitFor("picture", () -> !((TextView) view(R.id.VodTimeText)).getText().toString().equals("00:00/00:00"), 5000);
        view(R.id.VodPlayBtn).performClick();
        run(200);
        int paused = bar.getProgress();
        run(400);
        assertEquals(paused, bar.getProgress());
        // Pausing right after the picture appears must stop below 80%. This shows the new
        // recording did not start at the earlier seek position.
        assertTrue(paused < bar.getMax() * 8 / 10);
    }

    @Test
    public void backLeavesEditModeFirstAndAsksBeforeLeavingARunningDownload() throws Exception {
        open();
        view(R.id.DownloadEditListBtn).performClick();
        // The first Back only leaves edit mode and does not finish the screen.
        act.onBackPressed();
        assertFalse(act.isFinishing());
        assertEquals(View.GONE, view(R.id.DownloadEditExitBtn).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.DownloadReturnBtn).getVisibility());

        // 16 MiB keeps the download running while Back is pressed.
        try (java.io.RandomAccessFile r = new java.io.RandomAccessFile(sdFile(today, "080000"), "rw")) {
            r.setLength(16 << 20);
        }
        rowBtn(0).performClick();
        step("downloading", () -> item(0).DlState == DLListItem.State.Dling);
        act.onBackPressed();
        assertFalse(act.isFinishing());
        assertEquals(View.VISIBLE, view(R.id.lgDialogXxh).getVisibility());
        assertEquals("A download is running. Stop it and leave?",
                ((TextView) view(R.id.lgDialogXxh).findViewById(R.id.lgDialogMsg)).getText().toString());
        // Confirming finishes the screen, and the stopped download's partial file is removed.
        dialogBtn(R.id.lgDialogCommitBtn).performClick();
        assertTrue(act.isFinishing());
        waitFor("download stopped", () -> !new File(item(0).getSaveFilePath()).exists(), 5000);
    }
}
