/*
 * Exercises LgP2P and lgAVPlayer end to end against camera folders under world(). Each test writes
 * a fresh DID folder with an optional password file, an sdcard folder and optional messages, wifi
 * or firmware files. It then opens a device with a Recorder as its callback interface and waits on
 * the recorder's lists or the device's fields through await. await idles the main looper on every
 * pass, so callbacks posted there are delivered before each check. Every device and folder a test
 * makes is collected in Devs and Folders, and tearDown disconnects and releases each device before
 * deleting the folders.
 */
package com.drarivan.lgp2plib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera link as the app uses it: LgP2P over the camera stand-in (stubs/native), whose world is
 * the folder that LGP2P_DEVICES names. Each test makes its own camera folder there.
 */
@RunWith(RobolectricTestRunner.class)
public class LgP2PTest
{
    /**
     * Static, so DIDs made within the same nanosecond by any test instance still differ.
     */
    private static int Seq = 0;
    /**
     * open and camera fill these lists, so tearDown can clean up even when an assertion fails
     * partway through a test.
     */
    private final List<LgP2P> Devs = new ArrayList<>();
    private final List<File> Folders = new ArrayList<>();

    /** Everything the camera reports, as a screen receives it. */
    static class Recorder implements LgP2P.LgP2PInterface
    {
        /**
         * Each list keeps every callback in arrival order, so a test can check the first report,
         * the last one or the whole sequence.
         */
        final List<Integer> States = new ArrayList<>();
        final List<int[]> PwdInFo = new ArrayList<>();
        final List<LgP2P.lgEvenInFo> Events = new ArrayList<>();
        final List<LgP2P.lgRecvInFo> Params = new ArrayList<>();
        final List<LgP2P.lgSdCarDlState> DlStates = new ArrayList<>();
        final List<LgP2P.lgSdCarFolderNode> Folders = new ArrayList<>();
        final List<LgP2P.lgSdCarFileNode> Files = new ArrayList<>();
        final List<Integer> ListPhases = new ArrayList<>();
        final List<LgP2P.lgUpgradeInFo> Upgrades = new ArrayList<>();
        final List<LgP2P.lgSdCarStateInFo> SdStates = new ArrayList<>();
        /**
         * Holds, for each SD state callback, the number of password reports seen so far; a 1 at
         * index 0 means exactly one login report came before the first SD state.
         */
        final List<Integer> LoginsBeforeSdState = new ArrayList<>();
        LgP2P.lgMsgInFo[] Msgs = null;
        LgP2P.lgWiFiNode[] Scan = null;
        LgP2P.lgFrameInFo LastLive = null, LastVod = null;
        int LiveFrames = 0, VodFrames = 0;

        public void CallbackSdCarState(LgP2P p, LgP2P.lgSdCarStateInFo s) { SdStates.add(s); LoginsBeforeSdState.add(PwdInFo.size()); }
        public void CallbackSdCarBasicInFo(LgP2P p, LgP2P.lgSdCarBasicInFo s) {}
        public void CallbackSdCarDownLoadlState(LgP2P p, LgP2P.lgSdCarDlState s) { DlStates.add(s); }
        public void CallbackSdCarFolderList(LgP2P p, LgP2P.lgSdCarFolderNode[] f, int n) { Folders.addAll(Arrays.asList(f)); ListPhases.add(n); }
        public void CallbackSdCarFileList(LgP2P p, LgP2P.lgSdCarFileNode[] f, int n) { Files.addAll(Arrays.asList(f)); ListPhases.add(n); }
        public void CallbackTRecListInFo(LgP2P p, LgP2P.lgTRecNode[] t, boolean e) {}
        public void CallbackStreamInFo(LgP2P p, LgP2P.lgStreamInFo s) {}
        public void CallbackConnectState(LgP2P p, int s) { States.add(s); }
        public void CallbackMdtState(LgP2P p, LgP2P.lgMdtInFo m, boolean o) {}
        public void CallbackParameters(LgP2P p, LgP2P.lgRecvInFo r) { Params.add(r); }
        public void CallbackStream(LgP2P p, LgP2P.lgFrameInFo f)
        {
            // StreamType 0 is a live frame and anything else a playback frame; each kind keeps its
            // last frame and a count.
            if (f.StreamType == 0) { LastLive = f; LiveFrames++; } else { LastVod = f; VodFrames++; }
        }
        public void CallbackWiFiInFo(LgP2P p, LgP2P.lgWiFiInFo w) {}
        public void CallbackHardwareInFo(LgP2P p, LgP2P.lgHardwareInFo h) {}
        public void CallbackAliCloudInFo(LgP2P p, LgP2P.lgAliCloudInFo a) {}
        public void CallbackEmailInFo(LgP2P p, LgP2P.lgEmailInFo e) {}
        public void CallbackDevPwdInFo(LgP2P p, int s, int r) { PwdInFo.add(new int[]{s, r}); }
        public void CallbackSupResList(LgP2P p, LgP2P.lgiSize[] l) {}
        public void CallbackWiFiScanInFo(LgP2P p, LgP2P.lgWiFiNode[] w, int n) { Scan = w; }
        public void CallbackMsgInFo(LgP2P p, LgP2P.lgMsgInFo[] m, int k) { Msgs = m; }
        public void CallbackEvenInFo(LgP2P p, LgP2P.lgEvenInFo e) { Events.add(e); }
        public void CallbackUpgradeInFo(LgP2P p, LgP2P.lgUpgradeInFo u) { Upgrades.add(u); }

