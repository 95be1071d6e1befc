/*
 * Builds the codec settings in code as one checkbox per codec, keyed "codec_PCMU" and "codec_PCMA"
 * in the default shared preferences. Both default to on.
 */
package com.dorrania.app.ui.prefs;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

/**
 * The audio codecs that calls offer, each on or off.
 */
public class CodecsFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
		screen.addPreference(codec("codec_PCMU", "PCMU (G.711 \u00b5-law)"));
		screen.addPreference(codec("codec_PCMA", "PCMA (G.711 A-law)"));
		setPreferenceScreen(screen);
	}

	private CheckBoxPreference codec(String key, String title) {
		CheckBoxPreference pref = new CheckBoxPreference(getActivity());
		pref.setKey(key);
		pref.setTitle(title);
		// A codec whose key was never stored shows as on.
		pref.setDefaultValue(true);
		return pref;
	}
}
