/*
 * Opens SipHome as sign-in leaves it and reads its Welcome tab: the user's name and the credit.
 * The credit comes from ApiServer when one is running (12.345 shown as €12.34) and from the stored
 * credit preference when nothing answers. After a visit to the payment page, it comes from the
 * server again once home is paused and resumed. home() keeps the activity controller in a field so
 * that a test can drive that lifecycle afterwards.
 */
package com.dorrania.app.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorrania.app.R;
import com.dorrania.app.ui.SipHome;
import com.dorrania.app.ui.welcome.GoProfessional;
import com.dorrania.stubs.ApiServer;
import com.dorrania.stubs.Host;
import com.dorrania.stubs.RealActivityGroup;
import com.dorrania.stubs.RealTabActivity;
import com.dorrania.stubs.RealTabHost;
import com.dorrania.stubs.RealTabSpec;
import com.dorrania.stubs.ShadowEmbeddedActivity;
import com.dorrania.stubs.ShadowSandboxAuthority;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The same shadow set as SipHomeTest, which also opens SipHome and reads its current tab activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowEmbeddedActivity.class, RealActivityGroup.class, RealTabActivity.class,
        RealTabHost.class, RealTabSpec.class, ShadowSandboxAuthority.class })
public class WelcomeTest {

    private final Context app = RuntimeEnvironment.getApplication();

    // Seeds what signing in leaves behind: the display name that home() expects in txtviewuname,
    // and the login number in the default_pref_value file.
    @Before
    public void signIn() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("fname", "Ann").commit();
        app.getSharedPreferences("default_pref_value", 0).edit().putString("Login_Username", "1001").commit();
    }

    private ActivityController<SipHome> home;

    /** Opens the home as sign-in does and answers its Home tab once the credit shows. */
    private Welcome home() {
        home = Robolectric.buildActivity(SipHome.class).setup();
        // getCurrentActivity is the selected tab, which must be Welcome right after setup.
        Welcome welcome = (Welcome) home.get().getCurrentActivity();
        TextView credit = welcome.findViewById(R.id.textViewBalance);
        // The balance is filled in after setup, so any text at all ends the wait; each test then
        // checks which value arrived.
        assertTrue(Host.runUntil(() -> credit.getText().length() > 0, 10000));
        assertEquals("Ann", ((TextView) welcome.findViewById(R.id.txtviewuname)).getText().toString());
        return welcome;
    }

    @Test
    public void showsTheUsersNameAndCreditCutToTwoDecimals() throws Exception {
        ApiServer api = new ApiServer();
        api.start();
        try {
            assertEquals("\u20ac12.34", ((TextView) home().findViewById(R.id.textViewBalance)).getText().toString());
            // Whatever dialog was shown last must be closed once the credit is in.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            api.stop();
        }
    }

    @Test
    public void withNoAnswerShowsTheStoredCredit() {
        // No ApiServer is started, so the credit can only come from this stored value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("credit", "3.21").commit();
        assertEquals("\u20ac3.21", ((TextView) home().findViewById(R.id.textViewBalance)).getText().toString());
    }

    @Test
    public void creditBoughtOnThePaymentPageShowsWhenHomeIsBack() throws Exception {
        // 3.21 is on screen first, so seeing €12.34 later proves that the fresh value replaced it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("credit", "3.21").commit();
        TextView credit = home().findViewById(R.id.textViewBalance);
        ApiServer api = new ApiServer(); // the provider's credit, once bought: 12.345
        api.start();
        try {
            ShadowActivity shown = shadowOf((Activity) home.get());
            shown.clickMenuItem(SipHome.BUY_CREDIT);
            GoProfessional pay = Robolectric.buildActivity(GoProfessional.class, shown.getNextStartedActivity()).setup().get();
            WebView page = pay.findViewById(R.id.fcLink);
            // Handing the page's own URL back to its WebViewClient marks the balance for an API
            // update, as GoProfessionalTest checks. The server is already running for the refresh
            // that follows.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, shadowOf(page).getLastLoadedUrl());
            home.pause().resume();
            assertTrue(Host.runUntil(() -> credit.getText().toString().equals("\u20ac12.34"), 10000));
        } finally {
            api.stop();
        }
    }
}
