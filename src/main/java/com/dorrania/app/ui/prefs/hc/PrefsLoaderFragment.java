/*
 * Builds, in code, two text fields stored under "fname" and "msidn" in the default shared
 * preferences. SipHome reads "fname" only in its onCreate, so an edit reaches the Contacts tab
 * only once SipHome is created again.
 */
package com.dorrania.app.ui.prefs.hc;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

/**
 * The user settings: the name ("fname") and number ("msidn") that the Home tab shows.
 */
public class PrefsLoaderFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
		screen.addPreference(text("fname", "Name"));
		screen.addPreference(text("msidn", "Number"));
		setPreferenceScreen(screen);
	}

	/**
	 * With no default value, a field stays empty until the user enters text. The dialog reuses the
	 * title.
	 */
	private EditTextPreference text(String key, String title) {
		EditTextPreference pref = new EditTextPreference(getActivity());
		pref.setKey(key);
		pref.setTitle(title);
		pref.setDialogTitle(title);
		return pref;
	}
}
