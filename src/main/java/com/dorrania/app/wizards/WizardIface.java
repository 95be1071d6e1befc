package com.dorrania.app.wizards;

import android.content.Intent;

import com.dorrania.app.api.SipProfile;
import com.dorrania.app.models.Filter;
import com.dorrania.app.utils.PreferencesWrapper;

import java.util.List;

/**
 * An account wizard: the settings, filters and restart an account of its kind needs.
 */
public interface WizardIface {

	/** Sets the app settings this kind of account needs, inside the caller's editing batch. */
	void setDefaultParams(PreferencesWrapper prefs);

	/** The outgoing filters a new account of this kind starts with, or null for none. */
	List<Filter> getDefaultFilters(SipProfile acc);

	/** Whether the SIP service must restart once a new account of this kind is added. */
	boolean needRestart();

	/** Result of an activity the wizard started for the screen hosting it. */
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
