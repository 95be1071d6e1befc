package com.dorrania.app.galaxy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorrania.app.contactsync.pojo.PhonePojo;

/**
 * The contact screens' own database. It holds the contact table of each sync (named in the
 * preference "dynamic table name", "allcontact" before the first sync), the country_code table
 * and the phones that changed between two syncs (presync_contact).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = "DatabaseHelper";
	private static final String DATABASE_NAME = "dorrania_contacts.db";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE country_code (strcode TEXT, intcode TEXT)");
		// The contact table the screens read until the first sync makes its own
		db.execSQL("CREATE TABLE allcontact (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " contact_name TEXT, contact_num TEXT, fav TEXT, contact_id TEXT)");
		db.execSQL("CREATE TABLE presync_contact (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " phone_id INTEGER, phone_num TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists.
	}

	/**
	 * Runs one statement. A failing one (such as dropping a table that does not exist yet) is
	 * logged, not thrown.
	 */
	public void updatedata(String sql) {
		try {
			getWritableDatabase().execSQL(sql);
		} catch (SQLException e) {
			Log.e(TAG, "Statement failed: " + sql, e);
		}
	}

	/** Runs a query; the caller closes the cursor. */
	public Cursor fetchcalllog(String sql) {
		return getReadableDatabase().rawQuery(sql, null);
	}

	/** Keeps a phone (its id and number) that a contact sync found added or removed. */
	public void insertPreSyncContact(PhonePojo phone) {
		ContentValues values = new ContentValues();
		values.put("phone_id", phone.getId());
		values.put("phone_num", phone.getNumber());
		getWritableDatabase().insert("presync_contact", null, values);
	}
}
