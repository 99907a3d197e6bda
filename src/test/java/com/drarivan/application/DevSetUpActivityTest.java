/*
 * Drives DevSetUpActivity as a user would, against a LiveCamera whose files under cam.Dir stand
 * for its state: the Wi-Fi scan list, password, SD card content and offered firmware. Tests click
 * rows, type into the in-layout input dialog, pick from the bottom chooser or the time picker,
 * then check titles, row texts, toasts and those files. Most tests connect the camera logged in
 * and call open, which sets the manager's mode, builds the screen and waits for the five settings
 * blocks and the loading dialog. Many then reopen the screen to show the camera or the saved
 * device list kept a change. tearDown closes the screen before the camera.
 */
package com.drarivan.application;

import static com.drarivan.application.LiveCamera.idle;
import static com.drarivan.application.LiveCamera.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.drarivan.iovedoez.R;
import com.drarivan.lgp2plib.lgP2PMange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The settings screen of one camera of the native stand-in, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class DevSetUpActivityTest {
    /**
     * A fresh camera is made in setUp for each test. ctl and act stay unset until open, and close
     * puts ctl back to null, so closing twice does nothing.
     */
    private LiveCamera cam;
    private ActivityController<DevSetUpActivity> ctl;
    private DevSetUpActivity act;

    @Before
    public void setUp() throws Exception {
        cam = new LiveCamera(null);
    }

    @After
    public void tearDown() {
        // The screen is torn down while its camera is still open; cam.close comes second.
        close();
        cam.close();
    }

    // ---- driving the screen -------------------------------------------------------------

    /**
     * Opens the screen from the home list and waits for the camera's settings. The home list opens
     * the main panel or the Wi-Fi panel; the other panels are reached through their main-panel row.
     */
    private void open(DevSetUpActivity.SMode mode) {
        // Only Main and WiFiCig are set as the starting mode. Every other panel starts at Main and
        // is reached by clicking its row after the first reply. For example, SetRec sets mSMode to
        // Main and then clicks SetUpItemRecSet.
        boolean direct = mode == DevSetUpActivity.SMode.Main || mode == DevSetUpActivity.SMode.WiFiCig;
        lgP2PMange m = lgP2PMange.getInstance();
        m.mSMode = direct ? mode : DevSetUpActivity.SMode.Main;
        // Both manager fields are set before buildActivity, so they are already in place while the
        // activity is created.
        m.IsHomeToSetView = 1;
        // Clears dialogs left from an earlier open, so getLatestDialog in replied can only see a
        // dialog of this screen.
        ShadowDialog.reset();
        ctl = Robolectric.buildActivity(DevSetUpActivity.class).setup();
        act = ctl.get();
        // The screen is ready only when all five info blocks (email, motion detection, SD card,
        // Wi-Fi, PIR) are non-null. A missing block fails the wait after the 5000 passed to
        // waitFor.
        waitFor("settings", () -> cam.Dev.EmailInFo != null && cam.Dev.MdtInFo != null
                && cam.Dev.SdCarBasicInFo != null && cam.Dev.WiFiInFo != null && cam.Dev.PirInFo != null, 5000);
        // Gives the screen a short run after the settings arrive, before looking for a loading
        // dialog.
        LiveCamera.run(200);
        replied();
        // Each of these panels is reached through its main-panel row, as a user would. The replied
        // after it waits for any request that the panel sends on opening.
        if (mode == DevSetUpActivity.SMode.SetRec) click(R.id.SetUpItemRecSet);
        else if (mode == DevSetUpActivity.SMode.SetAler) click(R.id.SetUpItemAlertSet);
        else if (mode == DevSetUpActivity.SMode.EmailSet) click(R.id.SetUpItemEmail);
        else if (mode == DevSetUpActivity.SMode.DevInFo) click(R.id.SetUpItemDevInFo);
        replied();
    }

    /** Leaves the screen and opens it again on a panel. */
    private void reopen(DevSetUpActivity.SMode mode) {
        close();
        open(mode);
    }

    private void close() {
        // Does nothing when no screen is open, so tearDown also works for tests that never reached
        // open.
        if (ctl == null) return;
        // Tests that end on a finishing screen (Wi-Fi join, restart, delete, reset) arrive here
        // already finishing, so finish is only called when needed.
        if (!act.isFinishing()) act.finish();
        // Runs the lifecycle to the end, so the activity's teardown callbacks run before the next
        // open builds a new one.
        ctl.pause().stop().destroy();
        ctl = null;
        idle();
    }

    /** Waits until the loading dialog of the last command has closed on the camera's reply. */
    private void replied() {
        // Counts as replied when no dialog was ever shown since the reset, or when the latest one
        // is hidden. A command that shows no loading dialog therefore passes at once.
        waitFor("reply", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d == null || !d.isShowing();
        }, 5000);
        idle();
    }

    private View view(int id) {
        return act.findViewById(id);
    }

    private void click(int id) {
        // A hidden row fails here with its resource name, instead of receiving a click that a user
        // could not make.
        assertTrue("shown: " + act.getResources().getResourceEntryName(id), view(id).isShown());
        view(id).performClick();
        idle();
    }

    /** The right-hand text of a settings row. */
    private String rtext(int row) {
        // Row ids are containers. The right-hand text is looked up inside the row, so every row
        // shares the one child id setUpItemRText.
        return ((TextView) view(row).findViewById(R.id.setUpItemRText)).getText().toString();
    }

    /** The word on a row's switch. */
    private String sw(int row) {
        return ((TextView) view(row).findViewById(R.id.setUpItemSwitch)).getText().toString();
    }

    private String title() {
        return ((TextView) view(R.id.DevSetUpTieleText)).getText().toString();
    }

    private String str(int id, Object... args) {
        // Fills a resource format string, for example str(R.string.SetUpWiFi_ScanN, 3) for three
        // scanned networks.
        return String.format(act.getString(id), args);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private boolean dialogShown() {
        // The input dialog is a view inside the activity layout, not an Android Dialog, so it is
        // checked by visibility rather than through ShadowDialog.
        return view(R.id.lgDialogXxh).getVisibility() == View.VISIBLE;
    }

    private String dialogText(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Types into the dialog's fields (null leaves a field alone) and presses its commit button. */
    private void commit(String... fields) {
        assertTrue(dialogShown());
        // At most three fields. A null leaves a field as it is, and commit() with no arguments
        // just presses the button, which confirms a prompt. For example, commit("", "pw") empties
        // field 0 and types "pw" into field 1.
        int[] ids = { R.id.lgDialogInput0, R.id.lgDialogInput1, R.id.lgDialogInput2 };
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != null) ((EditText) view(ids[i])).setText(fields[i]);
        }
        view(R.id.lgDialogCommitBtn).performClick();
        idle();
    }

    /** The texts of the bottom chooser, which must be open. */
    private List<String> chooser() {
        assertEquals(View.VISIBLE, view(R.id.RecChoseModleView).getVisibility());
        ListView lv = (ListView) view(R.id.RecChoseListView);
        List<String> texts = new ArrayList<>();
        // Each row is built from the adapter, so this works without a layout pass. A leading "*"
        // marks a row whose selection image is visible, for example "*5 " followed by the minute
        // word for the current split time.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            TextView t = (TextView) row.findViewById(R.id.recChoseAptText);
            boolean marked = row.findViewById(R.id.recChoseAptSelImg).getVisibility() == View.VISIBLE;
            texts.add((marked ? "*" : "") + t.getText());
        }
        return texts;
    }

    private void choose(int pos) {
        ListView lv = (ListView) view(R.id.RecChoseListView);
        // Clicks through the list's item listener, with both position and id set to pos.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        idle();
    }

    /** Sets the time picker's wheels that are shown and presses OK. */
    private void pick(int... values) {
        assertEquals(View.VISIBLE, view(R.id.lgNumberPicker).getVisibility());
        // Wheels are matched in year, month, day, hour, minute order, and only the visible ones
        // count. pick(8, 30) sets hour and minute when only those two show, and pick(2030, 2, 28,
        // 9, 15) sets all five. A count mismatch fails the assert.
        int[] all = { R.id.lgNPYear, R.id.lgNPMonth, R.id.lgNPDay, R.id.lgNPHour, R.id.lgNPMinute };
        List<NumberPicker> shown = new ArrayList<>();
        for (int id : all) {
            if (view(id).getVisibility() == View.VISIBLE) shown.add((NumberPicker) view(id));
        }
        assertEquals(values.length, shown.size());
        for (int i = 0; i < values.length; i++) shown.get(i).setValue(values[i]);
        view(R.id.lgNPOk).performClick();
        idle();
    }

    private boolean pickerShown() {
        return view(R.id.lgNumberPicker).getVisibility() == View.VISIBLE;
    }

    /** The timer list's entries as "start-end" texts. */
    private List<String> timers() {
        // getChildAt only sees laid-out rows, so a layout pass comes first. Each entry reads like
        // the first timer's title followed by " 08:30-18:00".
        layout();
        ListView lv = (ListView) view(R.id.SetRecTimmingListView);
        List<String> t = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View e = lv.getChildAt(i);
            t.add(((TextView) e.findViewById(R.id.timAptTitle)).getText() + " "
                    + ((TextView) e.findViewById(R.id.timAptStartText)).getText() + "-"
                    + ((TextView) e.findViewById(R.id.timAptEndText)).getText());
        }
        return t;
    }

    private void clickTimer(int pos, int part) {
        ListView lv = (ListView) view(R.id.SetRecTimmingListView);
        // Also uses laid-out children, so it relies on an earlier timers() call having run layout.
        // pos counts rows from the top of the list.
        lv.getChildAt(pos).findViewById(part).performClick();
        idle();
    }

    private void write(String name, String text) throws IOException {
        // Paths are relative to the camera folder, and missing parent folders are made, for
        // example "sdcard/20261201/120000.rec".
        File f = new File(cam.Dir, name);
        f.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
    }

    private String read(String name) throws IOException {
        // Decodes with the platform's default charset, which is enough for the short ASCII
        // passwords compared here.
        return new String(java.nio.file.Files.readAllBytes(new File(cam.Dir, name).toPath()));
    }

    /** Lets the screen lay out what changed. */
    private void layout() {
        // Runs main-looper work due within 20 ms, including the layout passes that update heights
        // and list children.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private String savedDevList() {
        // The saved device list is kept as text under "DevList" in the "lgP2PMange" preferences,
        // or "" when nothing is saved. Tests search it for fragments such as
        // "\"Name\":\"Garden\"".
        return RuntimeEnvironment.getApplication().getSharedPreferences("lgP2PMange", 0).getString("DevList", "");
    }

    // ---- jobs ---------------------------------------------------------------------------

    @Test
    public void mainPanelFillsFromCamera() throws Exception {
        // Writing a recording under sdcard gives the camera a card. formatWithoutCardSaysSo writes
        // none, and the card is then reported offline.
        write("sdcard/20261201/120000.rec", "x");
        cam.connectLoggedIn("");
        open(DevSetUpActivity.SMode.Main);

        assertEquals(act.getString(R.string.SetUpTitle_Set), title());
        assertEquals(cam.Did, rtext(R.id.SetUpItemDevDid));
        assertEquals(cam.Dev.Name, rtext(R.id.SetUpItemDevName));
        // The camera is in AP mode here, so the Wi-Fi row shows the disconnected text and not a
        // network name.
        assertEquals(act.getString(R.string.SetUpWiFi_DisConnect), rtext(R.id.SetUpItemWiFiCnfg));
        assertEquals(act.getString(R.string.SetUpList_Close), rtext(R.id.SetUpItemRecSet));
        assertEquals(act.getString(R.string.SetUpAlarm_OFF), rtext(R.id.SetUpItemAlertSet));
        assertEquals("v1.0.0", rtext(R.id.SetUpItemUpgrade));
        assertEquals(act.getString(R.string.SetUpMirror_Normal), rtext(R.id.SetUpItemMirror));
        assertEquals(act.getString(R.string.SetUpItem_On), sw(R.id.SetUpItemPowLight));
        assertEquals(act.getString(R.string.SetUpItem_Off), sw(R.id.SetUpItemInfrared));

        click(R.id.SetUpItemRecSet);
        replied();
        assertEquals(act.getString(R.string.SetUpTitle_RecSet), title());
        assertEquals(act.getString(R.string.SetUpRecState_No), rtext(R.id.SetRecState));
        // Capacity texts are checked only by shape, for example "1.5 GB", because the test does
        // not fix the numbers.
        assertTrue(rtext(R.id.SdCarCapacity), rtext(R.id.SdCarCapacity).matches("[0-9.,]+ (MB|GB)"));
        assertTrue(rtext(R.id.SdReNotUsed), rtext(R.id.SdReNotUsed).matches("[0-9.,]+ (KB|MB|GB)"));

        // The first back returns from the panel to the main panel, and only the second finishes
        // the activity.
        act.onBackPressed();
        idle();
        assertEquals(act.getString(R.string.SetUpTitle_Set), title());
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    @Test
    public void renameIsSavedInTheList() {
        cam.connectLoggedIn("");
        open(DevSetUpActivity.SMode.Main);

        click(R.id.SetUpItemDevName);
        assertEquals(act.getString(R.string.lgDTitle_PlsIptDevName), dialogText(R.id.lgDialogTitle));
        commit("Garden");

        assertFalse(dialogShown());
        assertEquals("Garden", rtext(R.id.SetUpItemDevName));
        assertEquals("Garden", cam.Dev.Name);
        // The rename reaches both the camera object and the saved list, without any reply wait.
        assertTrue(savedDevList(), savedDevList().contains("\"Name\":\"Garden\""));
    }

    @Test
    public void passwordChangeChecksEachRule() throws Exception {
        cam.setPassword("admin1");
        cam.connectLoggedIn("admin1");
        open(DevSetUpActivity.SMode.Main);

        click(R.id.SetUpItemDevPwd);
        // The rules are checked in this order: wrong old password, then the two new entries not
        // matching, then a new password under 4 characters ("abc" has 3). Each failure leaves the
        // dialog open and the camera's password file unchanged.
        commit("wrong", "abcd", "abcd");
        assertEquals(act.getString(R.string.ShowMsg_IptOldPwdErr), toast());
        commit("admin1", "abcd", "abce");
        assertEquals(act.getString(R.string.ShowMsg_IptMismatch), toast());
        commit("admin1", "abc", "abc");
        assertEquals(act.getString(R.string.ShowMsg_Iptlt4Word), toast());
        assertTrue(dialogShown());
        assertEquals("admin1", read("password"));

        // Only a valid change is sent. The file, Dev.Pwd and the saved list then all hold the new
        // password.
        commit("admin1", "garden42", "garden42");
        replied();
        assertEquals(act.getString(R.string.ShowMsg_SetPwdSuccess), toast());
        assertFalse(dialogShown());
        assertEquals("garden42", read("password"));
        assertEquals("garden42", cam.Dev.Pwd);
        assertTrue(savedDevList().contains("\"Pwd\":\"garden42\""));
    }

    @Test
    public void wifiScanJoinsAndRemembersPassword() throws Exception {
        // Each line is a name and two tab-separated numbers. The expected order Home-A, Office-A,
        // Cafe-A is the second column read from high to low (90, 70, 40), not the order of the
        // file.
        write("wifi", "Home-A\t90\t1\nCafe-A\t40\t0\nOffice-A\t70\t1\n");
        cam.connectLoggedIn("");
        open(DevSetUpActivity.SMode.Main);

        click(R.id.SetUpItemWiFiCnfg);
        replied();
        assertEquals(act.getString(R.string.SetUpTitle_WiFiSet), title());
        // The scan count is 3, one for each line written above.
        assertEquals(str(R.string.SetUpWiFi_ScanN, 3), ((TextView) view(R.id.WiFiScanText)).getText().toString());
        // In AP mode the switch opens the list on screen only.
        assertEquals(View.GONE, view(R.id.WiFiListView).getVisibility());
        click(R.id.WiFiCnfigModle);
        ListView lv = (ListView) view(R.id.WiFiListView);
        assertEquals(View.VISIBLE, lv.getVisibility());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            names.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.wifiAptSSIDText)).getText().toString());
        }
        assertEquals(List.of("Home-A", "Office-A", "Cafe-A"), names);

        // Position 0 is Home-A after ordering. A null view is enough for performItemClick.
        lv.performItemClick(null, 0, 0);
        idle();
        assertEquals("Home-A", dialogText(R.id.lgDialogTitle));
        // No password is remembered yet. After the join, the same dialog opens prefilled with
        // "homepass".
        assertEquals("", dialogText(R.id.lgDialogInput0));
        // An empty password is refused for this network, and the dialog stays for the second
        // commit.
        commit("");
        assertEquals(act.getString(R.string.ShowMsg_IptWiFiPwdEmpty), toast());
        commit("homepass");
        replied();
        assertEquals(act.getString(R.string.ShowMsg_CfgSuccessRestartIng), toast());
        // Joining a network finishes the screen, so the rest of the test reopens it.
        assertTrue(act.isFinishing());
        assertEquals("homepass", lgP2PMange.getInstance().lgCheckWiFiItem("Home-A").Pwd);

        reopen(DevSetUpActivity.SMode.Main);
        assertEquals("Home-A", rtext(R.id.SetUpItemWiFiCnfg));
        click(R.id.SetUpItemWiFiCnfg);
        replied();
        // After the join the camera is in station mode, so the switch reads On and the list is
        // already open.
        assertEquals(act.getString(R.string.SetUpItem_On), sw(R.id.WiFiCnfigModle));
        lv = (ListView) view(R.id.WiFiListView);
        lv.performItemClick(null, 0, 0);
        idle();
        assertEquals("homepass", dialogText(R.id.lgDialogInput0));
    }

    @Test
    public void openNetworkIsJoinedWithoutPassword() throws Exception {
        // Unlike Home-A, picking this network opens no password dialog, and the join is sent at
        // once.
        write("wifi", "Cafe-C\t40\t0\n");
        cam.connectLoggedIn("");
        open(DevSetUpActivity.SMode.WiFiCig);
        click(R.id.WiFiCnfigModle);
        ((ListView) view(R.id.WiFiListView)).performItemClick(null, 0, 0);
        idle();
        assertFalse(dialogShown());
        replied();
        assertTrue(act.isFinishing());

        reopen(DevSetUpActivity.SMode.Main);
        assertEquals("Cafe-C", rtext(R.id.SetUpItemWiFiCnfg));
    }

    @Test
    public void otherNetworkNeedsAName() {
        cam.connectLoggedIn("");
        open(DevSetUpActivity.SMode.WiFiCig);
        click(R.id.WiFiCnfigModle);

        click(R.id.WiFiCnfStOther);
        assertEquals(act.getString(R.string.lgDTitle_AddOtherNet), dialogText(R.id.lgDialogTitle));
        // The name is required, but an empty password is accepted for a network added by hand.
        commit("", "pw");
        assertEquals(act.getString(R.string.ShowMsg_IptWiFiNameEmpty), toast());
        commit("Hidden-B", "");
        replied();
        assertTrue(act.isFinishing());

        reopen(DevSetUpActivity.SMode.Main);
        assertEquals("Hidden-B", rtext(R.id.SetUpItemWiFiCnfg));
    }

    @Test
    public void recordingSettingsAreSentAndKept() {
        cam.connectLoggedIn("");
        open(DevSetUpActivity.SMode.SetRec);
        // The timer row is collapsed to zero height until the timed mode is chosen.
        assertEquals(0, view(R.id.SetRecTimming).getHeight());

        click(R.id.SetRecModle);
        assertEquals(List.of("*" + act.getString(R.string.SetUpList_Close), act.getString(R.string.SetUpRecMolde_Automatic),
                act.getString(R.string.SetUpRecMolde_Timming), act.getString(R.string.SetUpRecMolde_Alarm)), chooser());
        // Position 2 is the timed mode, the third entry after Close and Automatic.
        choose(2);
        replied();
        assertEquals(View.GONE, view(R.id.RecChoseModleView).getVisibility());
        assertEquals(act.getString(R.string.SetUpRecMolde_Timming), rtext(R.id.SetRecModle));
        // Heights change only on layout, so layout runs before the timer row is measured.
        layout();
        assertTrue(view(R.id.SetRecTimming).getHeight() > 0);

        assertEquals(act.getString(R.string.SetUpItem_On), sw(R.id.SetRecAudioEnable));
        click(R.id.SetRecAudioEnable);
        replied();
        assertEquals(act.getString(R.string.SetUpItem_Off), sw(R.id.SetRecAudioEnable));
        click(R.id.SetRecCover);
        replied();
        assertEquals(act.getString(R.string.SetUpItem_Off), sw(R.id.SetRecCover));

        click(R.id.SetRecSubTime);
        String min = act.getString(R.string.SetUpSubTime_Minute);
        assertEquals(List.of("*5 " + min, "10 " + min, "15 " + min), chooser());
        choose(1);
        replied();
        assertEquals("10 " + min, rtext(R.id.SetRecSubTime));

        // Reopening reads everything back from the camera, so all four changes must have been
        // sent, not only shown.
        reopen(DevSetUpActivity.SMode.SetRec);
        assertEquals(act.getString(R.string.SetUpRecMolde_Timming), rtext(R.id.SetRecModle));
        assertEquals(act.getString(R.string.SetUpItem_Off), sw(R.id.SetRecAudioEnable));
        assertEquals(act.getString(R.string.SetUpItem_Off), sw(R.id.SetRecCover));
        assertEquals("10 " + min, rtext(R.id.SetRecSubTime));
    }

    @Test
    public void formatSdCardAfterConfirm() throws Exception {
        write("sdcard/20261201/120000.rec", "x");
        cam.connectLoggedIn("");
        open(DevSetUpActivity.SMode.SetRec);

        click(R.id.SdCarFormatBtn);
        assertEquals(act.getString(R.string.lgDPrompt_MakeSureFormatSdCar), dialogText(R.id.lgDialogMsg));
        // The format prompt has no fields, so commit just confirms it. The day folder written
        // above is then gone.
        commit();
        replied();
        assertEquals(act.getString(R.string.ShowMsg_SdCarFormatSuccess), toast());
        assertFalse(new File(cam.Dir, "sdcard/20261201").exists());
    }

    @Test
    public void formatWithoutCardSaysSo() {
        cam.connectLoggedIn("");
        open(DevSetUpActivity.SMode.SetRec);
        click(R.id.SdCarFormatBtn);
        // With no card, pressing format shows a toast and no confirm dialog.
        assertFalse(dialogShown());
        assertEquals(act.getString(R.string.SetUpSdCar_OffLine), toast());
    }

    @Test
    public void timedRecordingListRules() {
        cam.connectLoggedIn("");
        open(DevSetUpActivity.SMode.SetRec);
        click(R.id.SetRecModle);
        choose(2);
        replied();

        click(R.id.SetRecTimming);
        assertEquals(act.getString(R.string.SetUpTitle_RecTimmingSet), title());
        assertEquals(List.of(), timers());
        click(R.id.SetRecTimmingAddBtn);
        // A new timer covers the whole day, 00:00-23:59, and its title is numbered from 1.
        assertEquals(List.of(str(R.string.TimmingApt_Title, 1) + " 00:00-23:59"), timers());

        clickTimer(0, R.id.timAptStartView);
        // A start of 23:59 is not before the end of 23:59, so it is refused and the picker stays
        // open for another try. 08:30 is then accepted.
        pick(23, 59);
        assertEquals(act.getString(R.string.ShowMsg_StTimeMastLtEnTime), toast());
        assertTrue(pickerShown());
        pick(8, 30);
        assertFalse(pickerShown());
        clickTimer(0, R.id.timAptEndView);
        // An end of 08:00 is before the 08:30 start and is refused. 18:00 is then accepted.
        pick(8, 0);
        assertEquals(act.getString(R.string.ShowMsg_EtTimeMastLaSnTime), toast());
        pick(18, 0);
        assertEquals(List.of(str(R.string.TimmingApt_Title, 1) + " 08:30-18:00"), timers());

        click(R.id.SetRecTimmingAddBtn);
        click(R.id.SetRecTimmingAddBtn);
        assertEquals(3, timers().size());
        // The add button hides once there are three timers. Deleting the second one (its prompt
        // names it 2) shows the button again.
        assertEquals(View.GONE, view(R.id.SetRecTimmingAddBtn).getVisibility());
        clickTimer(1, R.id.timAptDelBtn);
        assertEquals(str(R.string.lgDPrompt_MakeSureDelTimming, 2), dialogText(R.id.lgDialogMsg));
        commit();
        assertEquals(2, timers().size());
        assertEquals(View.VISIBLE, view(R.id.SetRecTimmingAddBtn).getVisibility());

        // The right-hand button saves the timers and goes back to the recording panel. The
        // remaining first and third timers are listed as start~end pairs joined by a space.
        click(R.id.DevSetUpRtexBtn);
        replied();
        assertEquals(act.getString(R.string.SetUpTitle_RecSet), title());
        assertEquals("08:30~18:00 00:00~23:59", rtext(R.id.SetRecTimming));

        reopen(DevSetUpActivity.SMode.SetRec);
        assertEquals("08:30~18:00 00:00~23:59", rtext(R.id.SetRecTimming));
    }

    @Test
    public void alarmSettingsAreSentAndKept() {
        cam.connectLoggedIn("");
        open(DevSetUpActivity.SMode.SetAler);
        assertEquals(act.getString(R.string.SetUpTitle_AlarmSet), title());

        // Motion detection starts off, so one click turns it on.
        click(R.id.SetAlertMdtOnOff);
        replied();
        assertEquals(act.getString(R.string.SetUpItem_On), sw(R.id.SetAlertMdtOnOff));

        click(R.id.SetAlertMdtLevel);
        // Medium is the current level. Position 2 picks High.
        assertEquals(List.of(act.getString(R.string.SetUpMdtLevel_Low), "*" + act.getString(R.string.SetUpMdtLevel_Medium),
                act.getString(R.string.SetUpMdtLevel_High)), chooser());
        choose(2);
        replied();
        assertEquals(act.getString(R.string.SetUpMdtLevel_High), rtext(R.id.SetAlertMdtLevel));

        click(R.id.SetAlertMdtBubTime);
        // The third entry of the interval chooser reads as 5 followed by the minute word.
        choose(2);
        replied();
        String min = act.getString(R.string.SetUpSubTime_Minute);
        assertEquals("5 " + min, rtext(R.id.SetAlertMdtBubTime));

        click(R.id.SetAlertPirOnOff);
        replied();
        assertEquals(act.getString(R.string.SetUpItem_On), sw(R.id.SetAlertPirOnOff));
        click(R.id.SetAlertMsgPushOnOff);
        replied();
        assertEquals(act.getString(R.string.SetUpItem_On), sw(R.id.SetAlertMsgPushOnOff));

        reopen(DevSetUpActivity.SMode.Main);
        // With the alarm switches now on, the main row's alarm summary reads on.
        assertEquals(act.getString(R.string.SetUpAlarm_ON), rtext(R.id.SetUpItemAlertSet));
        click(R.id.SetUpItemAlertSet);
        assertEquals(act.getString(R.string.SetUpItem_On), sw(R.id.SetAlertMdtOnOff));
        assertEquals(act.getString(R.string.SetUpMdtLevel_High), rtext(R.id.SetAlertMdtLevel));
        assertEquals("5 " + min, rtext(R.id.SetAlertMdtBubTime));
        assertEquals(act.getString(R.string.SetUpItem_On), sw(R.id.SetAlertPirOnOff));
        assertEquals(act.getString(R.string.SetUpItem_On), sw(R.id.SetAlertMsgPushOnOff));
    }

    @Test
    public void emailFieldsAreCheckedTestMailedAndSaved() {
        cam.connectLoggedIn("");
        open(DevSetUpActivity.SMode.EmailSet);
        // The sender row stays hidden until email is enabled.
        assertEquals(View.GONE, view(R.id.SetSendEmail).getVisibility());
        click(R.id.SetEmailEnable);
        replied();
        assertEquals(act.getString(R.string.SetUpItem_On), sw(R.id.SetEmailEnable));
        assertEquals(View.VISIBLE, view(R.id.SetEmailOkBtn).getVisibility());

        // The test button checks fields in this order: sender address, SMTP server, port, receiver
        // address, then the network.
        click(R.id.SetEmailTestBtn);
        assertEquals(act.getString(R.string.ShowMsg_IptSendEmailAdrErr), toast());

        click(R.id.SetSendEmail);
        commit("not-an-address");
        assertEquals(act.getString(R.string.ShowMsg_IptEmailAdrErr), toast());
        commit("cam@example.com");
        assertFalse(dialogShown());
        click(R.id.SetSendEmailPwd);
        commit("s3cret");
        // The password row shows a mask, never the typed text.
        assertEquals("******", rtext(R.id.SetSendEmailPwd));

        click(R.id.SetEmailTestBtn);
        assertEquals(act.getString(R.string.ShowMsg_IptSmtpServerAdrEmpty), toast());
        click(R.id.SetEmailServer);
        // Position 1 of the server chooser is smtp.gmail.com, and choosing it needs no reply.
        assertEquals("smtp.gmail.com", chooser().get(1));
        choose(1);
        assertEquals("smtp.gmail.com", rtext(R.id.SetEmailServer));

        click(R.id.SetEmailServerPort);
        // The port starts at 25. 70000 is refused by the dialog, while 0 passes the dialog but is
        // refused by the test button.
        assertEquals("25", dialogText(R.id.lgDialogInput0));
        commit("70000");
        assertEquals(act.getString(R.string.ShowMsg_IptSmtpProErr), toast());
        commit("0");
        click(R.id.SetEmailTestBtn);
        assertEquals(act.getString(R.string.ShowMsg_IptSmtpProErr), toast());
        click(R.id.SetEmailServerPort);
        commit("587");

        click(R.id.SetEmailPhotoCount);
        assertEquals(List.of("0", "*1", "2", "3", "4", "5"), chooser());
        choose(3);
        click(R.id.SetEmailTestBtn);
        assertEquals(act.getString(R.string.ShowMsg_IptReceiveEmailAdrErr), toast());
        click(R.id.SetReceiveEmail);
        commit("me@example.org");

        click(R.id.SetEmailTestBtn);
        // The camera is still in AP mode, so no test mail can be sent yet.
        assertEquals(act.getString(R.string.ShowMsg_NetWorkErrUnTestEmail), toast());
        // The camera joins a network (as the Wi-Fi panel would have it do), then can mail.
        cam.Dev.WiFiInFo.Mode = 1;
        cam.Dev.WiFiInFo.StName = "Net-E";
        cam.Dev.SetWiFiInFo(cam.Dev.P2PCntx, cam.Dev.WiFiInFo);
        waitFor("station mode", () -> rtext(R.id.SetUpItemWiFiCnfg).equals("Net-E"), 5000);

        click(R.id.SetEmailTestBtn);
        // A successful test mail saves the settings, shows the save toast and returns to the main
        // panel.
        waitFor("mail sent", () -> act.getString(R.string.ShowMsg_SaveSuccess).equals(toast()), 5000);
        assertEquals(act.getString(R.string.SetUpTitle_Set), title());

        reopen(DevSetUpActivity.SMode.EmailSet);
        assertEquals("cam@example.com", rtext(R.id.SetSendEmail));
        assertEquals("smtp.gmail.com", rtext(R.id.SetEmailServer));
        assertEquals("587", rtext(R.id.SetEmailServerPort));
        assertEquals("3", rtext(R.id.SetEmailPhotoCount));
        assertEquals("me@example.org", rtext(R.id.SetReceiveEmail));

        // OK saves a change without a test mail.
        click(R.id.SetReceiveEmail);
        commit("you@example.org");
        // OK saves the changed receiver without a mail and returns to the main panel. The reopen
        // shows the camera kept it.
        click(R.id.SetEmailOkBtn);
        waitFor("saved", () -> act.getString(R.string.SetUpTitle_Set).equals(title()), 5000);
        reopen(DevSetUpActivity.SMode.EmailSet);
        assertEquals("you@example.org", rtext(R.id.SetReceiveEmail));
    }

    @Test
    public void mirrorTimeStampAndLights() {
        cam.connectLoggedIn("");
        open(DevSetUpActivity.SMode.Main);

        click(R.id.SetUpItemMirror);
        replied();
        // One click moves the mirror setting from normal to left-right.
        assertEquals(act.getString(R.string.SetUpMirror_LR), rtext(R.id.SetUpItemMirror));

        click(R.id.SetUpItemTimeOsd);
        // Position 1 is the current year-month-day style. Position 3 picks day-month-year.
        assertEquals("*" + act.getString(R.string.SetUpOsdStyle_1YMD), chooser().get(1));
        choose(3);
        replied();
        assertEquals(act.getString(R.string.SetUpOsdStyle_3DMY), rtext(R.id.SetUpItemTimeOsd));

        click(R.id.SetUpItemPowLight);
        replied();
        assertEquals(act.getString(R.string.SetUpItem_Off), sw(R.id.SetUpItemPowLight));
        click(R.id.SetUpItemInfrared);
        replied();
        assertEquals(act.getString(R.string.SetUpItem_On), sw(R.id.SetUpItemInfrared));

        reopen(DevSetUpActivity.SMode.Main);
        assertEquals(act.getString(R.string.SetUpMirror_LR), rtext(R.id.SetUpItemMirror));
        assertEquals(act.getString(R.string.SetUpOsdStyle_3DMY), rtext(R.id.SetUpItemTimeOsd));
        assertEquals(act.getString(R.string.SetUpItem_Off), sw(R.id.SetUpItemPowLight));
        assertEquals(act.getString(R.string.SetUpItem_On), sw(R.id.SetUpItemInfrared));
    }

    @Test
    public void timeStampChooserClosedByBackLetsDialogsOpen() {
        cam.connectLoggedIn("");
        open(DevSetUpActivity.SMode.Main);
        click(R.id.SetUpItemTimeOsd);
        // Back closes the chooser. The name dialog opening afterwards shows the chooser leaves
        // nothing blocking dialogs.
        act.onBackPressed();
        idle();
        assertEquals(View.GONE, view(R.id.RecChoseModleView).getVisibility());
        click(R.id.SetUpItemDevName);
        assertTrue(dialogShown());
    }

    @Test
    public void syncClockFromPicker() {
        cam.connectLoggedIn("");
        open(DevSetUpActivity.SMode.Main);
        click(R.id.SetUpItemSyncTime);
        assertEquals(act.getString(R.string.lgNPTTitle_SyncTime), dialogText(R.id.lgNPTitle));
        // All five wheels show for the clock sync: year 2030, month 2, day 28, 09:15.
        pick(2030, 2, 28, 9, 15);
        assertFalse(pickerShown());
        replied();
        assertEquals(act.getString(R.string.ShowMsg_SyncTimeSuccess), toast());
    }

    @Test
    public void restartLeavesTheScreen() {
        cam.connectLoggedIn("");
        open(DevSetUpActivity.SMode.DevInFo);
        click(R.id.DevRestartBtn);
        assertEquals(act.getString(R.string.lgDPrompt_MakeSureRestartDev), dialogText(R.id.lgDialogMsg));
        commit();
        // The screen finishes only after the camera accepts the restart, so this waits instead of
        // checking at once.
        waitFor("restart", () -> act.isFinishing(), 5000);
        assertEquals(act.getString(R.string.ShowMsg_DevRestartIng), toast());
    }

    @Test
    public void factoryResetRestoresDefaults() {
        cam.connectLoggedIn("");
        open(DevSetUpActivity.SMode.Main);
        // The mirror is changed first so the reset has something to undo. The reopen shows it back
        // at normal.
        click(R.id.SetUpItemMirror);
        replied();
        click(R.id.SetUpItemDevInFo);
        click(R.id.DevRestoreSettingBtn);
        commit();
        replied();
        assertEquals(act.getString(R.string.ShowMsg_RestoreSetSuccess), toast());
        assertTrue(act.isFinishing());

        reopen(DevSetUpActivity.SMode.Main);
        assertEquals(act.getString(R.string.SetUpMirror_Normal), rtext(R.id.SetUpItemMirror));
    }

    @Test
    public void firmwareUpgradeShowsProgress() throws Exception {
        // A firmware file makes the camera offer version 1.2.3. The screen notices it once
        // NewUpgradeVs is set.
        write("firmware", "1.2.3");
        cam.connectLoggedIn("");
        open(DevSetUpActivity.SMode.Main);
        waitFor("new version", () -> cam.Dev.NewUpgradeVs != 0, 5000);

        click(R.id.SetUpItemUpgrade);
        assertEquals(act.getString(R.string.lgDPrompt_HasUpgrade) + " V1.2.3", dialogText(R.id.lgDialogMsg));
        commit();
        assertEquals(View.VISIBLE, view(R.id.DevUpgradeMainView).getVisibility());
        android.widget.ProgressBar bar = (android.widget.ProgressBar) view(R.id.DevUpgradeProBar);
        waitFor("progress", () -> bar.getProgress() == 100, 5000);
        // After progress reaches 100, further main-looper time runs the delayed hide of the
        // progress view and the restart toast. After that, HomeActivity is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(View.GONE, view(R.id.DevUpgradeMainView).getVisibility());
        assertEquals(act.getString(R.string.SetUpBtn_UpgradedRestart), toast());
        Intent home = shadowOf(act).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void upgradeWithoutNewFirmware() {
        cam.connectLoggedIn("");
        open(DevSetUpActivity.SMode.Main);
        click(R.id.SetUpItemUpgrade);
        // Without a firmware file, no dialog opens and only the no-update toast appears.
        assertFalse(dialogShown());
        assertEquals(act.getString(R.string.ShowMsg_NoUpdate), toast());
    }

    @Test
    public void deviceInfoShowsTheCamera() {
        cam.connectLoggedIn("");
        open(DevSetUpActivity.SMode.Main);
        click(R.id.SetUpItemDevInFo);
        assertEquals(act.getString(R.string.SetUpTitle_DevInFoSet), title());
        assertEquals(cam.Did, rtext(R.id.DevIDInFo));
        // The camera is in AP mode. The MAC is checked only by shape: 02 followed by five hex
        // pairs.
        assertEquals(act.getString(R.string.SetUpCntMoel_AP), rtext(R.id.DevConnectInFo));
        assertEquals("127.0.0.1", rtext(R.id.DevIPAddrInFo));
        assertTrue(rtext(R.id.DevMACAddrInFo), rtext(R.id.DevMACAddrInFo).matches("02(:[0-9a-f]{2}){5}"));
        assertEquals("rtsp://127.0.0.1/stream0", rtext(R.id.DevRtspUrl1InFo));
    }

    @Test
    public void qrCodeIsSharedAsImage() {
        cam.connectLoggedIn("");
        open(DevSetUpActivity.SMode.Main);
        click(R.id.SetUpItemDevZxing);
        assertEquals(act.getString(R.string.SetUpTitle_ShareDevQRCode), title());
        assertEquals(cam.Did, dialogText(R.id.Show2DBarDevDid));
        assertNotNull(((BitmapDrawable) ((ImageView) view(R.id.Show2DBarImg)).getDrawable()).getBitmap());
        // The QR image is both shown and written to the camera's QR file, which the share intent
        // sends.
        assertTrue(new File(cam.Dev.getQRCodePath()).isFile());

        click(R.id.DevSetUpRImgBtn);
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share goes through a chooser that wraps a JPEG send intent carrying a stream Uri.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertNotNull((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteCameraAfterConfirm() {
        cam.connectLoggedIn("");
        // Saving first puts the camera in the saved list, so checking that the list no longer
        // holds the DID shows the delete reached it.
        lgP2PMange.getInstance().lgSaveDevList(RuntimeEnvironment.getApplication());
        open(DevSetUpActivity.SMode.Main);

        click(R.id.SetUpItemDelete);
        assertEquals(str(R.string.lgDPrompt_MakeSureDelDev, cam.Dev.Name, cam.Did), dialogText(R.id.lgDialogMsg));
        commit();
        assertTrue(act.isFinishing());
        assertEquals(null, lgP2PMange.getInstance().lgCheckP2PDevExsit(cam.Did));
        assertFalse(savedDevList().contains(cam.Did));
        // The camera object is cleared once the manager no longer holds the device.
        cam.Dev = null;
    }

    @Test
    public void offlineCameraOffersOnlyNameQrAndDelete() {
        // No camera folder: the connection stays at "connecting".
        assertTrue(cam.Dir.delete());
        cam.connect("");
        lgP2PMange m = lgP2PMange.getInstance();
        // open cannot be used here because it waits for settings that never arrive. The mode is
        // set and the screen built directly.
        m.mSMode = DevSetUpActivity.SMode.Main;
        m.IsHomeToSetView = 1;
        ctl = Robolectric.buildActivity(DevSetUpActivity.class).setup();
        act = ctl.get();
        idle();

        // Only rows that need a live camera are hidden. Renaming still works offline, as the Porch
        // commit shows.
        assertEquals(View.GONE, view(R.id.SetUpItemWiFiCnfg).getVisibility());
        assertEquals(View.GONE, view(R.id.SetUpItemDevPwd).getVisibility());
        assertEquals(View.GONE, view(R.id.SetUpItemUpgrade).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.SetUpItemDevZxing).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.SetUpItemDelete).getVisibility());
        click(R.id.SetUpItemDevName);
        commit("Porch");
        assertEquals("Porch", rtext(R.id.SetUpItemDevName));
    }
}
