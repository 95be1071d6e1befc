/*
 * Builds SipHome with the tab shadows and checks that it shows four tabs with Welcome current and
 * that it starts the Image_sync service. It then walks the options menu. Three items start
 * GoProfessional, MainPrefs and ContactUs. Delete all calls and new contact each switch to the
 * cdrs or Contact_tab tab and open an alert dialog with that title.
 */
package com.dorrania.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;

import com.dorrania.app.R;
import com.dorrania.app.galaxy.Allcontacts;
import com.dorrania.app.galaxy.Contact_tab;
import com.dorrania.app.galaxy.Image_sync;
import com.dorrania.app.galaxy.Welcome;
import com.dorrania.app.galaxy.cdrs;
import com.dorrania.app.ui.prefs.hc.MainPrefs;
import com.dorrania.app.ui.welcome.ContactUs;
import com.dorrania.app.ui.welcome.GoProfessional;
import com.dorrania.stubs.RealActivityGroup;
import com.dorrania.stubs.RealTabActivity;
import com.dorrania.stubs.RealTabHost;
import com.dorrania.stubs.RealTabSpec;
import com.dorrania.stubs.ShadowEmbeddedActivity;
import com.dorrania.stubs.ShadowSandboxAuthority;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowEmbeddedActivity.class, RealActivityGroup.class, RealTabActivity.class,
        RealTabHost.class, RealTabSpec.class, ShadowSandboxAuthority.class })
public class SipHomeTest {

    @Test
    public void opensFourTabsAndEachMenuItemOpensItsScreenOrActsOnItsTab() {
        SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
        assertEquals(4, home.getTabWidget().getTabCount());
        assertTrue(home.getCurrentActivity() instanceof Welcome);
        // getNextStartedService takes the first service started so far, which must be Image_sync.
        assertEquals(Image_sync.class.getName(),
                shadowOf(home.getApplication()).getNextStartedService().getComponent().getClassName());

        // RoboMenu is filled by the activity's own onCreateOptionsMenu, so every id checked below
        // must come from it.
        Menu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        int[] items = { SipHome.BUY_CREDIT, R.id.menu_usr_setting, SipHome.CONTACT_US, Allcontacts.NEW_CONTACT,
                SipHome.DELETE_ALL_CALLS };
        for (int id : items) {
            assertNotNull(menu.findItem(id));
        }

        assertOpens(home, SipHome.BUY_CREDIT, GoProfessional.class);
        assertOpens(home, R.id.menu_usr_setting, MainPrefs.class);
        assertOpens(home, SipHome.CONTACT_US, ContactUs.class);

        // This item starts no activity; it switches to the call log tab and asks for confirmation.
        shadowOf((Activity) home).clickMenuItem(SipHome.DELETE_ALL_CALLS);
        assertTrue(home.getCurrentActivity() instanceof cdrs);
        assertEquals("Delete all calls", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // Likewise, the new contact item switches to the contacts tab before asking.
        shadowOf((Activity) home).clickMenuItem(Allcontacts.NEW_CONTACT);
        assertTrue(home.getCurrentActivity() instanceof Contact_tab);
        assertEquals("New contact", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    // Each started intent is taken off the queue when read, so every call checks only the screen
    // that its own click opened.
    private static void assertOpens(SipHome home, int item, Class<? extends Activity> screen) {
        shadowOf((Activity) home).clickMenuItem(item);
        assertEquals(screen.getName(), shadowOf((Activity) home).getNextStartedActivity().getComponent().getClassName());
    }
}
