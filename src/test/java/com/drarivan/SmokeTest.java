package com.drarivan;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class SmokeTest {
    @Test public void resources() {
        assertEquals("IoVedoEZ", RuntimeEnvironment.getApplication().getString(com.drarivan.iovedoez.R.string.app_name));
        System.loadLibrary("lgP2P");
    }
}
