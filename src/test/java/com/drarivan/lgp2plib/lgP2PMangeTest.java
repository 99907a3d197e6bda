/*
 * Robolectric tests of the lgP2PMange singleton cover adding, saving, rereading and removing
 * cameras, attaching listeners, and keeping Wi-Fi passwords. The manager is one shared instance,
 * so anything a test adds stays in P2PDevList until tearDown removes every camera through
 * lgRemoveDevList and clears the current device. Each camera is built by one helper that gives it
 * a password taken from its name and play type "2", so the values read back from storage can be
 * checked exactly.
 */
package com.drarivan.lgp2plib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

/** The saved cameras and Wi-Fi passwords every screen shares (cameras of no folder: they stay offline). */
@RunWith(RobolectricTestRunner.class)
public class lgP2PMangeTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final lgP2PMange mange = lgP2PMange.getInstance();

    @After
    public void tearDown() {
        // The loop walks a copy because each removal takes the camera out of P2PDevList itself, as
        // the removal test shows with an index of -1.
        for (LgP2P dev : new ArrayList<>(mange.P2PDevList)) mange.lgRemoveDevList(ctx, dev);
        mange.P2PDev = null;
    }

    private LgP2P camera(String name, String did) {
        // For example, name "Attic" gives password "pw-Attic", and the play type "2" is read back
        // as the int PlayType 2.
        return new LgP2P(ctx, name, did, "pw-" + name, "2");
    }

    private static LgP2P.LgP2PInterface listener() {
        // Every call on this listener returns null; the tests only compare which listener object
        // each camera holds.
        return (LgP2P.LgP2PInterface) Proxy.newProxyInstance(LgP2P.LgP2PInterface.class.getClassLoader(),
                new Class<?>[] { LgP2P.LgP2PInterface.class }, (p, m, a) -> null);
    }

    @Test
    public void savedListComesBackFromStorageWithoutDuplicates() {
        // A result of 0 means the camera was added; reusing the DID of Kitchen gives a nonzero
        // result and leaves the list at two.
        assertEquals(0, mange.AddP2PDev(ctx, camera("Kitchen", "NONE-000001-AAAAA")));
        assertEquals(0, mange.AddP2PDev(ctx, camera("Attic", "NONE-000002-AAAAA")));
        assertNotEquals(0, mange.AddP2PDev(ctx, camera("Again", "NONE-000001-AAAAA")));
        assertEquals(2, mange.P2PDevList.size());

        // The push service reads the DIDs from storage, with no list in memory.
        ArrayList<String> dids = mange.lgReadDevDidList(ctx);
        // Storage keeps the cameras in the order they were added.
        assertEquals(Arrays.asList("NONE-000001-AAAAA", "NONE-000002-AAAAA"), dids);
        assertTrue(mange.lgCheckP2PDevExsit(dids, "NONE-000002-AAAAA"));
        assertFalse(mange.lgCheckP2PDevExsit(dids, "NONE-000003-AAAAA"));

        // A second read keeps the cameras already loaded; a fresh start brings back what was saved.
        mange.lgReadDevList(ctx);
        assertEquals(2, mange.P2PDevList.size());
        // Each camera's P2P context is disconnected and released before the in-memory list is
        // cleared, so the next read rebuilds the cameras from storage alone.
        for (LgP2P dev : new ArrayList<>(mange.P2PDevList)) {
            dev.DisConnectP2P(dev.P2PCntx);
            dev.ReleaselgP2PLib(dev.P2PCntx);
        }
        mange.P2PDevList.clear();
        mange.lgReadDevList(ctx);
        LgP2P attic = mange.lgGetDev("NONE-000002-AAAAA");
        assertEquals("Attic", attic.Name);
        assertEquals("pw-Attic", attic.Pwd);
        assertEquals(2, attic.PlayType);
        // Attic was added second, so after the reload its index is 1.
        assertEquals(1, mange.getItemIndx(attic));
    }

    @Test
    public void removeForgetsAndDetachesTheCamera() {
        LgP2P dev = camera("Shed", "NONE-000004-AAAAA");
        mange.AddP2PDev(ctx, dev);
        dev.Interface = listener();
        mange.P2PDev = dev;

        // Removing the camera that is also the current device clears its listener and P2PDev, as
        // well as its stored entry.
        mange.lgRemoveDevList(ctx, dev);
        assertNull(mange.lgCheckP2PDevExsit("NONE-000004-AAAAA"));
        assertEquals(-1, mange.getItemIndx(dev));
        assertTrue(mange.lgReadDevDidList(ctx).isEmpty());
        assertNull(dev.Interface);
        assertNull(mange.P2PDev);
    }

    @Test
    public void listenerForOneCameraDetachesTheOthers() {
        LgP2P a = camera("A", "NONE-000005-AAAAA"), b = camera("B", "NONE-000006-AAAAA");
        mange.AddP2PDev(ctx, a);
        mange.AddP2PDev(ctx, b);
        LgP2P.LgP2PInterface all = listener(), one = listener();

        mange.lgSetDevInterface(all);
        assertSame(all, a.Interface);
        assertSame(all, b.Interface);
        // Passing a camera's context gives that camera the listener and takes the listener away
        // from every other camera.
        mange.lgSetDevInterface(one, b.P2PCntx);
        assertNull(a.Interface);
        assertSame(one, b.Interface);
    }

    @Test
    public void wifiPasswordsAreKeptPerNetwork() {
        assertTrue(mange.lgAddWiFiItem("Home", "secret1"));
        // The same network and password pair is refused, while a new password for the same network
        // is accepted and replaces the old one; an empty name is refused.
        assertFalse(mange.lgAddWiFiItem("Home", "secret1"));
        assertTrue(mange.lgAddWiFiItem("Home", "secret2"));
        assertFalse(mange.lgAddWiFiItem("", "x"));
        mange.lgSaveWiFiList(ctx);
        // Office is added after the save, so reading the list back from storage drops it.
        mange.lgAddWiFiItem("Office", "unsaved");

        mange.lgReadWiFiList(ctx);
        assertEquals("secret2", mange.lgCheckWiFiItem("Home").Pwd);
        assertNull(mange.lgCheckWiFiItem("Office"));
        assertNull(mange.lgCheckWiFiItem(""));
    }
}
