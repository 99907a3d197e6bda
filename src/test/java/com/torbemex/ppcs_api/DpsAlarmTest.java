/*
 * End-to-end tests carry a camera's alarm from an in-process loopback push server to DPS_Service
 * and then read what it showed from the shadow NotificationManager. setUp starts the server and
 * clears the client's static state; each test saves cameras, lets lgWipnDps subscribe them until
 * the server's channel-0 DPS list matches, and only then starts the service. tearDown stops the
 * service first, then removes the saved cameras, then stops the server.
 */
package com.torbemex.ppcs_api;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.drarivan.WipnClientDPS.lgWipnDps;
import com.drarivan.lgp2plib.LgP2P;
import com.drarivan.lgp2plib.lgP2PMange;
import com.leethink.badger.BadgeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import wipnserver.WiPNServer;

import static com.torbemex.ppcs_api.PushTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A camera's alarm travels from the (loopback) push server to DPS_Service, which shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class DpsAlarmTest {
    private static final String CAM_A = "EZCAM-700011-ALRMA";
    private static final String CAM_B = "EZCAM-700012-ALRMB";
    private Context ctx;
    private WiPNServer server;
    private ServiceController<DPS_Service> service;
    private ShadowNotificationManager notifications;
    /**
     * These are the cameras saved by the test; tearDown removes each one from the shared manager.
     */
    private final List<LgP2P> cams = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        server = startServer(ctx);
        notifications = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() throws Exception {
        stopPushService(service);
        for (LgP2P dev : cams) lgP2PMange.getInstance().lgRemoveDevList(ctx, dev);
        stopServer(server);
    }

    /** Saves the cameras, lets lgWipnDps subscribe them, and starts the push service as it asks. */
    private void subscribeAndStartService(String... dids) throws Exception {
        for (String did : dids) cams.add(saveCamera(ctx, did));
        lgWipnDps dps = new lgWipnDps();
        dps.LoadDpsToken(ctx);
        dps.loadData(ctx);
        // Initialize_All is repeated until the server's DPS subscriptions equal exactly the given
        // DIDs, neither more nor fewer.
        initializeUntil(dps, ctx, () -> subscribed(server, "DPS").equals(setOf(dids)));
        service = startPushService(ctx);
    }

    private static String time(long ms) {
        // This uses the same pattern that appears in the notification text, so the expected text
        // can be rebuilt from it.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(ms));
    }

    @Test
    public void lowBatteryAlarmHasItsOwnText() throws Exception {
        subscribeAndStartService(CAM_A);
        String now = time(System.currentTimeMillis());

        // An event value of 1 gives the "Low battery" title and a text naming the camera and the
        // time.
        server.post(CAM_A, 1, now, "", "0");
        waitFor("the notification", () -> notifications.getAllNotifications().size() == 1);

        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("Low battery", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Camera " + CAM_A + " reported a low battery at " + now, n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void oldAlarmOrAlarmOfRemovedCameraShowsNoNotification() throws Exception {
        subscribeAndStartService(CAM_A, CAM_B);
        // camB is taken out of cams so tearDown does not remove it a second time.
        LgP2P camB = cams.remove(1);
        lgP2PMange.getInstance().lgRemoveDevList(ctx, camB);

        server.post(CAM_B, 0, time(System.currentTimeMillis()), "", "0");
        // This alarm is one minute old, while camB's alarm is current but its camera is no longer
        // saved.
        server.post(CAM_A, 0, time(System.currentTimeMillis() - 60000), "", "0");
        // Both alarms are still counted by the service and the badge even though neither one is
        // shown.
        waitFor("both alarms", () -> DPS_Service.count == 2);
        waitFor("the badge", () -> BadgeUtil.getBadgeCount() == 2);

        assertEquals(0, notifications.getAllNotifications().size());
    }

    @Test
    public void serviceStartedAtBootWaitsForTheAppsTokenThenShowsAlarms() throws Exception {
        cams.add(saveCamera(ctx, CAM_A));
        // The boot broadcast asks for the service to start before any token is loaded, and
        // startPushService picks up that request.
        new Alarm_Receiver().onReceive(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));
        service = startPushService(ctx);

        lgWipnDps dps = new lgWipnDps();
        dps.LoadDpsToken(ctx);
        dps.loadData(ctx);
        // The subscription is made only after the service is already running, and the alarm posted
        // after it must still be shown.
        initializeUntil(dps, ctx, () -> subscribed(server, "DPS").equals(setOf(CAM_A)));
        server.post(CAM_A, 0, time(System.currentTimeMillis()), "", "0");

        waitFor("the notification", () -> notifications.getAllNotifications().size() == 1);
    }
}
