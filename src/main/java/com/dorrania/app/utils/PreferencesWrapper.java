package com.dorrania.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, in the default shared preferences. Values set between startEditing() and
 * endEditing() are written together by endEditing(); outside such a batch each value is written
 * at once.
 */
public class PreferencesWrapper {

	private final SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	public PreferencesWrapper(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void startEditing() {
		editor = prefs.edit();
	}

	public void endEditing() {
		if (editor != null) {
			editor.commit();
			editor = null;
		}
	}

	public void setPreferenceBooleanValue(String key, boolean value) {
		if (editor != null) {
			editor.putBoolean(key, value);
		} else {
			prefs.edit().putBoolean(key, value).commit();
		}
	}

	public boolean getPreferenceBooleanValue(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	/** Whether the setting is stored (values of a batch not yet ended are not). */
	public boolean hasPreference(String key) {
		return prefs.contains(key);
	}
}