        LgP2P.lgRecvInFo param(int kid)
        {
            // Searches from the newest reply down, so after repeated settings of one key the
            // latest answer is returned; it returns null when that key never answered.
            for (int i = Params.size() - 1; i >= 0; i--) if (Params.get(i).KeyId == kid) return Params.get(i);
            return null;
        }
    }

    private static File world()
    {
        // LGP2P_DEVICES must name the same folder the camera side reads; when it is unset or
        // empty, target/lgp2p-devices is used.
        String w = System.getenv("LGP2P_DEVICES");
        return new File(w != null && !w.isEmpty() ? w : "target/lgp2p-devices");
    }

    /** A camera folder for a new DID, with its password (null: none set) and an SD card. */
    private String camera(String pwd) throws IOException
    {
        // The DID puts the last nine digits of nanoTime and the Seq counter between LGT- and -TST,
        // so each call gives a new folder.
        String did = "LGT-" + (System.nanoTime() % 1000000000L) + (Seq++) + "-TST";
        File dir = new File(world(), did);
        // mkdirs also creates the camera folder, and it returns false when the path already
        // exists, so a reused DID fails here.
        assertTrue(new File(dir, "sdcard").mkdirs());
        Folders.add(dir);
        // A null pwd writes no password file at all.
        if (pwd != null) Files.write(new File(dir, "password").toPath(), pwd.getBytes(StandardCharsets.UTF_8));
        return did;
    }

    private LgP2P open(String did, String pwd, Recorder rec)
    {
        LgP2P dev = new LgP2P(RuntimeEnvironment.getApplication(), did, did, pwd, "1");
        // Interface is set right after construction, so callbacks delivered while await idles the
        // looper reach the recorder.
        dev.Interface = rec;
        Devs.add(dev);
        return dev;
    }

