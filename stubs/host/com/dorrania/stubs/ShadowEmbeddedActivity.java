/*
 * The host's part that Robolectric lacks (see shared/android-host.md): tabs whose content is an
 * activity (TabActivity, LocalActivityManager) start as they do on a phone only with these shadows.
 * This one answers getParent() as Android does: the activity that embeds this one.
 */
package com.dorrania.stubs;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@Implements(Activity.class)
public class ShadowEmbeddedActivity extends ShadowActivity {
    @RealObject Activity real;

    @Implementation
    protected Activity getParent() {
        return ReflectionHelpers.getField(real, "mParent");
    }
}
