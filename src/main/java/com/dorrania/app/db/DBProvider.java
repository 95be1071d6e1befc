/*
 * Serves four SQLite tables through content uris. Each uri is matched to a code, and that code
 * indexes the parallel TABLES, ID_COLUMNS and LIST_URIS arrays to pick the table, its id column
 * and the uri that inserts return. By-id uris narrow queries, updates and deletes to one row by
 * adding an id condition to the caller's selection. Inserting an account status replaces the row
 * already held for that account, so that table keeps one row per account.
 */
package com.dorrania.app.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.dorrania.app.api.SipManager;
import com.dorrania.app.api.SipProfile;

/**
 * The app's data: accounts, each account's status, outgoing filters and the call log, kept in
 * SQLite. Every table has a list uri and a by-id uri (the list uri with the row id appended).
 */
public class DBProvider extends ContentProvider {

	/**
	 * SQLiteOpenHelper stores this version in the database; raising it makes onUpgrade run, and
	 * onUpgrade here changes no table.
	 */
	private static final String DATABASE_NAME = "dorrania.db";
	private static final int DATABASE_VERSION = 1;

	/** Every column of the accounts table. */
	public static final String[] ACCOUNT_FULL_PROJECTION = { "id", "active", "wizard", "display_name", "acc_id",
			"reg_uri", "proxies", "realm", "scheme", "username", "datatype", "data", "transport", "use_rfc5626",
			"rfc5626_instance_id", "vm_nbr" };

	/**
	 * Codes index the arrays below, so index 0 is unused. Each list code is odd and its by-id code
	 * is the next even number, which isById relies on: FILTERS_ID (6) picks outgoing_filters, _id
	 * and FILTER_URI.
	 */
	private static final int ACCOUNTS = 1;
	private static final int ACCOUNTS_ID = 2;
	private static final int ACCOUNTS_STATUS = 3;
	private static final int ACCOUNTS_STATUS_ID = 4;
	private static final int FILTERS = 5;
	private static final int FILTERS_ID = 6;
	private static final int CALLLOGS = 7;
	private static final int CALLLOGS_ID = 8;

	/** Per match code (list and by-id alike): table, id column, list uri. */
	private static final String[] TABLES = { null, "accounts", "accounts", "accounts_status", "accounts_status",
			"outgoing_filters", "outgoing_filters", "calllogs", "calllogs" };
	private static final String[] ID_COLUMNS = { null, "id", "id", "id", "id", "_id", "_id", "_id", "_id" };
	private static final Uri[] LIST_URIS = { null, SipProfile.ACCOUNT_URI, SipProfile.ACCOUNT_URI,
			SipProfile.ACCOUNT_STATUS_URI, SipProfile.ACCOUNT_STATUS_URI, SipManager.FILTER_URI,
			SipManager.FILTER_URI, SipManager.CALLLOG_URI, SipManager.CALLLOG_URI };

