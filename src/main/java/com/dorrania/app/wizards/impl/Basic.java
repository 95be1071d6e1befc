package com.dorrania.app.wizards.impl;

import android.content.Intent;

import com.dorrania.app.api.SipProfile;
import com.dorrania.app.models.Filter;
import com.dorrania.app.utils.PreferencesWrapper;
import com.dorrania.app.wizards.WizardIface;

import java.util.List;

/**
 * The basic wizard, for a plain SIP account of the provider: calls offer the G.711 codecs (PCMU,
 * PCMA) unless the user chose otherwise; no filters; no restart.
 */
public class Basic implements WizardIface {

	private static final String[] CODECS = { "codec_PCMU", "codec_PCMA" };

	@Override
	public void setDefaultParams(PreferencesWrapper prefs) {
		for (String codec : CODECS) {
			if (!prefs.hasPreference(codec)) {
				prefs.setPreferenceBooleanValue(codec, true);
			}
		}
	}

	@Override
	public List<Filter> getDefaultFilters(SipProfile acc) {
		return null;
	}

	@Override
	public boolean needRestart() {
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The basic wizard starts no activity.
	}
}
