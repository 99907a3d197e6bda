/*
 * Robolectric tests of HomeActivity's QR scan and alarm-notification paths, each run against a
 * WiPNServer started in setUp and stopped in tearDown. The QR test writes a blank white PNG, names
 * it through CaptureActivity.IMAGE_PROPERTY, clicks the add-device button, runs the started
 * scanner and hands its result back to home, expecting the QR-failed toast. The push test saves a
 * camera, waits for its subscription, starts DPS_Service, posts an alarm, then checks the
 * notification and badge. It delivers the tap's intent to home and expects MainActivity for that
 * camera, with the badge cleared. Static view modes and the lgP2PMange singleton are shared state,
 * so setUp sets them and tearDown resets them.
 */
package com.drarivan.application;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.drarivan.iovedoez.R;
import com.drarivan.lgp2plib.LgP2P;
import com.drarivan.lgp2plib.lgP2PMange;
import com.leethink.badger.BadgeUtil;
import com.torbemex.ppcs_api.DPS_Service;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import wipnserver.WiPNServer;

import static com.torbemex.ppcs_api.PushTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's QR scan and push-notification paths, driven as a user meets them. */
@RunWith(RobolectricTestRunner.class)
public class HomePushQrTest {
    /**
     * DID of the push test's camera; the subscription check, the posted alarm and the expected
     * notification text all use it.
     */
    private static final String CAM = "EZCAM-700021-HOMEA";
    /**
     * Process-wide singleton, so devices added by one test stay unless tearDown removes them.
     */
    private final lgP2PMange mange = lgP2PMange.getInstance();
    private Context app;
    private ActivityController<HomeActivity> ctl;
    private HomeActivity home;
    private WiPNServer server;
    private ServiceController<DPS_Service> service;

    /**
     * The view modes are static and persist across tests; mVModel is set by reflection, with its
     * enum constant looked up by name from the field's own type.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        HomeActivity.mHModel = HomeActivity.HModel.Dev;
        Field f = HomeActivity.class.getDeclaredField("mVModel");
        f.setAccessible(true);
        f.set(null, Enum.valueOf((Class<Enum>) f.getType(), "List"));
        server = startServer(app);
    }

    @After
    public void tearDown() throws Exception {
        // Only the push and QR tests open home, so the activity is torn down only when openHome
        // ran.
        if (ctl != null) {
            if (!home.isFinishing()) home.finish();
            ctl.pause().stop().destroy();
        }
        stopPushService(service);
        // Iterates over a copy so removing devices from P2PDevList does not disturb the loop.
        for (LgP2P dev : new ArrayList<>(mange.P2PDevList)) mange.lgRemoveDevList(app, dev);
        mange.P2PDevList.clear();
        mange.P2PDev = null;
        // Cleared so a later test's scanner does not read this test's image.
        System.clearProperty(CaptureActivity.IMAGE_PROPERTY);
        stopServer(server);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openHome() {
        ctl = Robolectric.buildActivity(HomeActivity.class).setup();
        home = ctl.get();
        // Runs work posted during create, start and resume before the test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pictureWithoutQrCodeGivesQrFailedMessage() throws Exception {
        Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // A uniform white 300x300 image holds no QR code for the scanner to find.
        blank.eraseColor(Color.WHITE);
        File png = File.createTempFile("noqr", ".png");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        blank.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        Files.write(png.toPath(), bytes.toByteArray());
        System.setProperty(CaptureActivity.IMAGE_PROPERTY, png.getPath());
        openHome();

        assertTrue(home.findViewById(R.id.HomeAddDevBtn).performClick());
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        // The scanner finishes during setup, so its result code and intent are already set.
        assertTrue(scanner.isFinishing());
        // Delivers the scanner's result to home as onActivityResult would.
        shadowOf(home).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(home.getString(R.string.ShowMsg_QRCodeFailed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alarmNotificationTapOpensThatCameraAndResumeClearsBadge() throws Exception {
        LgP2P dev = new LgP2P(app, "Porch", CAM, "", "1");
        assertEquals(0, mange.AddP2PDev(app, dev));
        openHome();
        // HomeActivity's worker keeps the saved camera subscribed and starts the push service.
        waitFor("the subscription", () -> subscribed(server, "DPS").contains(CAM));
        // Started only after the subscription is seen, so the posted alarm has a subscriber to
        // reach.
        service = startPushService(app);

        // Same pattern as the time in the expected notification text, which must match exactly.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        server.post(CAM, 0, now, "rec.mp4", "0");
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        waitFor("the notification", () -> nm.getAllNotifications().size() == 1);
        Notification n = nm.getAllNotifications().get(0);
        assertEquals("Motion detected", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Camera " + CAM + " detected motion at " + now, n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, BadgeUtil.getBadgeCount());

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // Dropped so the wait below sees only activities started after the tap.
        shadowOf(home).clearNextStartedActivities();
        // Tapping the notification while home is on screen: pause, receive the intent, resume.
        ctl.pause().newIntent(tap).resume().postResume();
        waitFor("the live view", () -> {
            Intent next = shadowOf(home).peekNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals(CAM, mange.P2PDev.Did);
        // The badge set to 1 by the alarm is back to 0 after the resume.
        assertEquals(0, BadgeUtil.getBadgeCount());
    }
}
