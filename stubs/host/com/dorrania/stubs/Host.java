/*
 * The host's part that Robolectric lacks (see shared/android-host.md): it creates the app's own
 * SIP service where the app starts or binds it, runs the main looper while the app waits on
 * background work, follows the screens the app starts, and reads a screen's visible texts.
 * It is not the app's code: the phone's system does this part on a device.
 */
package com.dorrania.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrania.app.service.SipService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

public final class Host {

    private static ServiceController<SipService> sipService;
    private static final Map<Activity, ActivityController<?>> activities = new HashMap<Activity, ActivityController<?>>();

    private Host() {
    }

    /** The SIP service as the system would run it: one instance, created at the first start or bind. */
    public static SipService sipService() {
        if (sipService == null) {
            Application app = RuntimeEnvironment.getApplication();
            sipService = Robolectric.buildService(SipService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, SipService.class), sipService.get().onBind(new Intent()));
        }
        return sipService.get();
    }

    /** Hands the service the starts the app asked for since the last call. */
    public static void deliverServiceStarts() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            if ("com.dorrania.app.service.SipService".equals(intent.getAction())) {
                sipService();
                sipService.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    /** Stops the service and forgets the screens, as the system does when the app ends. */
    public static void stopServices() {
        if (sipService != null) {
            sipService.destroy();
            sipService = null;
        }
        activities.clear();
    }

    /**
     * Runs the main looper and hands on service starts until the condition holds or the time is
     * up; answers the condition.
     */
    public static boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            deliverServiceStarts();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Starts an activity as the system does, keeping it so that it can be ended as the system does. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.put(controller.get(), controller);
        return controller.get();
    }

    /**
     * Ends the screen if it finished, as the system does, then starts the activity it asked for,
     * if any, and answers it (or null).
     */
    public static Activity follow(Activity from) {
        ActivityController<?> ended = activities.remove(from);
        if (ended != null && from.isFinishing()) {
            ended.destroy();
        }
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** The texts a person sees on the screen: its visible text views, then the latest toast. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            texts.add("(toast) " + toast);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (text.getTransformationMethod() instanceof PasswordTransformationMethod
                    && text.getText().length() > 0) {
                shown = "*".repeat(text.getText().length());
            }
            if (shown != null && shown.length() > 0) {
                texts.add(shown.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
