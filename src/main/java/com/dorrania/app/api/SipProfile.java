package com.dorrania.app.api;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * A SIP account, as stored in the provider's accounts table. Field names are the column names.
 */
public class SipProfile {

	public static final Uri ACCOUNT_URI = Uri.parse("content://" + SipManager.AUTHORITY + "/accounts");
	/** Append an account id to address one account. */
	public static final Uri ACCOUNT_ID_URI_BASE = ACCOUNT_URI;
	public static final Uri ACCOUNT_STATUS_URI = Uri.parse("content://" + SipManager.AUTHORITY + "/accounts_status");
	/** Append an account id to address that account's status. */
	public static final Uri ACCOUNT_STATUS_ID_URI_BASE = ACCOUNT_STATUS_URI;

	/** Separator of the proxies in their column. */
	private static final String PROXIES_SEPARATOR = "|";

	/** Row id; -1 for an account not stored yet. */
	public long id = -1L;
	public String wizard;
	public String display_name;
	public String username;
	public String acc_id;
	public String reg_uri;
	public String[] proxies;
	public String realm;
	/** The password. */
	public String data;
	public String scheme;
	public int datatype;
	public int transport;
	public boolean use_rfc5626;
	public String rfc5626_instance_id;
	public String vm_nbr;
	public boolean active = true;

	public SipProfile() {
	}

	/**
	 * Reads the current row of the cursor; fields whose column the cursor does not hold keep their
	 * defaults.
	 */
	public SipProfile(Cursor c) {
		int i;
		if ((i = c.getColumnIndex("id")) >= 0) {
			id = c.getLong(i);
		}
		if ((i = c.getColumnIndex("active")) >= 0) {
			active = c.getInt(i) != 0;
		}
		if ((i = c.getColumnIndex("wizard")) >= 0) {
			wizard = c.getString(i);
		}
		if ((i = c.getColumnIndex("display_name")) >= 0) {
			display_name = c.getString(i);
		}
		if ((i = c.getColumnIndex("acc_id")) >= 0) {
			acc_id = c.getString(i);
		}
		if ((i = c.getColumnIndex("reg_uri")) >= 0) {
			reg_uri = c.getString(i);
		}
		if ((i = c.getColumnIndex("proxies")) >= 0) {
			String joined = c.getString(i);
			proxies = TextUtils.isEmpty(joined) ? null : TextUtils.split(joined, "\\" + PROXIES_SEPARATOR);
		}
		if ((i = c.getColumnIndex("realm")) >= 0) {
			realm = c.getString(i);
		}
		if ((i = c.getColumnIndex("scheme")) >= 0) {
			scheme = c.getString(i);
		}
		if ((i = c.getColumnIndex("username")) >= 0) {
			username = c.getString(i);
		}
		if ((i = c.getColumnIndex("datatype")) >= 0) {
			datatype = c.getInt(i);
		}
		if ((i = c.getColumnIndex("data")) >= 0) {
			data = c.getString(i);
		}
		if ((i = c.getColumnIndex("transport")) >= 0) {
			transport = c.getInt(i);
		}
		if ((i = c.getColumnIndex("use_rfc5626")) >= 0) {
			use_rfc5626 = c.getInt(i) != 0;
		}
		if ((i = c.getColumnIndex("rfc5626_instance_id")) >= 0) {
			rfc5626_instance_id = c.getString(i);
		}
		if ((i = c.getColumnIndex("vm_nbr")) >= 0) {
			vm_nbr = c.getString(i);
		}
	}

	/**
	 * @return the values of every column; the id only when the account has one
	 */
	public ContentValues getDbContentValues() {
		ContentValues cv = new ContentValues();
		if (id != -1L) {
			cv.put("id", id);
		}
		cv.put("active", active ? 1 : 0);
		cv.put("wizard", wizard);
		cv.put("display_name", display_name);
		cv.put("acc_id", acc_id);
		cv.put("reg_uri", reg_uri);
		cv.put("proxies", proxies == null ? null : TextUtils.join(PROXIES_SEPARATOR, proxies));
		cv.put("realm", realm);
		cv.put("scheme", scheme);
		cv.put("username", username);
		cv.put("datatype", datatype);
		cv.put("data", data);
		cv.put("transport", transport);
		cv.put("use_rfc5626", use_rfc5626 ? 1 : 0);
		cv.put("rfc5626_instance_id", rfc5626_instance_id);
		cv.put("vm_nbr", vm_nbr);
		return cv;
	}

	/**
	 * @param projection the columns to read (null for all)
	 * @return the stored account with that id, holding the columns asked for, or a new account (id
	 *         -1) when none is stored under it
	 */
	public static SipProfile getProfileFromDbId(Context ctx, long id, String[] projection) {
		SipProfile account = new SipProfile();
		if (id == -1L) {
			return account;
		}
		Cursor c = ctx.getContentResolver().query(ContentUris.withAppendedId(ACCOUNT_ID_URI_BASE, id), projection,
				null, null, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					account = new SipProfile(c);
					// The projection may leave the id out; the row is the one asked for.
					account.id = id;
				}
			} finally {
				c.close();
			}
		}
		return account;
	}
}
