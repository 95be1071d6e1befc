/*
 * The host's part that Robolectric lacks (see shared/android-host.md): tabs whose content is an
 * activity (TabActivity, LocalActivityManager) start as they do on a phone only with these shadows.
 * This one leaves TabActivity to Android's own code.
 */
package com.dorrania.stubs;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

@Implements(TabActivity.class)
public class RealTabActivity extends RealActivityGroup {
}
