/*
 * The host's part that Robolectric lacks (see shared/android-host.md): tabs whose content is an
 * activity (TabActivity, LocalActivityManager) start as they do on a phone only with these shadows.
 * This one leaves TabHost to Android's own code.
 */
package com.dorrania.stubs;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
