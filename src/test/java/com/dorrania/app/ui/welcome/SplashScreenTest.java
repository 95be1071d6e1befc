/*
 * Tests the routing of the splash screen under Robolectric: with no stored account it opens
 * sign-in (Registeration) at once, and with one it waits for the stub SIP server's answer to the
 * account's registration. startWithAccount stores the account, starts the server and the splash,
 * and runs the main looper until the splash finishes. next pops the screen the splash asked for.
 * The @After step must run so the next test starts with no SIP service, no remembered screens and
 * a free server port.
 */
package com.dorrania.app.ui.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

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
        // Destroys the SIP service and forgets the screens, so the next test creates its own
        // service.
        Host.stopServices();
        // Stopping also works for a test that never started the server, since SipServer.stop
        // checks for a stack first.
        server.stop();
    }

    /** Starts the splash screen with a stored account of 1001, set up by the wizard and with the password given. */
    private SplashScreen startWithAccount(String password, String wizard) throws Exception {
        ContentValues values = new ContentValues();
        values.put("wizard", wizard);
        // The server must be listening before the splash starts, or its registration goes
        // unanswered.
        server.start();
        long id = SipServer.storeAccount(RuntimeEnvironment.getApplication(), "1001", password);
        // The wizard is set by a separate update on the row whose id storeAccount returned.
        RuntimeEnvironment.getApplication().getContentResolver().update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, id), values, null, null);
        final SplashScreen splash = Host.start(SplashScreen.class, new Intent());
        // Runs the main looper and hands on service starts for up to 20 seconds; the test fails if
        // the splash has not finished by then.
        assertTrue(Host.runUntil(splash::isFinishing, 20000));
        return splash;
    }

    private static String next(SplashScreen splash) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the
        // following start or null.
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void withNoStoredAccountOpensSignIn() {
        SplashScreen splash = Host.start(SplashScreen.class, new Intent());

        assertEquals(Registeration.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storedAccountRegistersAgainOpensHomeOnceAndKeepsItsWizard() throws Exception {
        SplashScreen splash = startWithAccount("secret1", "EXPERT");

        assertEquals(SipHome.class.getName(), next(splash));
        // Nothing after the home screen: it was started exactly once.
        assertNull(shadowOf(splash).getNextStartedActivity());
        Cursor accounts = RuntimeEnvironment.getApplication().getContentResolver().query(SipProfile.ACCOUNT_URI, null, null, null, null);
        accounts.moveToFirst();
        assertEquals("EXPERT", new SipProfile(accounts).wizard);
    }

    @Test
    public void passwordChangedOnTheServerReturnsToSignInWhichUpdatesTheAccount() throws Exception {
        // The stored password is not the user's, so the server rejects it and the splash sends the
        // user to sign-in; follow destroys the finished splash and starts that screen.
        Registeration signIn = (Registeration) Host.follow(startWithAccount("an old password", "BASIC"));
        RegisterationTest.login(signIn, "1001", "secret1", false);

        assertTrue(signIn.isFinishing());
        // One row means sign-in updated the stored account rather than adding a second.
        assertEquals(1, RuntimeEnvironment.getApplication().getContentResolver().query(SipProfile.ACCOUNT_URI, null, null, null, null).getCount());
    }
}
