/*
 * Stands in for the phone's contacts provider (ContactsContract.AUTHORITY), which Robolectric
 * lacks; tests register it with Robolectric.setupContentProvider(ContactsProvider.class,
 * ContactsContract.AUTHORITY). It keeps raw contacts and their data rows (StructuredName, Phone)
 * in an in-memory SQLite database, one contact per raw contact with the same id, and serves
 * contacts, data/phones, phone_lookup/<number>, raw_contacts and data with the app's projection,
 * selection and sort order; it takes inserts of raw contacts and data rows, updates of contacts
 * (STARRED) and data rows (names) and deletes of raw contacts. It keeps no photos. After each
 * change, or each batch, it notifies Contacts.CONTENT_URI.
 */
package com.dorrania.stubs;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class ContactsProvider extends ContentProvider {

    private static final String NAME = "'" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'";
    private static final String PHONE = "'" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'";
    /** The number's digits: the separators people type taken out. */
    private static final String DIGITS = "replace(replace(replace(replace(replace(replace(data1, ' ', ''), '-', ''), '(', ''), ')', ''), '.', ''), '+', '')";

    private SQLiteDatabase db;
    private boolean inBatch;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT, starred INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT)");
        db.execSQL("CREATE VIEW raw AS SELECT *, _id AS contact_id FROM raw_contacts");
        db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, r.starred AS starred,"
                + " (SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = " + NAME + ") AS display_name,"
                + " EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = " + PHONE + ") AS has_phone_number"
                + " FROM raw_contacts r");
        db.execSQL("CREATE VIEW phones AS SELECT d._id AS _id, d.raw_contact_id AS contact_id, d.raw_contact_id AS raw_contact_id,"
                + " d.data1 AS data1, d.data2 AS data2, " + DIGITS + " AS digits, c.display_name AS display_name, c.starred AS starred"
                + " FROM data d JOIN contacts c ON c._id = d.raw_contact_id WHERE d.mimetype = " + PHONE);
        db.execSQL("CREATE VIEW phone_lookup AS SELECT contact_id AS _id, display_name, data1 AS number, data2 AS type, starred, digits FROM phones");
        return true;
    }

    /** The table or view a URI names; null for what the phone keeps but this stand-in does not (photos). */
    private static String view(Uri uri) {
        String path = uri.getPath();
        if (path.equals("/contacts")) {
            return "contacts";
        } else if (path.equals("/data/phones")) {
            return "phones";
        } else if (path.startsWith("/phone_lookup/")) {
            return "phone_lookup";
        } else if (path.equals("/raw_contacts")) {
            return "raw";
        } else if (path.equals("/data")) {
            return "data";
        }
        return null;
    }

    /** The table a change through this URI writes. */
    private static String table(Uri uri) {
        String view = view(uri);
        return "contacts".equals(view) || "raw".equals(view) ? "raw_contacts" : view;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String view = view(uri);
        if ("phone_lookup".equals(view)) {
            // Loosely, as the phone does: the same digits, or at least 7 trailing ones when one
            // number is the other's tail (a trunk or country prefix left out).
            selection = "digits = ?1 OR (min(length(digits), length(?1)) >= 7"
                    + " AND (substr(digits, -length(?1)) = ?1 OR substr(?1, -length(digits)) = digits))";
            selectionArgs = new String[] { uri.getLastPathSegment().replaceAll("\\D", "") };
        }
        return view == null ? null : db.query(view, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insertOrThrow(table(uri), null, values);
        changed();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update(table(uri), values, inView(uri, selection), selectionArgs);
        changed();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete(table(uri), inView(uri, selection), selectionArgs);
        db.delete("data", "raw_contact_id NOT IN (SELECT _id FROM raw_contacts)", null);
        changed();
        return count;
    }

    /** The rows of the URI's view that the selection picks, as a selection on its table. */
    private static String inView(Uri uri, String selection) {
        return "_id IN (SELECT _id FROM " + view(uri) + (selection == null ? "" : " WHERE " + selection) + ")";
    }

    /** Applies the batch in one transaction and notifies once, as the phone's provider does. */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        inBatch = true;
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
            inBatch = false;
            changed();
        }
    }

    private void changed() {
        if (!inBatch) {
            getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
