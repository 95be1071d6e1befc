/*
 * The app's start in its host, Robolectric: starts the launcher activity named in the manifest,
 * does the host's part (Host), and prints the screen the app lands on: its class and visible
 * texts. Run it with the README's start command.
 */
package com.dorrania.stubs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = land(Robolectric.buildActivity(launcher, launch).setup().get());

        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : Host.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
    }

    /** Follows the screens the app moves on to until one stays. */
    private static Activity land(Activity screen) {
        Host.runUntil(() -> false, 300);
        for (Activity next; screen.isFinishing() && (next = Host.follow(screen)) != null; ) {
            screen = next;
            Host.runUntil(() -> false, 300);
        }
        return screen;
    }
}