	/**
	 * With NO_MATCH as the root code, an unregistered path returns NO_MATCH, which match() turns
	 * into an exception.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(SipManager.AUTHORITY, "accounts", ACCOUNTS);
		// The # segment matches digits only, so a path such as accounts/abc is rejected as
		// unknown.
		URI_MATCHER.addURI(SipManager.AUTHORITY, "accounts/#", ACCOUNTS_ID);
		URI_MATCHER.addURI(SipManager.AUTHORITY, "accounts_status", ACCOUNTS_STATUS);
		URI_MATCHER.addURI(SipManager.AUTHORITY, "accounts_status/#", ACCOUNTS_STATUS_ID);
		URI_MATCHER.addURI(SipManager.AUTHORITY, "outgoing_filters", FILTERS);
		URI_MATCHER.addURI(SipManager.AUTHORITY, "outgoing_filters/#", FILTERS_ID);
		URI_MATCHER.addURI(SipManager.AUTHORITY, "calllogs", CALLLOGS);
		URI_MATCHER.addURI(SipManager.AUTHORITY, "calllogs/#", CALLLOGS_ID);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE accounts (id INTEGER PRIMARY KEY AUTOINCREMENT, active INTEGER, wizard TEXT,"
					+ " display_name TEXT, acc_id TEXT, reg_uri TEXT, proxies TEXT, realm TEXT, scheme TEXT,"
					+ " username TEXT, datatype INTEGER, data TEXT, transport INTEGER, use_rfc5626 INTEGER,"
					+ " rfc5626_instance_id TEXT, vm_nbr TEXT)");
			// There is no AUTOINCREMENT here, because a status row's id is the account's id, which
			// insert() takes from the by-id uri or the values.
			db.execSQL("CREATE TABLE accounts_status (id INTEGER PRIMARY KEY, active INTEGER, wizard TEXT,"
					+ " reg_uri TEXT, added_status INTEGER, status_code INTEGER, status_text TEXT, expires INTEGER)");
			db.execSQL("CREATE TABLE outgoing_filters (_id INTEGER PRIMARY KEY AUTOINCREMENT, account INTEGER)");
			db.execSQL("CREATE TABLE calllogs (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
					+ " duration INTEGER, type INTEGER, status_code INTEGER, status_text TEXT, account_id INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only version 1 exists.
		}
	}

	private DatabaseHelper helper;

	@Override
	public boolean onCreate() {
		// The helper opens the database only at the first getReadableDatabase or
		// getWritableDatabase call, so the tables are created at the first query or write.
		helper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		int match = match(uri);
		// Even codes are single rows. For accounts/7 this gives
		// vnd.android.cursor.item/vnd.dorrania.accounts.
		String kind = isById(match) ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/";
		return kind + "vnd.dorrania." + TABLES[match];
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = match(uri);
		Cursor c = helper.getReadableDatabase().query(TABLES[match], projection, where(match, uri, selection),
				whereArgs(match, uri, selectionArgs), null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * Inserts into the table of a list uri. The status of an account replaces the row already held
	 * for it; its by-id uri may also be used, and then names the account.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = match(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		long rowId;
		// Either status uri is accepted. The values are copied so the caller's ContentValues is
		// left unchanged; for accounts_status/3 the row gets id 3, and CONFLICT_REPLACE swaps out
		// any row already holding id 3.
		if (match == ACCOUNTS_STATUS || match == ACCOUNTS_STATUS_ID) {
			ContentValues row = new ContentValues(values);
			if (match == ACCOUNTS_STATUS_ID) {
				row.put("id", ContentUris.parseId(uri));
			}
			rowId = db.insertWithOnConflict(TABLES[match], null, row, SQLiteDatabase.CONFLICT_REPLACE);
		} else if (!isById(match)) {
			rowId = db.insert(TABLES[match], null, values);
		} else {
			// Other tables refuse inserts through a by-id uri.
			throw new IllegalArgumentException("Cannot insert into " + uri);
		}
		if (rowId < 0) {
			throw new SQLException("Failed to insert a row into " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		// The returned uri is always built on the table's list uri; a status insert returns the
		// account's id, as in .../accounts_status/3.
		return ContentUris.withAppendedId(LIST_URIS[match], rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = match(uri);
		// On a list uri, a null selection reaches every row. Observers are notified even when the
		// count is 0.
		int count = helper.getWritableDatabase().update(TABLES[match], values, where(match, uri, selection),
				whereArgs(match, uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = match(uri);
		int count = helper.getWritableDatabase().delete(TABLES[match], where(match, uri, selection),
				whereArgs(match, uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	private static int match(Uri uri) {
		int match = URI_MATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		return match;
	}

	/** List uris have odd codes, by-id uris the even code that follows. */
	private static boolean isById(int match) {
		// Codes 2, 4, 6 and 8 are by-id; this holds only while new codes keep the odd-then-even
		// pairing.
		return match % 2 == 0;
	}

	/** By-id uris add "id column = ?" to the caller's selection. */
	private static String where(int match, Uri uri, String selection) {
		if (!isById(match)) {
			return selection;
		}
		// Parentheses keep an OR in the caller's selection from escaping the id condition:
		// accounts/5 with "active=1" becomes "id=? AND (active=1)".
		String byId = ID_COLUMNS[match] + "=?";
		return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
	}

	private static String[] whereArgs(int match, Uri uri, String[] selectionArgs) {
		if (!isById(match)) {
			return selectionArgs;
		}
		// The id goes first because its placeholder comes first in where(): accounts/5 with args
		// {"x"} gives {"5", "x"}.
		int extra = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[1 + extra];
		args[0] = Long.toString(ContentUris.parseId(uri));
		if (extra > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, extra);
		}
		return args;
	}
}
