package com.dorrania.app.api;

import android.net.Uri;

/**
 * Addresses of the app's content provider (com.dorrania.app.db.DBProvider).
 */
public final class SipManager {

	public static final String AUTHORITY = "com.dorrania.app.db";

	/** Outgoing filters, one row per filter of an account. */
	public static final Uri FILTER_URI = Uri.parse("content://" + AUTHORITY + "/outgoing_filters");

	/** Call log; a row's uri is this one with the row id appended. */
	public static final Uri CALLLOG_URI = Uri.parse("content://" + AUTHORITY + "/calllogs");

	private SipManager() {
	}
}
