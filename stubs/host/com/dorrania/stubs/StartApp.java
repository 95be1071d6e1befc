/*
 * The app's start in its host, Robolectric: starts the launcher activity named in the manifest,
 * does the host's part (Host), and prints the screen the app lands on: its class and visible
 * texts. Given -Dphone=... and -Dpassword=..., it signs in on the sign-in screen as a user would,
 * against the stand-ins of the provider's SIP server and web API. Run it with the README's start
 * command.
 */
package com.dorrania.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.dorrania.app.R;
import com.dorrania.app.ui.welcome.Registeration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowEmbeddedActivity.class, RealActivityGroup.class, RealTabActivity.class,
        RealTabHost.class, RealTabSpec.class, ShadowSandboxAuthority.class })
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = land(Host.start(launcher, launch));

        String phone = System.getProperty("phone");
        SipServer server = new SipServer();
        ApiServer api = new ApiServer();
        if (phone != null && screen instanceof Registeration) {
            server.start();
            api.start();
            ((EditText) screen.findViewById(R.id.edt_mobile)).setText(phone);
            ((EditText) screen.findViewById(R.id.edt_password)).setText(System.getProperty("password", ""));
            screen.findViewById(R.id.btnlogin).performClick();
            final Activity signIn = screen;
            Host.runUntil(() -> signIn.isFinishing() || ShadowToast.getLatestToast() != null, 20000);
            screen = land(screen);
        }

        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : Host.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        Host.stopServices();
        server.stop();
        api.stop();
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
