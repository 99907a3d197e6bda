/*
 * Drives StartActivity, HomeActivity and the scanner activity under Robolectric with LiveCamera
 * objects made per test. It checks saved cameras, pull to refresh, the add-camera wizard,
 * deletion, logging in before live view, the SD card and settings, the tabs and the double-Back
 * exit. setUp resets statics that HomeActivity keeps between instances, using reflection for the
 * private ones. tearDown removes every device from the shared manager, closes each camera and
 * clears the scanner's image property. saved() puts devices through the manager's add path and
 * then empties its in-memory list, so the screen starts from what was stored. The scanner is built
 * from the intent the home screen started, and its result is fed back by hand.
 */
package com.drarivan.application;

import static com.drarivan.application.LiveCamera.idle;
import static com.drarivan.application.LiveCamera.run;
import static com.drarivan.application.LiveCamera.touch;
import static com.drarivan.application.LiveCamera.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivan.iovedoez.R;
import com.drarivan.lgp2plib.LgP2P;
import com.drarivan.lgp2plib.lgP2PMange;
import com.drarivan.myView.lgDialog;
import com.drarivan.myView.lgRefreshListView;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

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
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

/** The start and home screens with cameras of the native stand-in, driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Singleton shared with the screens. tearDown empties its list and current device so the next
     * test starts clean.
     */
    private final lgP2PMange mange = lgP2PMange.getInstance();
    /**
     * Every camera made through camera(), so tearDown can close each one.
     */
    private final ArrayList<LiveCamera> cams = new ArrayList<>();
    private ActivityController<HomeActivity> ctl;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Only write access is granted, which is enough for what these screens store.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The home screen keeps its tab and wizard step in statics, as a process would.
        HomeActivity.mHModel = HomeActivity.HModel.Dev;
        // The field is set by name through reflection. A String is turned into the constant of the
        // field's own enum type.
        setStatic("mVModel", "List");
        setStatic("GotoCaptureActivity", false);
    }

    @After
    public void tearDown() {
        if (ctl != null) {
            if (!home.isFinishing()) home.finish();
            ctl.pause().stop().destroy();
        }
        // The loop runs over a copy, so it is unaffected if removal changes P2PDevList.
        for (LgP2P dev : new ArrayList<>(mange.P2PDevList)) mange.lgRemoveDevList(home, dev);
        mange.P2PDevList.clear();
        mange.P2PDev = null;
        for (LiveCamera cam : cams) cam.close();
        // Without this, a later scanner run could read a QR image left by an earlier test.
        System.clearProperty(CaptureActivity.IMAGE_PROPERTY);
        idle();
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field f = HomeActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        // Enum.valueOf throws if the name is not a constant of the field's type. For example,
        // "List" on mVModel gives that enum's List constant.
        if (value instanceof String) value = Enum.valueOf((Class<Enum>) f.getType(), (String) value);
        f.set(null, value);
    }

    private LiveCamera camera(String pwd) throws Exception {
        LiveCamera cam = new LiveCamera(pwd);
        cams.add(cam);
        return cam;
    }

    /** Cameras saved in an earlier run of the app (name, DID, password each): added, then the process "restarts". */
    private void saved(String... cams) {
        ArrayList<LgP2P> devs = new ArrayList<>();
        // Values are read in threes. With six values, i takes 0 and 3, and one or two values left
        // over at the end are ignored.
        for (int i = 0; i + 2 < cams.length; i += 3) {
            LgP2P dev = new LgP2P(RuntimeEnvironment.getApplication(), cams[i], cams[i + 1], cams[i + 2], "1");
            // AddP2PDev must return 0 for each device, which these tests take as a successful add.
            assertEquals(0, mange.AddP2PDev(RuntimeEnvironment.getApplication(), dev));
            devs.add(dev);
        }
        for (LgP2P dev : devs) {
            // Each device is disconnected and its library context released. The list is then
            // emptied, so only what AddP2PDev saved is left for openHome to load.
            dev.DisConnectP2P(dev.P2PCntx);
            dev.ReleaselgP2PLib(dev.P2PCntx);
        }
        mange.P2PDevList.clear();
    }

    private void openHome() {
        ctl = Robolectric.buildActivity(HomeActivity.class).setup();
        home = ctl.get();
        idle();
    }

    private <T extends View> T view(int id) {
        return home.findViewById(id);
    }

    private void click(int id) {
        // Asserts that the view is shown and that performClick reported a handled click, so a
        // hidden or listenerless button fails here rather than later.
        assertTrue(view(id).isShown());
        assertTrue(view(id).performClick());
        idle();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String str(int id) {
        return home.getString(id);
    }

    private lgRefreshListView list() {
        return view(R.id.HoemRefreshableView);
    }

    /** The row of the list that shows this camera (the list lays out its rows first). */
    private View row(String name) {
        ListView lv = list();
        // The list is measured and laid out with at least 2000 px of height, so its rows exist as
        // children. The row is then found by its name text, and the result is null when no row
        // matches.
        lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(lv.getHeight(), 2000), View.MeasureSpec.EXACTLY));
        lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getTop() + Math.max(lv.getHeight(), 2000));
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView t = lv.getChildAt(i).findViewById(R.id.devAptNameText);
            if (t != null && name.equals(t.getText().toString())) return lv.getChildAt(i);
        }
        return null;
    }

    /** Scans the QR code of this text with the scanner and comes back to the DID step. */
    private void scan(String text) throws Exception {
        // The text is drawn as a 300 by 300 QR image and saved to a temporary PNG. Its path goes
        // into the property the scanner reads, and the scanner is then left to act on it with
        // nothing more done.
        Bitmap qr = CodeUtils.createImage(text, 300, 300, null);
        File png = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty(CaptureActivity.IMAGE_PROPERTY, png.getPath());
        useScanner(scanner -> { });
    }

    /** '+' opens the scanner; after what the user does there, its result comes back to the home screen. */
    private void useScanner(java.util.function.Consumer<CaptureActivity> use) {
        // '+' must start CaptureActivity. The scanner is built from that same intent, must have
        // finished after use, and its result code and intent are handed back to the home screen.
        click(R.id.HomeAddDevBtn);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        use.accept(scanner);
        assertTrue(scanner.isFinishing());
        shadowOf(home).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
    }

    private void typeDid(String did) {
        EditText field = view(R.id.HomeInputDid);
        field.setText(did);
        click(R.id.HomeStartAddBtn);
    }

    private lgDialog dialog() {
        return view(R.id.lgDialogXxh);
    }

    private void dialogType(int index, String text) {
        // Index 0 to 2 chooses one of the dialog's three input fields.
        int[] ids = { R.id.lgDialogInput0, R.id.lgDialogInput1, R.id.lgDialogInput2 };
        ((EditText) dialog().findViewById(ids[index])).setText(text);
    }

    private void dialogClick(int id) {
        assertTrue(dialog().findViewById(id).performClick());
        idle();
    }

    @Test
    public void splashOpensHomeWithSavedCamerasAndTheirState() throws Exception {
        LiveCamera online = camera("1234");
        // Six values make two cameras. The second DID has no camera behind it, so it stays
        // offline.
        saved("Garden", online.Did, "1234", "Garage", "GONE-000001-ABCDE", "");   // no such camera: it stays offline

        long t0 = System.currentTimeMillis();
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        Intent[] next = new Intent[1];
        // The started intent is kept in an array because the lambda cannot assign a local
        // variable.
        waitFor("home screen", () -> (next[0] = shadowOf(start.get()).getNextStartedActivity()) != null, 5000);
        // At least 1300 ms must pass, which allows some slack below the splash's 1.5 s.
        assertTrue("splash for about 1.5 s", System.currentTimeMillis() - t0 >= 1300);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(start.get().isFinishing());
        start.pause().stop().destroy();

        // Home is built from the intent the splash started, the same way the app would open it.
        ctl = Robolectric.buildActivity(HomeActivity.class, next[0]).setup();
        home = ctl.get();
        waitFor("camera online", () -> mange.lgGetDev(online.Did) != null
                && mange.lgGetDev(online.Did).loginSt == LgP2P.LoginSt.Ok, 5000);
        // A short run after login gives the list time to show the online state before rows are
        // read.
        run(300);

        assertEquals(str(R.string.HTitle_MyDev), ((TextView) view(R.id.HoemDevText)).getText().toString());
        assertEquals(View.VISIBLE, list().getVisibility());
        View garden = row("Garden"), garage = row("Garage");
        assertNotNull(garden);
        assertNotNull(garage);
        assertEquals(View.GONE, garden.findViewById(R.id.devAptNotOnlineText).getVisibility());
        assertEquals(View.VISIBLE, garden.findViewById(R.id.devAptPlayBtn).getVisibility());
        assertEquals(View.VISIBLE, garden.findViewById(R.id.devAptWiFiSignalImg).getVisibility());
        assertNotNull(((android.widget.ImageView) garden.findViewById(R.id.devAptBgImg)).getDrawable());
        assertEquals(View.VISIBLE, garage.findViewById(R.id.devAptNotOnlineText).getVisibility());
        assertEquals(View.GONE, garage.findViewById(R.id.devAptPlayBtn).getVisibility());
    }

    @Test
    public void pullToRefreshShowsHeaderUntilDone() throws Exception {
        saved("Porch", camera("1234").Did, "1234");
        openHome();
        waitFor("list", () -> mange.P2PDevList.size() == 1 && row("Porch") != null, 5000);
        lgRefreshListView lv = list();
        TextView header = (TextView) lv.getChildAt(0);

        // Down near the top, then a drag to the middle and release lower down, pulls the header
        // into its refreshing state. It returns to the pull text after 1.1 s of looper time.
        touch(lv, MotionEvent.ACTION_DOWN, 0.5f, 0.05f);
        touch(lv, MotionEvent.ACTION_MOVE, 0.5f, 0.5f);
        touch(lv, MotionEvent.ACTION_UP, 0.5f, 0.9f);
        idle();
        assertEquals(str(R.string.lgRefresh_Ing), header.getText().toString());
        shadowOf(home.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        assertEquals(str(R.string.lgRefresh_Pull), header.getText().toString());
        assertEquals(View.VISIBLE, lv.getVisibility());
    }

    @Test
    public void addCameraByTypedIdWithItsMessagesAndNewPassword() throws Exception {
        // The camera is made without a password, so the wizard asks for a new one with a
        // confirmation field.
        LiveCamera cam = camera(null);
        openHome();
        assertEquals(View.VISIBLE, view(R.id.HoemEmptyView).getVisibility());

        // No QR code: the scanner's button leads to the ID step, where the ID is typed.
        useScanner(scanner -> {
            // Every Button in the scanner's root content view is clicked, which takes the user to
            // the typed-ID step instead of scanning.
            ViewGroup screen = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
            for (int i = 0; i < screen.getChildCount(); i++)
                if (screen.getChildAt(i) instanceof Button) screen.getChildAt(i).performClick();
        });
        assertEquals(View.VISIBLE, view(R.id.HoemInputView).getVisibility());
        typeDid("");
        assertEquals(str(R.string.ShowMsg_IptDevDid), toast());

        typeDid("not-a-did");
        waitFor("invalid ID", () -> str(R.string.ShowMsg_InvalDevDid).equals(toast()), 5000);
        assertNull(mange.P2PDev);

        // A camera that does not answer: after 15 s the reset guide, and Back returns to the ID.
        typeDid("NONE-999999-ZZZZZ");
        // A DID that does not answer shows the reset guide after 15 s of looper time, and no
        // current device is kept.
        shadowOf(home.getMainLooper()).idleFor(java.time.Duration.ofSeconds(15));
        assertTrue(view(R.id.HoemResetDevView).isShown());
        assertEquals(str(R.string.ADTiele_ReadyCnt), ((TextView) view(R.id.HoemDevText)).getText().toString());
        assertNull(mange.P2PDev);
        home.onBackPressed();
        assertTrue(view(R.id.HoemInputView).isShown());

        // A lower-case DID is shown in upper case in the field.
        typeDid(cam.Did.toLowerCase());
        assertEquals(cam.Did, ((EditText) view(R.id.HomeInputDid)).getText().toString());
        waitFor("set password step", () -> view(R.id.HomeSetPwdView).isShown(), 5000);
        assertEquals(str(R.string.ADTiele_SetDevPwd), ((TextView) view(R.id.HoemDevText)).getText().toString());

        EditText pwd = view(R.id.HomeSetPwdInputEdit), again = view(R.id.HomeSetPwdConfirmEdit);
        // Three tries in order: a mismatched confirmation, a password shorter than four
        // characters, then a valid one. Each of the first two only shows its toast.
        pwd.setText("4321");
        again.setText("4322");
        click(R.id.HomeSetPwdBtn);
        assertEquals(str(R.string.ShowMsg_IptMismatch), toast());
        pwd.setText("432");
        again.setText("432");
        click(R.id.HomeSetPwdBtn);
        assertEquals(str(R.string.ShowMsg_Iptlt4Word), toast());
        pwd.setText("4321");
        again.setText("4321");
        click(R.id.HomeSetPwdBtn);
        waitFor("added", () -> str(R.string.ShowMsg_AddDevSuccess).equals(toast()), 5000);

        assertEquals(View.VISIBLE, list().getVisibility());
        assertNotNull(row(cam.Did));
        // The new password reaches the camera's own password file.
        assertEquals("4321", new String(java.nio.file.Files.readAllBytes(new File(cam.Dir, "password").toPath())));

        // After a restart the saved list brings it back.
        ctl.pause().stop().destroy();
        // Nulled so tearDown does not destroy the same activity a second time. The manager's list
        // is empty after destroy, and reopening reloads the camera with its new password.
        ctl = null;
        assertTrue(mange.P2PDevList.isEmpty());
        openHome();
        waitFor("reloaded", () -> row(cam.Did) != null, 5000);
        assertEquals("4321", mange.lgGetDev(cam.Did).Pwd);
    }

    @Test
    public void addCameraWithPasswordRejectsWrongOne() throws Exception {
        LiveCamera cam = camera("abcd");
        openHome();
        // The scanned DID fills the ID field, and the start-add button leads to the password step.
        scan(cam.Did);
        assertEquals(cam.Did, ((EditText) view(R.id.HomeInputDid)).getText().toString());
        click(R.id.HomeStartAddBtn);
        waitFor("password step", () -> view(R.id.HomeSetPwdView).isShown(), 5000);
        assertEquals(str(R.string.ADTiele_DevPwd), ((TextView) view(R.id.HoemDevText)).getText().toString());
        // A camera that already has a password asks for it once, with no confirmation field.
        assertFalse(view(R.id.HomeSetPwdConfirmEdit).isShown());

        EditText pwd = view(R.id.HomeSetPwdInputEdit);
        pwd.setText("wrong");
        click(R.id.HomeSetPwdBtn);
        waitFor("wrong password", () -> str(R.string.ShowMsg_IptPwdErr).equals(toast()), 5000);
        // A wrong password adds nothing to the manager's list.
        assertTrue(mange.P2PDevList.isEmpty());

        pwd.setText("abcd");
        click(R.id.HomeSetPwdBtn);
        waitFor("added", () -> str(R.string.ShowMsg_AddDevSuccess).equals(toast()), 5000);
        assertEquals(1, mange.P2PDevList.size());
        assertEquals(View.VISIBLE, list().getVisibility());

        // The new camera still uses its own Wi-Fi: the app offers to set up the router's.
        waitFor("Wi-Fi prompt", () -> dialog().isShown(), 5000);
        assertEquals(String.format(str(R.string.lgDPrompt_IsGotoCnfigWiFi), cam.Did),
                ((TextView) dialog().findViewById(R.id.lgDialogMsg)).getText().toString());
        dialogClick(R.id.lgDialogCancelBtn);
        assertFalse(dialog().isShown());

        // Back steps out of the wizard: DID step, then the scanner it came from.
        scan(cam.Did);
        // Back from the DID step starts the scanner again.
        home.onBackPressed();
        idle();
        Intent again = shadowOf(home).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), again.getComponent().getClassName());
    }

    @Test
    public void waitingForTheCameraCountsDown() throws Exception {
        // The app comes back on the step where the router's Wi-Fi is typed in.
        openHome();
        // The static step is changed, and pause and resume make the screen show the Wi-Fi step
        // from it.
        setStatic("mVModel", "CfgWiFi");
        ctl.pause().resume();
        idle();
        click(R.id.HomeCfgWiFiNextBtn);
        TextView left = view(R.id.HomeWaitCntTimeText);
        // The wait starts at 120 seconds and must drop by one within 3 s.
        assertEquals("120S", left.getText().toString());
        waitFor("a second less", () -> "119S".equals(left.getText().toString()), 3000);
    }

    @Test
    public void deleteAfterConfirm() throws Exception {
        LiveCamera cam = camera("1234");
        saved("Hall", cam.Did, "1234");
        openHome();
        waitFor("row", () -> row("Hall") != null, 5000);

        assertTrue(row("Hall").findViewById(R.id.devAptDelBtn).performClick());
        idle();
        assertTrue(dialog().isShown());
        // The prompt names both the saved name and the DID. Cancel keeps the camera.
        assertEquals(String.format(str(R.string.lgDPrompt_MakeSureDelDev), "Hall", cam.Did),
                ((TextView) dialog().findViewById(R.id.lgDialogMsg)).getText().toString());
        dialogClick(R.id.lgDialogCancelBtn);
        assertFalse(dialog().isShown());
        assertEquals(1, mange.P2PDevList.size());

        assertTrue(row("Hall").findViewById(R.id.devAptDelBtn).performClick());
        idle();
        dialogClick(R.id.lgDialogCommitBtn);
        assertFalse(dialog().isShown());
        assertTrue(mange.P2PDevList.isEmpty());
        assertEquals(View.VISIBLE, view(R.id.HoemEmptyView).getVisibility());
        // The commit removes the camera from the manager's list and from the stored DID list as
        // well.
        assertTrue(mange.lgReadDevDidList(home).isEmpty());
    }

    @Test
    public void tappingPictureLogsInWithPasswordDialogThenOpensLiveView() throws Exception {
        LiveCamera cam = camera("right");
        // An empty card folder is created so the SD card screen has a folder to open.
        assertTrue(new File(cam.Dir, "sdcard").mkdirs());
        // The saved password differs from the camera's, so the first login fails and the password
        // dialog opens.
        saved("Door", cam.Did, "old");
        openHome();
        waitFor("online", () -> row("Door") != null
                && row("Door").findViewById(R.id.devAptPlayBtn).getVisibility() == View.VISIBLE, 5000);

        assertTrue(row("Door").findViewById(R.id.devAptBgImg).performClick());
        waitFor("password dialog", () -> dialog().isShown(), 5000);
        assertEquals(str(R.string.lgDTitle_LoginPwdError),
                ((TextView) dialog().findViewById(R.id.lgDialogTitle)).getText().toString());
        dialogType(0, "still wrong");
        dialogClick(R.id.lgDialogCommitBtn);
        waitFor("error", () -> str(R.string.ShowMsg_IptPwdErr).equals(toast()), 5000);
        // A second wrong entry keeps the dialog open and shows the error toast.
        assertTrue(dialog().isShown());

        dialogType(0, "right");
        dialogClick(R.id.lgDialogCommitBtn);
        Intent[] next = new Intent[1];
        waitFor("live view", () -> (next[0] = shadowOf(home).getNextStartedActivity()) != null, 5000);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertFalse(dialog().isShown());
        // The right password replaces the stored one on the current device.
        assertEquals("right", mange.P2PDev.Pwd);

        // The Vod and Set buttons log in the same way and open the SD card and the settings.
        assertTrue(row("Door").findViewById(R.id.devAptVodBtn).performClick());
        waitFor("sd card", () -> (next[0] = shadowOf(home).getNextStartedActivity()) != null, 5000);
        assertEquals(DownloadActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(row("Door").findViewById(R.id.devAptSetBtn).performClick());
        waitFor("settings", () -> (next[0] = shadowOf(home).getNextStartedActivity()) != null, 5000);
        assertEquals(DevSetUpActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(1, mange.IsHomeToSetView);
    }

    @Test
    public void tabsShowMessagesAlbumAndMore() throws Exception {
        // An offline camera whose messages were kept when they came in.
        saved("Yard", "GONE-000002-ABCDE", "");
        openHome();
        waitFor("loaded", () -> mange.lgGetDev("GONE-000002-ABCDE") != null, 5000);
        LgP2P dev = mange.lgGetDev("GONE-000002-ABCDE");
        dev.mlgDb.AddMsgInFo(new LgP2P.lgMsgInFo[] {
                new LgP2P.lgMsgInFo(20240102030405L, 0, 0, true, false),
                new LgP2P.lgMsgInFo(20240105060708L, 0, 0, true, false) });
        // A photo in a day folder under the local photo path.
        File photo = new File(lgP2PMange.LocalPhotoPath + "20240105/120000000.jpg");
        assertTrue(photo.getParentFile().mkdirs() || photo.getParentFile().isDirectory());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // An own recording with the thumbnail beside it, and one downloaded from the SD card.
        File own = new File(lgP2PMange.LocalRecordPath + "20240104/130000000.mov");
        File dl = new File(lgP2PMange.SdRecordDlPath + "GONE-000002-ABCDE/20240103/140000.mov");
        for (File f : new File[] { own, dl }) {
            assertTrue(f.getParentFile().mkdirs() || f.getParentFile().isDirectory());
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[16]);
            }
            // Both are set a minute older than the photo, which the album lists first.
            assertTrue(f.setLastModified(photo.lastModified() - 60000));
        }
        try (FileOutputStream out = new FileOutputStream(new File(own.getParent(), "130000000.jpg"))) {
            Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        click(R.id.HomeMsgBtn);
        assertEquals(str(R.string.HTitle_Msg), ((TextView) view(R.id.HoemDevText)).getText().toString());
        ListView msgs = view(R.id.HomeMsgListView);
        assertEquals(2, msgs.getAdapter().getCount());
        View first = msgs.getAdapter().getView(0, null, msgs);
        // The first message row shows the camera name and the newer message's time.
        assertEquals("Yard\n2024-01-05 06:07:08", ((TextView) first.findViewById(R.id.HomeItemText)).getText().toString());

        click(R.id.HomeAlbumBtn);
        assertEquals(str(R.string.HTitle_Album), ((TextView) view(R.id.HoemDevText)).getText().toString());
        ListView album = view(R.id.HomeAlbumListView);
        assertTrue(album.isShown());
        View item = album.getAdapter().getView(0, null, album);
        assertTrue(((TextView) item.findViewById(R.id.HomeItemText)).getText().toString().startsWith("120000000.jpg"));
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < album.getAdapter().getCount(); i++) {
            View v = album.getAdapter().getView(i, null, album);
            names.add(((TextView) v.findViewById(R.id.HomeItemText)).getText().toString().split("\n")[0]);
        }
        // The JPEG beside a recording is not listed as its own item. It shows as that recording's
        // image, 32 px wide as written.
        assertFalse("a thumbnail is no item", names.contains("130000000.jpg"));
        item = album.getAdapter().getView(names.indexOf("130000000.mov"), null, album);
        ImageView thumb = item.findViewById(R.id.HomeItemImg);
        assertEquals(32, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
        int d = names.indexOf("140000.mov");
        // The download must be listed after the first item. Tapping it opens the local player with
        // its absolute path.
        assertTrue("a download is listed", d > 0);
        album.performItemClick(album.getAdapter().getView(d, null, album), d, d);
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(lgPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(dl.getAbsolutePath(), play.getStringExtra(lgPlayerActivity.PLAY_PATH_KEY));

        click(R.id.HomeMoreBtn);
        // Coming back to the app keeps the tab as it was.
        ctl.pause().stop().restart().start().resume();
        idle();
        assertEquals(str(R.string.HTitle_More), ((TextView) view(R.id.HoemDevText)).getText().toString());
        assertFalse(view(R.id.HomeAddDevBtn).isShown());
        ListView more = view(R.id.HoemMoverListView);
        assertTrue(more.isShown());
        // The More list has three entries, and the third shows About with the app's version text.
        assertEquals(3, more.getAdapter().getCount());
        View about = more.getAdapter().getView(2, null, more);
        assertEquals(str(R.string.HMore_About), ((TextView) about.findViewById(R.id.moreItemTitleText)).getText().toString());
        assertEquals("v1.0.4(10)", ((TextView) about.findViewById(R.id.moreItemValueText)).getText().toString());

        click(R.id.HomeDevBtn);
        assertTrue(list().isShown());
        // The devices tab shows the list again and hides the fragment area.
        assertFalse(view(R.id.HomeFrgmLayout).isShown());
    }

    @Test
    public void messagesTabShowsTheMessagesOfALoggedInCameraNewestFirst() throws Exception {
        LiveCamera cam = camera("1234");
        // Two lines in the camera's messages file; the second line carries two extra fields.
        try (FileOutputStream out = new FileOutputStream(new File(cam.Dir, "messages"))) {
            out.write("20240102030405\n20240105060708 0 0\n".getBytes("UTF-8"));
        }
        saved("Porch", cam.Did, "1234");
        openHome();
        waitFor("logged in", () -> mange.lgGetDev(cam.Did) != null
                && mange.lgGetDev(cam.Did).loginSt == LgP2P.LoginSt.Ok, 5000);

        click(R.id.HomeMsgBtn);
        ListView msgs = view(R.id.HomeMsgListView);
        // Messages come from the logged-in camera, so the list fills only after they arrive.
        waitFor("messages", () -> msgs.getAdapter().getCount() == 2, 5000);
        assertTrue(msgs.isShown());
        View first = msgs.getAdapter().getView(0, null, msgs);
        // The newer message is listed first, with the camera's name above its time.
        assertEquals("Porch\n2024-01-05 06:07:08", ((TextView) first.findViewById(R.id.HomeItemText)).getText().toString());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        openHome();
        // A second activity is created so the test can check that exiting finishes it too.
        Activity other = Robolectric.buildActivity(StartActivity.class).create().get();
        home.onBackPressed();
        // The first Back only shows the press-again toast. The second, right after it, finishes
        // home and the other activity.
        assertEquals(str(R.string.ShowMsg_DClickExit), toast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertTrue(other.isFinishing());
    }
}
