/*
 * Exercises the MainPrefs settings screen. Its two headers, User settings and Codecs, open pages
 * whose edits land in the default shared preferences. Back starts the home screen, and a screen
 * built while GlobalClass's chat update flag is yes is already finishing after setup.
 */
package com.dorrania.app.ui.prefs.hc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.dorrania.app.api.GlobalClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainPrefsTest {

    /** Opens the settings, taps the header and answers the page it shows. */
    private static PreferenceFragment open(int header) {
        MainPrefs prefs = Robolectric.buildActivity(MainPrefs.class).setup().get();
        // Tapping a header loads its page as a fragment; idling the main looper lets that
        // transaction run before the fragment is read.
        shadowOf(prefs.getListView()).performItemClick(header);
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) prefs.getFragmentManager().getFragments().get(0);
    }

    @Test
    public void headersOpenUserSettingsAndCodecs() {
        MainPrefs prefs = Robolectric.buildActivity(MainPrefs.class).setup().get();
        ListView headers = prefs.getListView();
        assertEquals(2, headers.getAdapter().getCount());
        assertEquals("User settings", ((PreferenceActivity.Header) headers.getAdapter().getItem(0)).title);
        assertEquals("Codecs", ((PreferenceActivity.Header) headers.getAdapter().getItem(1)).title);

        // open() builds a fresh MainPrefs each time, but all of them write to the same default
        // preferences that are read below.
        PreferenceFragment user = open(0);
        ((EditTextPreference) user.findPreference("fname")).setText("Ann");
        ((EditTextPreference) user.findPreference("msidn")).setText("4155550123");
        CheckBoxPreference pcmu = (CheckBoxPreference) open(1).findPreference("codec_PCMU");
        // PCMU is on by default.
        assertTrue(pcmu.isChecked());
        pcmu.setChecked(false);

        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(prefs);
        assertEquals("Ann", stored.getString("fname", ""));
        assertEquals("4155550123", stored.getString("msidn", ""));
        // The default passed here is true, so reading false proves that the unchecked value was
        // written.
        assertFalse(stored.getBoolean("codec_PCMU", true));
    }

    @Test
    public void backLeavesForHomeScreenAndFlaggedChatUpdateCloses() {
        MainPrefs prefs = Robolectric.buildActivity(MainPrefs.class).setup().get();
        prefs.onBackPressed();
        Intent home = shadowOf((Activity) prefs).getNextStartedActivity();
        // Back does not simply finish; it starts an intent in the home category.
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // GlobalClass hands out one shared instance, so the flag set here is seen by the screen
        // built next.
        GlobalClass.getInstance().setChatUpdate("yes");
        assertTrue(Robolectric.buildActivity(MainPrefs.class).setup().get().isFinishing());
    }
}
