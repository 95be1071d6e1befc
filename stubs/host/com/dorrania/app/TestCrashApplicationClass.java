/*
 * The host's part for the app's Application under Robolectric, which creates a new Application for
 * every test in one process, where a device creates one per process. ACRA may be set up once per
 * process, so this clears its record of the previous Application before the app's own start runs.
 * Robolectric uses it in place of CrashApplicationClass because of its "Test" prefix.
 */
package com.dorrania.app;

import org.acra.ACRA;
import org.robolectric.util.ReflectionHelpers;

public class TestCrashApplicationClass extends CrashApplicationClass {

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(ACRA.class, "mApplication", null);
        super.onCreate();
    }
}
