package com.dorrania.app.utils;

/**
 * What this distribution of the app shows.
 */
public final class CustomDistribution {

	private CustomDistribution() {
	}

	/**
	 * Whether a first-settings screen follows the first sign-in. This distribution has none (no
	 * activity answers "com.dorrania.app.ui.action.PREFS_FAST"), so setup counts as done at once.
	 */
	public static boolean showFirstSettingScreen() {
		return false;
	}
}
