/*
 * Checks the GoProfessional payment screen. With a network it loads a page carrying the stored
 * login number and password as URL parameters, and handing that URL back to the WebViewClient
 * marks the balance for an API update. With no network it shows a refresh link that loads the page
 * once a connection is back.
 */
package com.dorrania.app.ui.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import com.dorrania.app.R;
import com.dorrania.app.api.GlobalClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class GoProfessionalTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    @Before
    public void signIn() {
        // The password contains a space so that the test can see it URL-encoded.
        app.getSharedPreferences("default_pref_value", 0).edit()
                .putString("Login_Username", "1001").putString("Login_Password", "secret 1").commit();
    }

    private static ShadowWebView page(GoProfessional screen) {
        return shadowOf((WebView) screen.findViewById(R.id.fcLink));
    }

    @Test
    public void loadsPaymentPageForUserAndRevisitMarksBalanceForUpdate() {
        GoProfessional screen = Robolectric.buildActivity(GoProfessional.class).setup().get();
        String url = page(screen).getLastLoadedUrl();
        // secret 1 arrives as secret%201, so the password is encoded, and the two parameters end
        // the URL in this order.
        assertTrue(url, url.endsWith("&sip_username=1001&sip_password=secret%201"));

        WebView web = screen.findViewById(R.id.fcLink);
        page(screen).getWebViewClient().shouldOverrideUrlLoading(web, url);
        assertTrue(GlobalClass.getInstance().getIsBalanceApiUpdate(app));
    }

    @Test
    public void withoutNetworkShowsRefreshWhichLoadsThePageOnceBack() {
        // A null active network is how the screen is made to see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        GoProfessional screen = Robolectric.buildActivity(GoProfessional.class).setup().get();
        View refresh = screen.findViewById(R.id.txtRefresh);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        // Nothing may be loaded while offline.
        assertNull(page(screen).getLastLoadedUrl());

        // A connected Wi-Fi network is put in place before the tap, so the refresh finds a
        // connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        refresh.performClick();
        assertEquals(View.GONE, refresh.getVisibility());
        assertTrue(page(screen).getLastLoadedUrl().contains("sip_username=1001"));
    }
}
