/*
 * The host's part that Robolectric lacks (see shared/android-host.md): tabs whose content is an
 * activity (TabActivity, LocalActivityManager) start as they do on a phone only with these shadows.
 * SDK 35 asks a system service that Robolectric does not serve before it starts an embedded
 * activity; this one answers as the phone does for the app's own activities: not a sandbox one.
 */
package com.dorrania.stubs;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSandboxAuthority {
    @Implementation
    public static boolean isSdkSandboxActivityIntent(Context c, Intent i) {
        return false;
    }
}
