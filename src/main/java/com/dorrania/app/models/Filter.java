package com.dorrania.app.models;

import android.content.ContentValues;

/**
 * An outgoing filter of an account, as stored in the provider's outgoing_filters table.
 */
public class Filter {

	/** Id of the account the filter belongs to. */
	public int account;

	public ContentValues getDbContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("account", account);
		return cv;
	}
}
