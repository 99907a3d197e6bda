package com.torbemex.ppcs_api;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.drarivan.WipnClientDPS.lgWipnDps;
import com.drarivan.lgp2plib.LgP2P;
import com.drarivan.lgp2plib.lgP2PMange;
import com.leethink.badger.BadgeUtil;
import com.ndt.ppcs_api.NDT_API;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import wipnserver.WiPNServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Puts the loopback WiPN/DPS server (stubs/java) behind the app for a test: started in-process on a
 * free port, with the NDT setting and the DPS_PORT meta-data pointed at it.
 */
public final class PushTestSupport {
    private PushTestSupport() {
    }

    public static WiPNServer startServer(Context context) throws Exception {
        WiPNServer server = new WiPNServer(0).start();
        System.setProperty(NDT_API.SERVER_PROPERTY, "127.0.0.1:" + server.getPort());
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putInt("DPS_PORT", server.getPort());
        // The client keeps its tokens, server list and DPS link in statics, as in one app process;
        // an earlier screen may have set them up against the default address.
        DPS_API.DPS_DeInitialize();
        lgWipnDps.DPS_token = "";
        lgWipnDps.FCM_token = "";
        lgWipnDps.gDID = "";
        lgWipnDps.SubNum = 0;
        lgWipnDps.SubDID = null;
        DPS_Service.count = 0;
        BadgeUtil.resetBadgeCount(context);
        return server;
    }

    public static void stopServer(WiPNServer server) {
        DPS_API.DPS_DeInitialize();
        if (server != null) server.stop();
        System.clearProperty(NDT_API.SERVER_PROPERTY);
    }

    /**
     * Starts DPS_Service the way the system does on the next start asked for it (lgWipnDps's
     * START_SERVICE action, or Alarm_Receiver's start at boot), with lgService bound in the same
     * process.
     */
    public static ServiceController<DPS_Service> startPushService(Context context) {
        Application app = (Application) context.getApplicationContext();
        Intent start;
        do {
            start = shadowOf(app).getNextStartedService();
            assertNotNull("a start of the push service was asked for", start);
        } while (!"com.torbemex.ppcs_api.DPS_Service.START_SERVICE".equals(start.getAction())
                && (start.getComponent() == null || !start.getComponent().getClassName().equals(DPS_Service.class.getName())));
        lgService cover = Robolectric.buildService(lgService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, lgService.class),
                cover.onBind(new Intent(app, lgService.class)));
        return Robolectric.buildService(DPS_Service.class, start).create().startCommand(0, 1);
    }

    /** Stops the service and waits for its reader thread to let the DPS library go. */
    public static void stopPushService(ServiceController<DPS_Service> service) throws InterruptedException {
        if (service == null) return;
        Thread reader = service.get().readthread;
        service.destroy();
        DPS_API.DPS_DeInitialize();
        if (reader != null) reader.join(5000);
    }

    /** Saves a camera the way the add-camera screen does. */
    public static LgP2P saveCamera(Context context, String did) {
        LgP2P dev = new LgP2P(context, did, did, "", "1");
        assertTrue(lgP2PMange.getInstance().AddP2PDev(context, dev) == 0);
        return dev;
    }

    /** The DIDs the server holds on channel 0 for one AG. */
    public static Set<String> subscribed(WiPNServer server, String ag) {
        Set<String> dids = new TreeSet<>();
        for (WiPNServer.Subscription s : server.getSubscriptions()) {
            if (s.ag.equals(ag) && s.ch.equals("0")) dids.add(s.did);
        }
        return dids;
    }

    /** Calls Initialize_All as HomeActivity's worker does, until cond holds. */
    public static void initializeUntil(lgWipnDps dps, Context context, BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            dps.Initialize_All(context);
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            assertTrue("push subscriptions did not settle", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
    }

    public static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    public static Set<String> setOf(String... dids) {
        Set<String> set = new TreeSet<>();
        for (String d : dids) set.add(d);
        return set;
    }
}
