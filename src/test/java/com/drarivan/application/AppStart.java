package com.drarivan.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivan.lgp2plib.LgP2P;
import com.drarivan.lgp2plib.lgP2PMange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command (see README), not a test: surefire runs it only when named with
 * -Dtest=AppStart. It saves the cameras named by -Dstart.cameras=DID[:password],... as if they had
 * been added before, launches StartActivity under Robolectric with the camera stand-in, follows the
 * splash to the home screen, prints what each screen shows and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String cam : System.getProperty("start.cameras", "").split(",")) {
            if (cam.isEmpty()) continue;
            String[] p = cam.split(":", 2);
            LgP2P dev = new LgP2P(app, p[0], p[0], p.length > 1 ? p[1] : "", "1");
            lgP2PMange.getInstance().AddP2PDev(app, dev);
        }
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        print(splash);
        Intent[] next = new Intent[1];
        LiveCamera.waitFor("the home screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 5000);
        Activity home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
        LiveCamera.run(Long.getLong("start.wait", 3000));
        print(home);
        File shot = new File(System.getProperty("start.screenshot", "target/screen-home.png"));
        try (FileOutputStream out = new FileOutputStream(shot)) {
            LiveCamera.shot(home.getWindow().getDecorView()).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + shot.getAbsolutePath());
    }

    private static void print(Activity activity) {
        StringBuilder sb = new StringBuilder("== " + activity.getClass().getSimpleName() + " ==\n");
        collect(activity.getWindow().getDecorView(), sb);
        System.out.println(sb);
    }

    /** The texts that the screen shows, one visible text view a line. */
    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
