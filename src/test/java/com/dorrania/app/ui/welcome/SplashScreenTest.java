package com.dorrania.app.ui.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorrania.app.api.SipProfile;
import com.dorrania.app.ui.SipHome;
import com.dorrania.stubs.Host;
import com.dorrania.stubs.SipServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    private final SipServer server = new SipServer();

    @After
    public void stop() {
        Host.stopServices();
        server.stop();
    }

    /** Starts the splash screen with a stored account of 1001 and the password given. */
    private SplashScreen startWithAccount(String password) throws Exception {
        server.start();
        SipServer.storeAccount(RuntimeEnvironment.getApplication(), "1001", password);
        final SplashScreen splash = Host.start(SplashScreen.class, new Intent());
        assertTrue(Host.runUntil(splash::isFinishing, 20000));
        return splash;
    }

    private static String next(SplashScreen splash) {
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void withNoStoredAccountOpensSignIn() {
        SplashScreen splash = Host.start(SplashScreen.class, new Intent());

        assertEquals(Registeration.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedAccountRegistersAgainAndOpensHome() throws Exception {
        assertEquals(SipHome.class.getName(), next(startWithAccount("secret1")));
    }

    @Test
    public void passwordChangedOnTheServerReturnsToSignInWhichUpdatesTheAccount() throws Exception {
        Registeration signIn = (Registeration) Host.follow(startWithAccount("an old password"));
        RegisterationTest.login(signIn, "1001", "secret1", false);

        assertTrue(signIn.isFinishing());
        assertEquals(1, RuntimeEnvironment.getApplication().getContentResolver().query(SipProfile.ACCOUNT_URI, null, null, null, null).getCount());
    }
}
