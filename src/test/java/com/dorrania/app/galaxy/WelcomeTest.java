package com.dorrania.app.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.dorrania.app.R;
import com.dorrania.app.ui.SipHome;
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
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowEmbeddedActivity.class, RealActivityGroup.class, RealTabActivity.class,
        RealTabHost.class, RealTabSpec.class, ShadowSandboxAuthority.class })
public class WelcomeTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("fname", "Ann").commit();
        app.getSharedPreferences("default_pref_value", 0).edit().putString("Login_Username", "1001").commit();
    }

    /** Opens the home as sign-in does and answers its Home tab once the credit shows. */
    private static Welcome home() {
        Welcome welcome = (Welcome) Robolectric.buildActivity(SipHome.class).setup().get().getCurrentActivity();
        TextView credit = welcome.findViewById(R.id.textViewBalance);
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
        } finally {
            api.stop();
        }
    }

    @Test
    public void withNoAnswerShowsTheStoredCredit() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("credit", "3.21").commit();
        assertEquals("\u20ac3.21", ((TextView) home().findViewById(R.id.textViewBalance)).getText().toString());
    }
}
