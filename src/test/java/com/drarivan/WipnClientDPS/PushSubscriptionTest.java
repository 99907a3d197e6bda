/*
 * Checks that lgWipnDps keeps the saved cameras subscribed on the WiPN server under both the "DPS"
 * and the "FCM" channel, and that it drops a camera once the camera is removed from the device
 * list. setUp starts a server for each test. tearDown removes every camera still held in cams and
 * then stops the server, so saved cameras do not carry over into other tests. The test loads the
 * DPS token and the data first. It then polls initialization until the server's subscribed sets
 * match the saved cameras. Next it removes one camera, resets the checks and polls again for the
 * smaller set.
 */
package com.drarivan.WipnClientDPS;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivan.lgp2plib.LgP2P;
import com.drarivan.lgp2plib.lgP2PMange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import wipnserver.WiPNServer;

import static com.torbemex.ppcs_api.PushTestSupport.*;
import static org.junit.Assert.*;

/**
 * lgWipnDps keeps the saved cameras subscribed for alarms on the (loopback) WiPN servers.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSubscriptionTest {
    private static final String CAM_A = "EZCAM-700001-PUSHA";
    private static final String CAM_B = "EZCAM-700002-PUSHB";
    private Context ctx;
    private WiPNServer server;
    /**
     * Cameras this test has saved. tearDown removes each one from the device list, so a camera
     * that the test deletes itself must also be taken out of this list, as is done with camB.
     */
    private final List<LgP2P> cams = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        server = startServer(ctx);
    }

    @After
    public void tearDown() {
        for (LgP2P dev : cams) lgP2PMange.getInstance().lgRemoveDevList(ctx, dev);
        stopServer(server);
    }

    @Test
    public void initializeAllSubscribesSavedCamerasAndUnsubscribesRemovedOnes() throws Exception {
        cams.add(saveCamera(ctx, CAM_A));
        LgP2P camB = saveCamera(ctx, CAM_B);
        cams.add(camB);
        lgWipnDps dps = new lgWipnDps();
        dps.LoadDpsToken(ctx);
        dps.loadData(ctx);

        // Two cameras must end up on both channels. initializeUntil keeps driving dps until this
        // condition holds, so the test does not depend on how many passes subscribing takes.
        initializeUntil(dps, ctx, () -> subscribed(server, "DPS").equals(setOf(CAM_A, CAM_B))
                && subscribed(server, "FCM").equals(setOf(CAM_A, CAM_B)));
        // The DPS token is read back from the "IoVedoEZ" preferences. Every subscription must
        // carry that token when its channel is "DPS", and the FCM_TOKEN value for any other
        // channel.
        SharedPreferences prefs = ctx.getSharedPreferences("IoVedoEZ", Context.MODE_PRIVATE);
        String dpsToken = prefs.getString("DPS_TOKEN", "");
        assertTrue("the DPS token is the one the server handed out", server.getTokens().contains(dpsToken));
        for (WiPNServer.Subscription s : server.getSubscriptions()) {
            assertEquals(s.ag.equals("DPS") ? dpsToken : prefs.getString("FCM_TOKEN", ""), s.info);
        }

        // Removing camB from the manager and from cams keeps tearDown from removing it a second
        // time.
        lgP2PMange.getInstance().lgRemoveDevList(ctx, camB);
        cams.remove(camB);
        // The subscription checks are reset before the second wait, which then expects only CAM_A
        // on both channels, so CAM_B must have been unsubscribed.
        dps.ResetAllChkSub();
        initializeUntil(dps, ctx, () -> subscribed(server, "DPS").equals(setOf(CAM_A))
                && subscribed(server, "FCM").equals(setOf(CAM_A)));
    }
}
