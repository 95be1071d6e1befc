/*
 * Checks that ContactUs loads, into its fcLink WebView, a page whose URL ends in
 * /sipcontactus.html.
 */
package com.dorrania.app.ui.welcome;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dorrania.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    @Test
    public void loadsTheContactPage() {
        ContactUs screen = Robolectric.buildActivity(ContactUs.class).setup().get();
        String url = shadowOf((WebView) screen.findViewById(R.id.fcLink)).getLastLoadedUrl();
        // The URL doubles as the failure message, so a wrong page shows what was loaded.
        assertTrue(url, url.endsWith("/sipcontactus.html"));
    }
}
