/*
 * Signs in through the Registeration screen against a local SipServer and checks the results. The
 * right password starts SipHome once and stores one BASIC account with status 200; a wrong one
 * shows Unable to connect! and stays on the screen. A refused sign-in followed by a good one
 * leaves one account that calls use. Empty fields show their errors and send nothing, the sign-up
 * link opens a page with ACTION_VIEW, and remember me refills the next screen only when checked.
 * login() is shared so that a test can sign in twice on the same screen.
 */
package com.dorrania.app.ui.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorrania.app.R;
import com.dorrania.app.api.ISipService;
import com.dorrania.app.api.SipManager;
import com.dorrania.app.api.SipProfile;
import com.dorrania.app.api.SipProfileState;
import com.dorrania.app.ui.SipHome;
import com.dorrania.stubs.Host;
import com.dorrania.stubs.SipServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterationTest {
    private final SipServer server = new SipServer();
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void startServer() throws Exception {
        server.start();
    }

    @After
    public void stop() {
        // Stops the services started during the test before the server they talk to.
        Host.stopServices();
        server.stop();
    }

    private Registeration signIn(String number, String password, boolean remember) {
        return login(Host.start(Registeration.class, new Intent()), number, password, remember);
    }

    /** Types the number and password into the sign-in screen, presses Login and waits for the answer. */
    static Registeration login(Registeration screen, String number, String password, boolean remember) {
        // Clearing toasts first means the wait below can end only on a toast from this attempt.
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.edt_mobile)).setText(number);
        ((EditText) screen.findViewById(R.id.edt_password)).setText(password);
        ((CheckBox) screen.findViewById(R.id.chkRemember)).setChecked(remember);
        screen.findViewById(R.id.btnlogin).performClick();
        // The wait ends when the screen finishes on success or when a toast appears. Its result is
        // not checked, so callers assert the outcome.
        Host.runUntil(() -> screen.isFinishing() || ShadowToast.getLatestToast() != null, 20000);
        return screen;
    }

    @Test
    public void rightPasswordOpensHomeWithOneRegisteredAccount() {
        Registeration screen = signIn("1001", "secret1", false);

        assertEquals(SipHome.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // A second read is null, so exactly one activity was started.
        assertNull(shadowOf(screen).getNextStartedActivity());
        Cursor accounts = resolver.query(SipProfile.ACCOUNT_URI, null, null, null, null);
        assertEquals(1, accounts.getCount());
        accounts.moveToFirst();
        assertEquals("BASIC", new SipProfile(accounts).wizard);
        long id = new SipProfile(accounts).id;
        Cursor status = resolver.query(ContentUris.withAppendedId(SipProfile.ACCOUNT_STATUS_ID_URI_BASE, id), null, null, null, null);
        status.moveToFirst();
        // The registration status of that account is read by its id and must be 200.
        assertEquals(200, new SipProfileState(status).getStatusCode());
    }

    @Test
    public void wrongPasswordSaysUnableToConnectAndStays() {
        Registeration screen = signIn("1001", "wrong", false);

        assertEquals("Unable to connect!", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void signInAfterARefusedOneUpdatesTheAccountThatCallsUse() throws Exception {
        Registeration screen = signIn("1002", "wrong", false);
        // The same screen, left open by the refusal, is used again.
        login(screen, "1001", "secret1", false);

        assertTrue(screen.isFinishing());
        Cursor accounts = resolver.query(SipProfile.ACCOUNT_URI, null, null, null, null);
        assertEquals(1, accounts.getCount());
        accounts.moveToFirst();
        // As the lists call: with the first stored account. 1001's credentials pass, so the number is unknown (404), not 403.
        ISipService.Stub.asInterface(Host.sipService().onBind(new Intent())).makeCall("999", (int) new SipProfile(accounts).id);
        // A fresh query runs on each poll until exactly one 404 entry appears in the call log.
        assertTrue(Host.runUntil(() -> resolver.query(SipManager.CALLLOG_URI, null, "status_code = 404", null, null).getCount() == 1, 10000));
    }

    @Test
    public void emptyNumberOrPasswordShowsTheFieldsErrorAndSendsNothing() {
        Registeration screen = Host.start(Registeration.class, new Intent());
        EditText number = screen.findViewById(R.id.edt_mobile);
        EditText password = screen.findViewById(R.id.edt_password);
        screen.findViewById(R.id.btnlogin).performClick();
        // With both fields empty, only the number's error is checked first.
        assertEquals(screen.getString(R.string.err_username), number.getError().toString());

        number.setText("1001");
        screen.findViewById(R.id.btnlogin).performClick();
        assertEquals(screen.getString(R.string.err_password), password.getError().toString());
        // A condition that never holds just lets 500 ms pass, giving any stray sign-in time to
        // show up.
        Host.runUntil(() -> false, 500);
        // No service started and no account stored: the empty attempts sent nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(0, resolver.query(SipProfile.ACCOUNT_URI, null, null, null, null).getCount());
    }

    @Test
    public void signUpLinkOpensTheSignUpPage() {
        Registeration screen = Host.start(Registeration.class, new Intent());
        screen.findViewById(R.id.txtSignup).performClick();

        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.vendor.example/NewSite/mobile/sipuser.html", view.getDataString());
    }

    @Test
    public void rememberMeFillsTheNextSignInOnlyWhenChecked() {
        signIn("1001", "secret1", true);
        Registeration next = Host.start(Registeration.class, new Intent());
        assertEquals("1001", ((EditText) next.findViewById(R.id.edt_mobile)).getText().toString());
        assertEquals("secret1", ((EditText) next.findViewById(R.id.edt_password)).getText().toString());

        // Signing in again with remember unchecked must clear what the first sign-in remembered.
        signIn("1001", "secret1", false);
        next = Host.start(Registeration.class, new Intent());
        assertEquals("", ((EditText) next.findViewById(R.id.edt_mobile)).getText().toString());
        assertEquals("", ((EditText) next.findViewById(R.id.edt_password)).getText().toString());
    }
}