    private static void await(String what, BooleanSupplier cond) throws InterruptedException
    {
        // Fails the test after 10 s; each pass drains the main looper, checks the condition, then
        // sleeps 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    private LgP2P loggedIn(String did, String pwd, Recorder rec) throws InterruptedException
    {
        LgP2P dev = open(did, pwd, rec);
        // Login counts as complete only when the state is Ok and all four info blocks have
        // arrived, so later checks can read them without waiting.
        await("login", () -> dev.loginSt == LgP2P.LoginSt.Ok && dev.HardwareInFo != null && dev.StreamInFo != null
                && dev.SdCarBasicInFo != null && dev.WiFiInFo != null);
        return dev;
    }

    private static Bitmap decode(File f) throws IOException
    {
        // decodeByteArray returns null for unreadable data, which the thumbnail check catches with
        // assertNotNull.
        byte[] b = Files.readAllBytes(f.toPath());
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    private static void rmTree(File f)
    {
        File[] list = f.listFiles();
        // Depth first: children are deleted before their folder, since File.delete fails on a
        // non-empty directory.
        if (list != null) for (File c : list) rmTree(c);
        f.delete();
    }

    @After
    public void tearDown()
    {
        for (LgP2P d : Devs)
        {
            // Disconnect comes before release for every device, including those that never logged
            // in.
            d.DisConnectP2P(d.P2PCntx);
            d.ReleaselgP2PLib(d.P2PCntx);
        }
        for (File f : Folders) rmTree(f);
    }

    // ---------------------------------------------------------------- connect and log in

    @Test
    public void connectsAndLogsInWithTheRightPassword() throws Exception
    {
        Recorder rec = new Recorder();
        LgP2P dev = loggedIn(camera("1234"), "1234", rec);
        // The first two states are 1 (connecting) and 2 (connected), and the first password report
        // is {0, 1}. DevID in the hardware info holds the DID as UTF-8 bytes.
        assertEquals(Arrays.asList(1, 2), rec.States.subList(0, 2));
        assertArrayEquals(new int[]{0, 1}, rec.PwdInFo.get(0));
        assertEquals(2, dev.ConnectState(dev.P2PCntx));
        assertEquals(dev.Did, new String(dev.HardwareInFo.DevID, StandardCharsets.UTF_8));
    }

    @Test
    public void wrongPasswordGivesThePasswordErrorEvent() throws Exception
    {
        Recorder rec = new Recorder();
        LgP2P dev = open(camera("1234"), "9999", rec);
        await("password error", () -> !rec.Events.isEmpty());
        // The wrong-password event id is checked against a fixed value. Login then ends in
        // LoginSt.Error with no hardware info.
        assertEquals(0x01008006, LgP2P.GetDevPasswordErrEid());
        assertEquals(LgP2P.GetDevPasswordErrEid(), rec.Events.get(0).Id);
        assertEquals(LgP2P.LoginSt.Error, dev.loginSt);
        assertNotEquals(0, rec.PwdInFo.get(0)[0]);
        assertNull(dev.HardwareInFo);
        assertEquals(-2, dev.GetMsgInFo(dev.P2PCntx, 0, 0, 0));                // connected, not logged in
    }

    @Test
    public void cameraWithoutPasswordTakesANewOne() throws Exception
    {
        Recorder rec = new Recorder();
        String did = camera(null);
        LgP2P dev = open(did, null, rec);
        await("login", () -> !rec.PwdInFo.isEmpty());
        // A camera without a password file reports {0, 0}. After SetDevPwd the second report is
        // {0, 1}, and the new password is both read back and written to the camera folder's
        // password file.
        assertArrayEquals(new int[]{0, 0}, rec.PwdInFo.get(0));

        assertTrue(dev.SetDevPwd(dev.P2PCntx, "abcd") > 0);
        await("password set", () -> rec.PwdInFo.size() > 1);
        assertArrayEquals(new int[]{0, 1}, rec.PwdInFo.get(1));
        assertEquals("abcd", dev.GetDevPwd(dev.P2PCntx));
        assertEquals("abcd", new String(Files.readAllBytes(new File(new File(world(), did), "password").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void badDidIsRefusedAndMissingCameraStaysConnecting() throws Exception
    {
        Recorder bad = new Recorder(), away = new Recorder();
        // 123-ABC-456 is refused with state -4. LGT-1-NOWHERE, which has no folder, stays at 1 and
        // never reaches 2, so DevLogin fails and GetMsgInFo returns -1 instead of the -2 of a
        // connected but not logged-in device.
        LgP2P b = open("123-ABC-456", "", bad);
        LgP2P a = open("LGT-1-NOWHERE", "", away);
        await("invalid DID", () -> bad.States.contains(-4));
        assertEquals(-4, b.ConnectState(b.P2PCntx));
        Thread.sleep(400);
        await("connecting", () -> away.States.contains(1));
        assertEquals(1, a.ConnectState(a.P2PCntx));
        assertFalse(away.States.contains(2));
        assertTrue(a.DevLogin(a.P2PCntx, "") <= 0);
        assertEquals(-1, a.GetMsgInFo(a.P2PCntx, 0, 0, 0));
    }

    // ---------------------------------------------------------------- live video, photo, record, thumbnail

    @Test
    public void liveFramesComeAtTheChosenSize() throws Exception
    {
        Recorder rec = new Recorder();
        LgP2P dev = loggedIn(camera(""), "", rec);
        assertTrue(dev.StartPlay(dev.P2PCntx, 1) > 0);
        // State 3 is reported once frames flow after StartPlay, and stream 1 gives 640×360 frames.
        await("SD frame", () -> rec.LastLive != null && rec.States.contains(3));
        assertEquals(640, rec.LastLive.Width);
        assertEquals(360, rec.LastLive.Height);

        // SetResolution with 2 switches the same session to 1280×720. The buffer holds 1280 × 720
        // × 3 / 2 = 1,382,400 bytes, one and a half bytes per pixel as in a 4:2:0 YUV frame, with
        // BufType 1.
        assertTrue(dev.SetResolution(dev.P2PCntx, 2) > 0);
        await("HD frame", () -> rec.LastLive.Height == 720);
        assertEquals(1280, rec.LastLive.Width);
        assertEquals(1280 * 720 * 3 / 2, rec.LastLive.FrameBuf.length);
        assertEquals(1, rec.LastLive.BufType);

        dev.StopPlay(dev.P2PCntx);
        Thread.sleep(100);                                                  // a frame already on its way
        shadowOf(Looper.getMainLooper()).idle();
        // The count is taken only after that drain and must not grow over the next 300 ms; the
        // link also falls back from 3 to 2.
        int n = rec.LiveFrames;
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(n, rec.LiveFrames);
        assertEquals(2, dev.ConnectState(dev.P2PCntx));
    }

    @Test
    public void thumbnailAndPhotoShowTheColourBars() throws Exception
    {
        Recorder rec = new Recorder();
        LgP2P dev = loggedIn(camera(""), "", rec);
        dev.StartPlay(dev.P2PCntx, 1);
        await("frame", () -> rec.LastLive != null);

        // CreateThumBitmap writes the thumbnail made from the last live frame to the file at
        // getDevThumPath.
        dev.CreateThumBitmap(rec.LastLive);
        Bitmap thumb = decode(new File(dev.getDevThumPath()));
        assertNotNull(thumb);
        // With eight bars in 640 pixels, each bar is 80 wide. 640 × 5 / 8 + 40 = 440 lies 40
        // pixels inside the bar from 400 to 479, away from both of its edges.
        int red = thumb.getPixel(640 * 5 / 8 + 40, 120);         // sixth of eight bars
        assertTrue(Color.red(red) > 200 && Color.green(red) < 60 && Color.blue(red) < 60);

        // The test does not create these folders, so a return of 0 from CapturePhoto shows that it
        // made them.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p/20260101/photo.jpg");
        assertEquals(0, dev.CapturePhoto(dev.P2PCntx, photo.getPath(), 0, 0));
        Bitmap shot = decode(photo);
        assertEquals(640, shot.getWidth());
        // 640 × 6 / 8 + 40 = 520 lies in the next bar, from 480 to 559, which must be blue.
        int blue = shot.getPixel(640 * 6 / 8 + 40, 120);
        assertTrue(Color.blue(blue) > 200 && Color.red(blue) < 60);
    }

    @Test
    public void recordingPlaysBackToTheEnd() throws Exception
    {
        Recorder rec = new Recorder();
        LgP2P dev = loggedIn(camera(""), "", rec);
        File mov = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rec/20260101/120000000.mov");
        assertTrue(dev.StartRecord(dev.P2PCntx, mov.getPath(), 1) < 0);      // nothing to record yet
        dev.StartPlay(dev.P2PCntx, 1);
        await("frame", () -> rec.LastLive != null);
        dev.StartRecord(dev.P2PCntx, mov.getPath(), 1);
        // RecordState is nonzero while recording, and it is 0 once StopRecord has returned 0;
        // about 700 ms are recorded.
        assertNotEquals(0, dev.RecordState(dev.P2PCntx));
        Thread.sleep(700);
        assertEquals(0, dev.StopRecord(dev.P2PCntx));
        assertEquals(0, dev.RecordState(dev.P2PCntx));

        List<Integer> states = new ArrayList<>();
        int[] frames = {0, 0, 0};
        lgAVPlayer player = new lgAVPlayer();
        // The callbacks fill states and frames: frames holds the frame count, the last width and
        // the last buffer length.
        player.Interface = new lgAVPlayer.AVPlayerInterface()
        {
            public void lgAVPlayerSateCallbac(int sta) { states.add(sta); }
            public void lgAVPlayerStreamCallback(byte[] d, int w, int h) { frames[0]++; frames[1] = w; frames[2] = d.length; }
        };
        assertTrue(player.StartPlay(1, mov.getPath()) >= 0);
        long dur = player.GetDurTimeMs();
        // About 700 ms were recorded, so the duration must fall between 500 and 1500 ms.
        assertTrue("duration " + dur, dur >= 500 && dur <= 1500);
        await("end", () -> states.contains(3));
        // Playing to the end reports only 1 and then 3, with no other state in between.
        assertEquals(Arrays.asList(1, 3), states);
        assertEquals(640, frames[1]);
        assertEquals(640 * 360 * 3 / 2, frames[2]);
        assertTrue(frames[0] >= 5);
        assertEquals(3, player.PlayState());
        // A second StopPlay is accepted, and the state stays at 3.
        player.StopPlay();
        player.StopPlay();
        assertEquals(3, player.PlayState());
        // A text file beside the recording is refused by StartPlay with a negative value.
        File text = new File(mov.getParentFile(), "note.txt");
        Files.write(text.toPath(), "not a recording".getBytes(StandardCharsets.UTF_8));
        assertTrue(new lgAVPlayer().StartPlay(1, text.getPath()) < 0);
    }

    @Test
    public void playerPausesAndSeeks() throws Exception
    {
        Recorder rec = new Recorder();
        LgP2P dev = loggedIn(camera(""), "", rec);
        File mov = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rec/seek.mov");
        dev.StartPlay(dev.P2PCntx, 1);
        await("frame", () -> rec.LastLive != null);
        dev.StartRecord(dev.P2PCntx, mov.getPath(), 1);
        // Recording for 1200 ms leaves room to seek to 800 ms inside the file.
        Thread.sleep(1200);
        dev.StopRecord(dev.P2PCntx);

        lgAVPlayer player = new lgAVPlayer();
        assertTrue(player.StartPlay(1, mov.getPath()) >= 0);
        // A seek made while paused moves the position into [800, 900) ms, and the position then
        // stays there, so the seek takes effect without resuming play.
        player.PausePlay();
        assertEquals(2, player.PlayState());
        player.SeekTimeMs(800);
        Thread.sleep(200);
        long at = player.GetCurTimeMs();
        assertTrue("position " + at, at >= 800 && at < 900);
        Thread.sleep(200);
        assertEquals(at, player.GetCurTimeMs());                             // paused: no progress
        // ContinuePlay returns the state from 2 to 1.
        player.ContinuePlay();
        assertEquals(1, player.PlayState());
        player.StopPlay();
    }

    // ---------------------------------------------------------------- SD card

    private File sdFile(String did, String day, String name, int size) throws IOException
    {
        // Files go to sdcard/<day>/<name> inside the camera folder, the layout the SD listing
        // walks.
        File f = new File(new File(world(), did), "sdcard/" + day + "/" + name);
        f.getParentFile().mkdirs();
        try (RandomAccessFile r = new RandomAccessFile(f, "rw"))
        {
            byte[] b = new byte[size];
            // Each byte is i × 31 + 7 truncated to 8 bits, a pattern that changes from byte to
            // byte, so a shifted or truncated copy fails the byte comparison.
            for (int i = 0; i < size; i++) b[i] = (byte) (i * 31 + 7);
            r.write(b);
        }
        return f;
    }

    @Test
    public void sdCardListsDaysAndFiles() throws Exception
    {
        Recorder rec = new Recorder();
        String did = camera("");
        // Days and files are created out of order, so the sorted results below must come from the
        // camera, not from creation order.
        sdFile(did, "20260102", "20260102080000.mov", 10);
        sdFile(did, "20260101", "20260101090000.mov", 3000);
        sdFile(did, "20260101", "20260101080000.mov", 20);
        LgP2P dev = loggedIn(did, "", rec);

        // A folder node with a null folder asks for the list of days; one with a day name asks for
        // that day's files.
        assertTrue(dev.GetSdCarPathInfo(dev.P2PCntx, dev.new lgSdCarFolderNode(5, null)) >= 0);
        await("days", () -> rec.Folders.size() == 2);
        assertEquals("20260101", rec.Folders.get(0).Folder);
        assertEquals("20260102", rec.Folders.get(1).Folder);

        dev.GetSdCarPathInfo(dev.P2PCntx, dev.new lgSdCarFolderNode(5, "20260101"));
        await("files", () -> rec.Files.size() == 2);
        assertEquals("20260101080000.mov", rec.Files.get(0).FileName);
        assertEquals("20260101", rec.Files.get(1).Folder);
        assertEquals(3000, rec.Files.get(1).FileSize);
        // Each list answer arrives in one callback, and the count argument is 3 both times.
        assertEquals(Arrays.asList(3, 3), rec.ListPhases);
    }

    @Test
    public void sdDownloadCopiesWithProgress() throws Exception
    {
        Recorder rec = new Recorder();
        String did = camera("");
        File src = sdFile(did, "20260101", "20260101080000.mov", 100000);
        LgP2P dev = loggedIn(did, "", rec);
        File dst = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/" + did + "/20260101080000.mov");
        int ret = dev.SdCarDldStartFile(dev.P2PCntx, dev.new lgSdCarFileNode(5, "20260101", "20260101080000.mov"), dst.getPath());
        assertTrue(ret > 0);
        // Download states run 0 first, then 1, and end with 2. The last report carries the file
        // name and all 100000 bytes received, and the copy must match the source byte for byte.
        await("done", () -> !rec.DlStates.isEmpty() && rec.DlStates.get(rec.DlStates.size() - 1).Even == 2);
        assertEquals(0, rec.DlStates.get(0).Even);
        assertEquals(1, rec.DlStates.get(1).Even);
        LgP2P.lgSdCarDlState last = rec.DlStates.get(rec.DlStates.size() - 1);
        assertEquals("20260101080000.mov", last.FileName);
        assertEquals(100000, last.RecvSize);
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(dst.toPath()));
    }

    @Test
    public void sdDownloadIsBusyThenStops() throws Exception
    {
        Recorder rec = new Recorder();
        String did = camera("");
        // 16 MiB keeps the first download running while the second start and the stop are issued.
        sdFile(did, "20260101", "20260101080000.mov", 16 * 1024 * 1024);
        sdFile(did, "20260101", "20260101090000.mov", 10);
        LgP2P dev = loggedIn(did, "", rec);
        File dst = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/big.mov");
        assertTrue(dev.SdCarDldStartFile(dev.P2PCntx, dev.new lgSdCarFileNode(5, "20260101", "20260101080000.mov"), dst.getPath()) > 0);
        // While one download runs, a second start returns the busy event id instead of a positive
        // value.
        assertEquals(LgP2P.GetDownloadBusyEid(),
                dev.SdCarDldStartFile(dev.P2PCntx, dev.new lgSdCarFileNode(5, "20260101", "20260101090000.mov"), dst.getPath() + "2"));
        // Stop ends with a state 4 report and no destination file left behind; a second stop, with
        // nothing running, returns 0.
        assertTrue(dev.SdCarDownloadStop(dev.P2PCntx) > 0);
        await("stopped", () -> !rec.DlStates.isEmpty() && rec.DlStates.get(rec.DlStates.size() - 1).Even == 4);
        assertFalse(dst.exists());
        assertEquals(0, dev.SdCarDownloadStop(dev.P2PCntx));
    }

    @Test
    public void sdDeleteAndFormat() throws Exception
    {
        Recorder rec = new Recorder();
        String did = camera("");
        File a = sdFile(did, "20260101", "20260101080000.mov", 10);
        // The two files sum to 10 + 2 × 1024 × 1024 − 10 = 2,097,152 bytes, exactly 2 MiB, which
        // UsedCapacity must report as 2.
        File b = sdFile(did, "20260102", "20260102080000.mov", 2 * 1024 * 1024 - 10);
        LgP2P dev = loggedIn(did, "", rec);
        assertTrue(dev.DevIsOnLine(dev.P2PCntx));
        assertEquals(2, dev.UsedCapacity(dev.P2PCntx));
        assertTrue(dev.AllCapacity(dev.P2PCntx) > 2);

        // Deleting one day's file leaves the other day's file untouched.
        assertTrue(dev.DeleteSdCarFile(dev.P2PCntx, dev.new lgSdCarFileNode(5, "20260101", "20260101080000.mov")) > 0);
        assertFalse(a.exists());
        assertTrue(b.exists());

        // Format is confirmed by a reply for the format key. The sdcard folder is then empty and
        // the used capacity is 0.
        assertTrue(dev.SdCarFormat(dev.P2PCntx) > 0);
        await("format", () -> rec.param(dev.getSdCarFormatKid()) != null);
        assertArrayEquals(new String[0], new File(new File(world(), did), "sdcard").list());
        assertEquals(0, dev.UsedCapacity(dev.P2PCntx));
    }

    @Test
    public void sdPlaybackStreamsTheRecordingWithTheSessionId() throws Exception
    {
        Recorder rec = new Recorder();
        String did = camera("");
        LgP2P dev = loggedIn(did, "", rec);
        // Recording the live stream straight into the card folder puts a real recording on the
        // card for playback to read.
        File mov = new File(new File(world(), did), "sdcard/20260101/20260101080000.mov");
        dev.StartPlay(dev.P2PCntx, 1);
        await("frame", () -> rec.LastLive != null);
        dev.StartRecord(dev.P2PCntx, mov.getPath(), 1);
        Thread.sleep(1200);
        dev.StopRecord(dev.P2PCntx);
        dev.StopPlay(dev.P2PCntx);

        // The byte passed to SdCarVODStart comes back as UserId on the playback frames.
        assertTrue(dev.SdCarVODStart(dev.P2PCntx, dev.new lgSdCarFileNode(5, "20260101", "20260101080000.mov"), (byte) 7) > 0);
        await("vod frame", () -> rec.LastVod != null);
        assertEquals(7, rec.LastVod.UserId);
        // The recording lasts at least 1000 ms, so a seek to 1000 ms stays inside it, and later
        // frames report that position or beyond.
        assertTrue(rec.LastVod.VodDurTimeMs >= 1000);
        assertTrue(dev.SdCarVODSeek(dev.P2PCntx, 1000) > 0);
        await("seek", () -> rec.LastVod.VodCurTimeMs >= 1000);
        dev.SdCarVODStop(dev.P2PCntx);
        // Stopping playback returns the link to 2, just as stopping live view does.
        assertEquals(2, dev.ConnectState(dev.P2PCntx));
    }

    @Test
    public void automaticRecordModeRecordsOntoTheCard() throws Exception
    {
        Recorder rec = new Recorder();
        String did = camera("");
        LgP2P dev = loggedIn(did, "", rec);
        assertFalse(dev.DevIsRecing(dev.P2PCntx));
        // Record mode 1 starts the camera recording onto its card. The test waits until
        // DevIsRecing and RecFunction agree, records about 700 ms, then sets mode 0.
        assertTrue(dev.SetRecordFunction(dev.P2PCntx, 1) > 0);
        await("recording", () -> dev.DevIsRecing(dev.P2PCntx) && dev.SdCarBasicInFo.RecFunction == 1);
        Thread.sleep(700);
        dev.SetRecordFunction(dev.P2PCntx, 0);
        await("stopped", () -> !dev.DevIsRecing(dev.P2PCntx));

        // The card then holds one day folder with one file whose name begins with the day's name,
        // and the player must open that file with a duration of at least 500 ms.
        dev.GetSdCarPathInfo(dev.P2PCntx, dev.new lgSdCarFolderNode(5, null));
        await("day", () -> rec.Folders.size() == 1);
        String day = rec.Folders.get(0).Folder;
        dev.GetSdCarPathInfo(dev.P2PCntx, dev.new lgSdCarFolderNode(5, day));
        await("file", () -> rec.Files.size() == 1);
        assertTrue(rec.Files.get(0).FileName.startsWith(day));
        lgAVPlayer player = new lgAVPlayer();
        assertTrue(player.StartPlay(1, new File(new File(world(), did), "sdcard/" + day + "/" + rec.Files.get(0).FileName).getPath()) >= 0);
        assertTrue(player.GetDurTimeMs() >= 500);
        player.StopPlay();
    }

    @Test
    public void sdStateComesAfterLoginWithThePictureAndWhenRecordingStarts() throws Exception
    {
        Recorder rec = new Recorder();
        LgP2P dev = loggedIn(camera(""), "", rec);
        await("state", () -> !rec.SdStates.isEmpty());
        // The first SD state arrives after exactly one login report and shows a supported, present
        // card that is neither recording nor full.
        assertEquals(1, (int) rec.LoginsBeforeSdState.get(0));
        LgP2P.lgSdCarStateInFo st = rec.SdStates.get(0);
        assertTrue(st.IsSupSdCar && st.IsOnLine);
        assertFalse(st.IsRecing || st.IsFull);

        dev.StartPlay(dev.P2PCntx, 1);
        // Starting live view sends a second SD state, and turning record mode on later sends one
        // with IsRecing set.
        await("state with the picture", () -> rec.SdStates.size() == 2);
        dev.SetRecordFunction(dev.P2PCntx, 1);
        await("recording", () -> rec.SdStates.get(rec.SdStates.size() - 1).IsRecing);
        assertTrue(dev.DevIsRecing(dev.P2PCntx));
    }

    // ---------------------------------------------------------------- messages

    @Test
    public void messagesComeFromTheCamerasFile() throws Exception
    {
        Recorder rec = new Recorder();
        String did = camera("");
        // Each line holds a time, optionally followed by two numbers. The middle line is not a
        // message and is skipped, so two messages remain, and the line with only a time gets State
        // 0, IsNew true and IsDel false.
        Files.write(new File(new File(world(), did), "messages").toPath(),
                "20260101080000 1 2\nnot a message\n20260102090000\n".getBytes(StandardCharsets.UTF_8));
        LgP2P dev = loggedIn(did, "", rec);
        // GetMsgInFo returns 1 on a logged-in device; the list itself arrives later through
        // CallbackMsgInFo.
        assertEquals(1, dev.GetMsgInFo(dev.P2PCntx, 0, 0, 0));
        await("messages", () -> rec.Msgs != null);
        assertEquals(2, rec.Msgs.length);
        assertEquals(20260101080000L, rec.Msgs[0].TimeS);
        assertEquals(1, rec.Msgs[0].FType);
        assertEquals(2, rec.Msgs[0].State);
        assertEquals(20260102090000L, rec.Msgs[1].TimeS);
        assertEquals(0, rec.Msgs[1].State);
        assertTrue(rec.Msgs[1].IsNew);
        assertFalse(rec.Msgs[1].IsDel);
    }

    // ---------------------------------------------------------------- settings

    @Test
    public void settingIsAnsweredAndReadBack() throws Exception
    {
        Recorder rec = new Recorder();
        LgP2P dev = loggedIn(camera(""), "", rec);
        assertTrue(dev.SetStreamMirrorImg(dev.P2PCntx, 2) > 0);
        assertTrue(dev.SetLEDState(dev.P2PCntx, 2) > 0);
        assertTrue(dev.SetSdCarRecSubsection(dev.P2PCntx, 15) > 0);
        // This waits for the reply to the last of the three settings; the checks below expect the
        // earlier two to have been answered by then.
        await("replies", () -> rec.param(dev.getSdCarSubsectionKid()) != null);
        // Each setting shows up both in its reply's Data and in the info block the device keeps:
        // StreamInFo, HardwareInFo or SdCarBasicInFo.
        assertEquals(2, rec.param(dev.getStreamMirrorImgKid()).Data[0]);
        assertEquals(2, dev.StreamInFo.MirrorImg);
        assertEquals(2, dev.HardwareInFo.LEDCtrl);
        assertEquals(15, dev.SdCarBasicInFo.Subsection);
        // a byte of 0x80 or more stays a plain byte of the value
        assertTrue(dev.SetSdCarRecSubsection(dev.P2PCntx, 200) > 0);
        await("200 minutes", () -> dev.SdCarBasicInFo.Subsection == 200);

        // Clearing StreamInFo and asking for the settings again must refill it from the camera,
        // with the mirror value still 2.
        dev.StreamInFo = null;
        dev.getDevSettingInFo();
        await("read back", () -> dev.StreamInFo != null);
        assertEquals(2, dev.StreamInFo.MirrorImg);
    }

    @Test
    public void firmwareUpgradeRestartsTheCameraOnTheNewVersion() throws Exception
    {
        Recorder rec = new Recorder();
        String did = camera("");
        Files.write(new File(new File(world(), did), "firmware").toPath(), "1.2.3".getBytes(StandardCharsets.UTF_8));
        LgP2P dev = loggedIn(did, "", rec);
        await("version", () -> dev.NewUpgradeVs != 0);
        // A version string a.b.c is packed as a << 24 | b << 12 | c, so 1.2.3 gives 16,777,216 +
        // 8,192 + 3 = 16,785,411.
        assertEquals((1 << 24) | (2 << 12) | 3, dev.NewUpgradeVs);
        assertTrue(dev.IsUpdate(dev.P2PCntx));

        // An upgrade of type 0 reports state 1 when done. The camera then restarts, so the last
        // three link states are 0, 1, 2, and its hardware version equals the offered one, which
        // turns IsUpdate off.
        assertTrue(dev.Upgrade(dev.P2PCntx, 0, 0) > 0);
        await("done", () -> rec.Upgrades.stream().anyMatch(u -> u.Type == 0 && u.State == 1));
        await("restarted", () -> rec.States.contains(0) && dev.HardwareInFo.Version == dev.NewUpgradeVs);
        assertEquals(2, dev.ConnectState(dev.P2PCntx));
        assertEquals(Arrays.asList(0, 1, 2), rec.States.subList(rec.States.size() - 3, rec.States.size()));
        assertFalse(dev.IsUpdate(dev.P2PCntx));
    }

    @Test
    public void wifiScanListsTheCamerasNetworks() throws Exception
    {
        Recorder rec = new Recorder();
        String did = camera("");
        // Each wifi line is an SSID, a signal level and a password flag separated by tabs; cafe
        // has level 30 and flag 0, so its IsPwd is false.
        Files.write(new File(new File(world(), did), "wifi").toPath(), "home\t90\t1\ncafe\t30\t0\n".getBytes(StandardCharsets.UTF_8));
        LgP2P dev = loggedIn(did, "", rec);
        // The scan is requested through GetParameter with the scan key, and the answer arrives
        // through CallbackWiFiScanInFo.
        assertTrue(dev.GetParameter(dev.P2PCntx, dev.getWiFiScanInFoKid()) > 0);
        await("scan", () -> rec.Scan != null);
        assertEquals(2, rec.Scan.length);
        assertEquals("home", rec.Scan[0].SSID);
        assertFalse(rec.Scan[1].IsPwd);
        assertEquals(30, rec.Scan[1].SignalLevel);
    }
}
