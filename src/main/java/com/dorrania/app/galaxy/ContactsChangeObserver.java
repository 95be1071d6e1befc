/*
 * Watches the contacts provider and keeps a SQLite table in step with the device phone book.
 * onChange throttles change callbacks to at most one pass per 10 seconds. contactsPreSync reads
 * the country code and the stored snapshot on the callback thread, then starts a worker thread
 * that runs reloadPhoneBook. reloadPhoneBook loads a fresh phone book with loadPhoneBook, diffs it
 * against the snapshot, and writes inserts, deletes and updates into the table named in
 * preferences, sending broadcasts for adds and edits. It then saves the fresh phone book as the
 * next snapshot. The callback and worker threads share currentPhoneBook, isoCountry and phoneUtil.
 */
package com.dorrania.app.galaxy;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;

import com.dorrania.app.api.GlobalClass;
import com.dorrania.app.contactsync.pojo.PhoneBookDiff;
import com.dorrania.app.contactsync.pojo.PhoneBookRecord;
import com.dorrania.app.contactsync.pojo.PhonePojo;
import com.dorrania.app.contactsync.pojo.UpdatedPhone;
import com.dorrania.app.contactsync.pojo.UpdatedRecord;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State kept here lasts across onChange calls, so the throttle timestamps and the snapshot carry
 * from one change to the next.
 */
public class ContactsChangeObserver extends ContentObserver {

    private static final String TAG = ContactsChangeObserver.class.getName();

    /**
     * Set true when reloadPhoneBook starts and false at its end; it gates the block that saves the
     * snapshot.
     */
    private boolean isSynced = false;
    private long lastContactsChanged =0;
    /**
     * Comma-separated list of digits-only numbers that reloadPhoneBook rebuilds from the fresh
     * phone book and then deduplicates.
     */
    String contactNo = "";
    /**
     * Lock held by loadPhoneBook, so overlapping worker threads query the provider one at a time.
     */
    private final Object contactsSync = new Object();
    /**
     * Holds the last known phone book. contactsPreSync fills it from GlobalClass, and
     * reloadPhoneBook replaces it with the fresh load.
     */
    private PhoneBookRecord[] currentPhoneBook;
    String gen = "";
    /**
     * Created lazily in loadPhoneBook. getFavContact uses it as it is, so that method expects
     * loadPhoneBook to have run at least once.
     */
    private PhoneNumberUtil phoneUtil;
    /**
     * Region code passed to libphonenumber when parsing numbers that have no international prefix.
     */
    private String isoCountry;
    long lastTimeofCall =0;
    long lastTimeofUpdate =0;
    /**
     * Minimum gap in milliseconds between two accepted change callbacks.
     */
    long threshold_time = 10000L;
    SharedPreferences.Editor edit;
    /**
     * Name of the target table, read from preferences with the default "allcontact".
     */
    String dynamic_table;
  Context context;
    /**
     * The handler is passed to ContentObserver and decides which thread the onChange callbacks
     * arrive on.
     */
    public ContactsChangeObserver(android.os.Handler handler, Context context) {

        super(handler);
        this.context=context;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Delegates so that both overloads go through the same throttle.
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {


        try {
            lastTimeofCall = System.currentTimeMillis();

            // lastTimeofUpdate starts at 0, so the first callback always passes. After an update
            // at t=1000, a change at t=9000 gives a gap of 8000, which is not above 10000, so it
            // is dropped for good rather than deferred. A change at t=12000 gives 11000 and runs.
            if (lastTimeofCall - lastTimeofUpdate > threshold_time) {
                System.out.println("Contact Pre Sync Call ==>> ::");
                contactsPreSync();
                // Stamped once the worker thread has started, not when its sync finishes.
                lastTimeofUpdate = System.currentTimeMillis();
            }
        } catch (Exception e) {

            // A failure while reading preferences or starting the thread is printed, and this
            // change is not processed.
            e.printStackTrace();
        }

    }


    /**
     * Must run on a thread that can touch preferences. The real work happens on the new thread,
     * and this method returns without waiting for it.
     */
    protected void contactsPreSync() throws Exception {


        // Read again on every accepted change, so a country change in preferences takes effect at
        // the next sync.
        isoCountry = PreferenceManager.getDefaultSharedPreferences(context).getString("string country code", "0");
        edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // "0" marks a sync in progress. reloadPhoneBook writes "1" only when it saves a non-empty
        // snapshot.
        edit.putString("check service start or not", "0");
        edit.apply();
        final GlobalClass gc = GlobalClass.getInstance();
        // The snapshot is captured before the worker starts, so reloadPhoneBook diffs against the
        // state saved by the previous pass.
        currentPhoneBook = gc.getCurrentRecord(context);


        Runnable contact_mTask = new Runnable() {

            @Override
            public void run() {

                reloadPhoneBook();
            }

        };

        // A new, unnamed-group thread is created for every accepted change. Nothing joins it.
        Thread contact_notifyingThread = new Thread(null, contact_mTask, "Contact_sync_Service");

        contact_notifyingThread.start();
    }

    /**
     * Runs on the worker thread. It diffs, writes the table, then saves the snapshot, all in that
     * order.
     */
    private void reloadPhoneBook() {
        DatabaseHelper dbHelp = new DatabaseHelper(context);
        GlobalClass gc = GlobalClass.getInstance();

        isSynced = true;
        /*
		 * create phone book records and compare them with the stored ones
		 */
        PhoneBookDiff diff = null;
        final PhoneBookRecord[] freshPhoneBook = loadPhoneBook();


        // With no stored snapshot, diff stays null. The table is left untouched and only the
        // snapshot is saved below.
        if (currentPhoneBook != null) {
            Log.d(TAG, "currentPhoneBook length  " + currentPhoneBook.length);
            diff = diffPhoneBook(currentPhoneBook, freshPhoneBook);
            System.out.println("Not Null Difference :: " + diff);
        }

       // Replaced before the diff is applied, so the snapshot saved at the end is the fresh load.
       currentPhoneBook = freshPhoneBook;
        if (diff != null && !diff.isEmpty()) {
            dynamic_table = PreferenceManager.getDefaultSharedPreferences(context).getString("dynamic table name", "allcontact");
            System.out.println("dynamic table" + dynamic_table);
            if (diff.getAddedContacts().size() != 0) {
                for (PhoneBookRecord record : diff.getAddedContacts()) {
                    Log.d(TAG, "DIFF: Added: #" + record.getContactId() + " " + record.getFirstName() + " "
                            + record.getLastName());

                    // Only the first phone is used. loadPhoneBook adds phones in descending row id
                    // order, so this is the phone with the highest id.
                    if (record.getPhones().size() != 0) {
                        String phNo = record.getPhones().get(0).getNumber();

                        long ph_Id = record.getPhones().get(0).getId();
                        PhonePojo phonePojo = new PhonePojo(phNo, ph_Id);
                        dbHelp.insertPreSyncContact(phonePojo);

                        String phName = null;
                        // A non-empty last name gives "first last", and a lone first name gives
                        // "first". When both are empty, phName stays null and the contact is not
                        // inserted.
                        if (record.getLastName().length() != 0) {
                            phName = record.getFirstName() + " " + record.getLastName();
                        } else if (record.getFirstName().length() != 0 && record.getLastName().length() == 0) {
                            phName = record.getFirstName();
                        }
                        if (phName != null) {
                            // Doubles single quotes so the name fits inside a quoted SQL literal,
                            // for example O'Neil becomes O''Neil.
                            phName = phName.replace("'", "''");
                        }
                        String contId = String.valueOf(record.getContactId());
                        if (phName != null && phNo != null) {
                            if (phName.length() != 0 && phNo.length() != 0) {
                                phName = phName.trim();
                                // New rows start with fav '0'. contact_id is the key later used
                                // for deletes and updates.
                                dbHelp.updatedata("INSERT INTO '"+dynamic_table+"' (contact_name,contact_num,fav,contact_id)values('" + phName + "','" + escapeLiteral(phNo) + "','0','" + contId + "')");
                                Intent intent = new Intent();
                                intent.setAction("com.dorrania.app.contact.sync");
                                intent.putExtra("status", "Add");
                                intent.putExtra("contactId", contId);
                                // One "Add" broadcast is sent for each inserted contact, carrying
                                // its contact id.
                                context.sendBroadcast(intent);
                            }

                        }
                    }
                }
            }
            if (diff.getRemovedContacts().size() != 0) {

                for (PhoneBookRecord record : diff.getRemovedContacts()) {

                    Log.d(TAG, "DIFF: Removed: #" + record.getContactId() + " " + record.getFirstName() + " "
                            + record.getLastName());

                    if (record.getPhones().size() != 0) {

                        String phNo = record.getPhones().get(0).getNumber();
                        long ph_Id = record.getPhones().get(0).getId();
                        PhonePojo phonePojo = new PhonePojo(phNo, ph_Id);
                        dbHelp.insertPreSyncContact(phonePojo);

                        String phName = null;
                        if (record.getLastName().length() != 0) {
                            phName = record.getFirstName() + " " + record.getLastName();
                        } else if (record.getFirstName().length() != 0 && record.getLastName().length() == 0) {
                            phName = record.getFirstName();
                        }
                        if (phName != null) {
                            phName = phName.replace("'", "''");
                        }
                        String contId = String.valueOf(record.getContactId());
                        if (phName != null && phNo != null) {
                            if (phName.length() != 0 && phNo.length() != 0) {

                                // Rows are matched on contact_id alone. The name and number only
                                // decide whether the delete runs at all.
                                dbHelp.updatedata("DELETE from '" + dynamic_table + "' where contact_id='" + contId + "'");
                            }
                        }
                    }
                }
            }
            // ctId ends as the id of the last contact whose row was updated, or "" if none were.
            if (diff.getUpdatedContacts().size() != 0) {
                String ctId="";
                for (UpdatedRecord record : diff.getUpdatedContacts()) {
                    Log.d(TAG, "DIFF: Updated: #" + record.getOldRecord().getContactId() + " " + record.getOldRecord().getFirstName() +
                            " " + record.getOldRecord().getLastName());

                    if (record.getOldRecord().getPhones().size() != 0) {

                        String phContId= String.valueOf(record.getOldRecord().getContactId());
                            // Starts from the old name and the old first phone. The changes below
                            // may override both.
                            String phName = (record.getOldRecord().getFirstName() + " " + record.getOldRecord().getLastName());
                             String phNo = record.getOldRecord().getPhones().get(0).getNumber();

                        if (record.isChangedName()) {
                            Log.d(TAG, "DIFF: New name: " + record.getNewRecord().getFirstName() + " " + record.getNewRecord().getLastName());
                            phName = record.getNewRecord().getFirstName() + " " + record.getNewRecord().getLastName();
                        }

                        // Removed phones are only logged and do not change the table.
                        for (PhonePojo phonePojo : record.getRemovedPhones()) {
                            Log.d(TAG, "DIFF: Phone remove: #" + phonePojo.getId() + " " + phonePojo.getNumber());

                        }

                        // Keeps the last added phone. With 3 added phones, size is 3 and the third
                        // one matches at ph_i == 2.
                        int size = record.getAddedPhones().size();
                        int ph_i = 0;
                        for (PhonePojo phonePojo : record.getAddedPhones()) {

                            Log.d(TAG, "DIFF: Phone added: #" + phonePojo.getId() + " " + phonePojo.getNumber());
                            if (ph_i == size - 1) {

                                Log.d(TAG, "DIFF: Phone last added: #" + phonePojo.getId() + " " + phonePojo.getNumber());
                                phNo = phonePojo.getNumber();

                            }
                            ph_i++;
                        }

                        // An updated phone overrides any added one. If several phones changed, the
                        // last new number wins.
                        for (UpdatedPhone phonePojo : record.getUpdatedPhones()) {

                            Log.d(TAG, "DIFF: Phone update: #" + phonePojo.getPhoneId() + " " + phonePojo.getOldPhone() + " -> " + phonePojo.getNewPhone());
                            phNo = phonePojo.getNewPhone();

                        }


                        if (phName != null && phNo != null) {
                            if (phName.length() != 0 && phNo.length() != 0) {
                                phName = phName.replace("'", "''");
                            // The current fav value is read first so the UPDATE writes it back
                            // unchanged. If no row has this contact_id, nothing is updated.
                            Cursor cursor = dbHelp.fetchcalllog("select fav from '" + dynamic_table + "'"+" where contact_id='"+phContId+"'");
                            if (cursor != null && cursor.getCount() > 0) {
                                while (cursor.moveToNext()) {
                                    phName = phName.trim();
                                    String fav = cursor.getString(0);
                                    dbHelp.updatedata("UPDATE '" + dynamic_table + "'  SET contact_name='" + phName + "',contact_num='" +
                                            escapeLiteral(phNo) + "', fav='" + escapeLiteral(fav) + "' where contact_id='" + phContId + "'");
                                    ctId=phContId;
                                }
                            }
                                cursor.close();

                            }
                        }
                    }

                }
                // A single "Edit" broadcast follows the whole loop, even when no row was updated,
                // in which case ctId is "".
                Intent intent = new Intent();
                intent.setAction("com.dorrania.app.contact.sync");
                intent.putExtra("status", "Edit");
                intent.putExtra("contactId", ctId);
                context.sendBroadcast(intent);

            }

        }

        if (isSynced) {
            // An empty fresh phone book saves no snapshot and leaves the flag at "0".
            if (currentPhoneBook.length != 0) {
                contactNo = "";
                try {
                    JSONObject phRecordMain = new JSONObject();
                    JSONArray phRecordArray = new JSONArray();
                    for (int j = 0; j < currentPhoneBook.length; j++) {

                        if (currentPhoneBook[j].getPhones().size() != 0) {
                            // Takes the last phone, which is the one with the lowest row id, while
                            // the table code above uses the first.
                            int ind = currentPhoneBook[j].getPhones().size() - 1;
                            String phNo = currentPhoneBook[j].getPhones().get(ind).getNumber();
                            String phName = (currentPhoneBook[j].getFirstName() + " " + currentPhoneBook[j].getLastName());
                            long phId = currentPhoneBook[j].getPhones().get(ind).getId();
                            long contId = currentPhoneBook[j].getContactId();

                            JSONObject phRecord = new JSONObject();
                            // These keys form the JSON that is stored through GlobalClass and read
                            // back by getCurrentRecord on the next sync.
                            phRecord.put("ContactId", contId);
                            phRecord.put("ContactFirstName", currentPhoneBook[j].getFirstName());
                            phRecord.put("ContactLastName", currentPhoneBook[j].getLastName());
                            phRecord.put("PhoneId", phId);
                            phRecord.put("PhoneNo", phNo);
                            phRecordArray.put(phRecord);

                            // Keeps digits only, so "+44 20" becomes "4420".
                            phNo = phNo.replaceAll("\\D", "");

                            if (phNo.length() > 1) {

                                // Drops one leading trunk zero unless a second zero follows.
                                // "0712" becomes "712", while "0044" stays as it is.
                                if (
                                        phNo.substring(0, 1).equals("0") && !phNo.substring(1, 2).equals("0")
                                        )
                                    phNo = phNo.substring(1, phNo.length());

                            }
                            if (!phNo.equals("")) {
                                if (phName.equals(""))
                                    phName = "Unknown";
                                phName.trim();
                                if (phNo != "") {
                                    // Only non-empty digit strings are added. Each one ends with a
                                    // comma, and the final comma is stripped below.
                                    contactNo = contactNo + phNo + ",";
                                }
                            }

                        }
                    }
                    phRecordMain.put("currentPhoneRecord", phRecordArray);
                    // Saved only if every JSON put succeeded. A JSONException skips the save but
                    // still updates contactNo and the flag.
                    gc.setCurrentRecord(context, phRecordMain.toString());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                if (contactNo.endsWith(",")) {
                    contactNo = contactNo.substring(0, contactNo.length() - 1);
                }
                System.out.println("contact_sync total numbers" + contactNo);
                // Removes repeats and keeps the first occurrence of each number.
                contactNo = deDup(contactNo);
                edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
                // "1" tells readers of this preference that a full sync has finished.
                edit.putString("check service start or not", "1");
                edit.commit();
                edit.apply();


            }
            isSynced = false;

        }
    }


    /**
     * Two queries build the phone book. The first lists contacts that have a phone, and the second
     * attaches phone rows to them by contact id. The result is in descending contact id order.
     */
    private PhoneBookRecord[] loadPhoneBook() {
        synchronized (contactsSync) {
            Log.d(TAG, "Loading phone book");

            final long start = SystemClock.uptimeMillis();

            HashMap<Long, PhoneBookRecord> recordsMap = new HashMap<Long, PhoneBookRecord>();
            ArrayList<PhoneBookRecord> records = new ArrayList<PhoneBookRecord>();

            final ContentResolver cr = context.getContentResolver();
            if (cr == null) {
                // An empty result makes diffPhoneBook report every stored contact as removed.
                return new PhoneBookRecord[]{};
            }

            final String[] projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
            // Skips contacts that have no phone number.
            final String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + " > 0";
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, projection, selection, null, ContactsContract.Contacts._ID + " desc");
            if (cur == null) {
                return new PhoneBookRecord[]{};
            }

            final int idIndex = cur.getColumnIndex(ContactsContract.Contacts._ID);
            final int nameIndex = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            while (cur.moveToNext()) {
                long id = cur.getLong(idIndex);
                String name = cur.getString(nameIndex);

                // Contacts with no display name are skipped, so their phones are ignored as well.
                if (name != null) {
                    // Splits at the first space only. "Mary Ann Lee" becomes "Mary" and "Ann Lee",
                    // and "Cher" becomes "Cher" with an empty last name.
                    String[] nameSplit = name.split(" ", 2);
                    PhoneBookRecord r = new PhoneBookRecord();
                    r.setContactId(id);
                    if (nameSplit.length == 2) {
                        r.setFirstName(nameSplit[0]);
                        r.setLastName(nameSplit[1]);
                    } else {
                        r.setFirstName(name);
                        r.setLastName("");
                    }
                    records.add(r);
                    recordsMap.put(r.getContactId(), r);
                }
            }

            cur.close();


            // RawContacts._ID and Phone._ID both name the _id column, so each phone id is the data
            // row id. Descending order puts the newest rows first in each record's phone list.
            Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID
                    , ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, ContactsContract.CommonDataKinds.Phone._ID + " desc");
            if (pCur == null) {
                return new PhoneBookRecord[]{};
            }

            final int idContactIndex = pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
            final int idPhoneIndex = pCur.getColumnIndex(ContactsContract.RawContacts._ID);
            final int idNumberIndex = pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            long phase1End = SystemClock.uptimeMillis();
            Log.d(TAG, "Phone book phase 1 in " + (phase1End - start) + " ms");

            // The instance is fetched once and reused by later loads.
            if (phoneUtil == null) {
                phoneUtil = PhoneNumberUtil.getInstance();
            }

            final long phase2End = SystemClock.uptimeMillis();
            Log.d(TAG, "Phone book phase 2 in " + (phase2End - start) + " ms");

            while (pCur.moveToNext()) {
                long contactId = pCur.getLong(idContactIndex);
                // Phone rows whose contact was not kept in the first query are ignored.
                PhoneBookRecord rec = recordsMap.get(contactId);
                if (rec != null) {
                    long phoneId = pCur.getLong(idPhoneIndex);
                    String number = pCur.getString(idNumberIndex);

                    try {
                        Phonenumber.PhoneNumber numberParsed = phoneUtil.parse(number, isoCountry);
                        boolean isValid = phoneUtil.isValidNumber(numberParsed);
                        PhoneNumberUtil.PhoneNumberType numberType = phoneUtil.getNumberType(numberParsed);

                        // Only valid mobile or fixed-or-mobile numbers are rewritten to E.164,
                        // with a plus sign and country code. Other numbers keep their raw text.
                        if (isValid &&
                                (PhoneNumberUtil.PhoneNumberType.MOBILE == numberType || PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE == numberType)) {
                            number = phoneUtil.format(numberParsed, PhoneNumberUtil.PhoneNumberFormat.E164);
                        }

                    } catch (NumberParseException e) {
                        // Unparsable text is reduced to digits, so "(555) 010-2" becomes
                        // "5550102".
                        number = number.replaceAll("[^\\d]", "");
                    }

                    rec.getPhones().add(new PhonePojo(number, phoneId));
                }
            }

            pCur.close();

            final long end = SystemClock.uptimeMillis();
            Log.d(TAG, "Phone book loaded in " + (end - start) + " ms");

            // The result is in contact order, not phone order.
            return records.toArray(new PhoneBookRecord[records.size()]);
        }
    }

    /**
     * Returns the starred phones as "countrycode+nationalnumber" entries, each followed by a
     * comma. A number parsed as country 44 with national number 20 becomes "4420,". There is no
     * plus sign, and leading zeros of the national number are lost because it is a long. An error
     * returns the entries collected so far.
     */
    public String getFavContact() {
        Uri queryUri;
        ContentResolver cr;
        Cursor fav;
        String phoneNumber = "",fcontact="";
        try {
            queryUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String selection = ContactsContract.Contacts.STARRED + "='1'";
            cr = context.getContentResolver();
            fav = cr.query(queryUri, null, selection, null, null);

            Log.v("sync fav.getCount()", "" + fav.getCount());
            System.out.println("sync fav.getCount()"+fav.getCount());
            if (fav.getCount() > 0) {
                Log.v("sync fav.getCount()", "" + fav.getCount());
                while (fav.moveToNext()) {
                    String fphoneNumber = fav.getString(fav.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    try {
                        Phonenumber.PhoneNumber phoneNumber_fav = phoneUtil.parse(fphoneNumber, isoCountry);
                        phoneNumber = "" + phoneNumber_fav.getCountryCode() + (phoneNumber_fav.getNationalNumber());
                    } catch (NumberParseException e) {
                        phoneNumber = fphoneNumber.replaceAll("[^\\d]", "");
                    }
                    fcontact = fcontact + phoneNumber + ",";
                }
            }
            fav.close();
        } catch (Exception e) {
            Log.v(TAG, "contact sync fav" + e.getMessage());
        }
        return fcontact;

    }


    /**
     * Compares the two snapshots by contactId with a linear search on each side, which is
     * quadratic in the number of contacts. Contacts in both but unequal become updates, contacts
     * only in updated are added, and contacts only in original are removed.
     */
    private PhoneBookDiff diffPhoneBook(PhoneBookRecord[] original, PhoneBookRecord[] updated) {
        System.out.println("diffPhoneBook");
        PhoneBookDiff res = new PhoneBookDiff();
        for (PhoneBookRecord record : updated) {
            final PhoneBookRecord orig = findRecord(original, record.contactId);
            if (orig != null) {
                if (!isRecordsEquals(orig, record)) {
                    res.getUpdatedContacts().add(new UpdatedRecord(orig, record));
                }
            } else {
                res.getAddedContacts().add(record);
            }
        }

        for (PhoneBookRecord record : original) {
            PhoneBookRecord upd = findRecord(updated, record.contactId);
            if (upd == null) {
                res.getRemovedContacts().add(record);
            }
        }
        System.out.println("phonebook diff status : " + res.isEmpty());

        return res;
    }

    /**
     * Names must match exactly. Then every old phone must have a new phone with the same id and
     * the same number. Only the old record's phones are checked, so a contact that only gains a
     * phone counts as equal.
     */
    private boolean isRecordsEquals(PhoneBookRecord oldRecord, PhoneBookRecord newRecord) {

        if (oldRecord.getFirstName().equals(newRecord.getFirstName()) &&
                oldRecord.getLastName().equals(newRecord.getLastName())) {
            for (int i = 0; i < oldRecord.getPhones().size(); ++i) {
                PhonePojo aphone = oldRecord.getPhones().get(i);
                boolean phoneFound = false;
                for (int j = 0; j < newRecord.getPhones().size(); ++j) {
                    PhonePojo bphone = newRecord.getPhones().get(j);

                    System.out.println("bphone.getNumber() "+bphone.getNumber());
                    System.out.println("aphone.getNumber() "+aphone.getNumber());

                    if (bphone.getId() == aphone.getId()) {
                        System.out.println("phone Id is same : "+bphone.getId()+" => "+aphone.getId());
                        phoneFound = true;
                        if (!bphone.getNumber().equals(aphone.getNumber())) {
                            return false;
                        } else {
                            break;
                        }
                    }
                }
                // A phone id missing from the new record means that phone was removed or replaced.
                if (!phoneFound)
                    return false;
            }


            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the first record with the given contact id, or null when none matches.
     */
    private PhoneBookRecord findRecord(PhoneBookRecord[] records, long id) {
        for (PhoneBookRecord record : records) {
            if (record.getContactId() == id) {
                return record;
            }
        }
        return null;
    }


    /**
     * Returns a value from 10000 to 29999. The generator is seeded from the clock, so two calls in
     * the same millisecond return the same value.
     */
    public int gen() {
        Random r = new Random(System.currentTimeMillis());
        return r.nextInt(20000) + 10000;
    }

    /**
     * Returns a value from 30000 to 69999, seeded from the clock in the same way as gen.
     */
    public int fgen() {
        Random r = new Random(System.currentTimeMillis());
        return r.nextInt(40000) + 30000;
    }

    /**
     * Doubles single quotes for use inside a quoted SQL literal, and passes null through as null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Splits on commas, drops repeats in first-seen order, and strips the brackets and spaces of
     * Set.toString. "a,b,a" becomes "a,b", and "" stays "".
     */
    public String deDup(String numbers) {
        String[] split = numbers.split(",");
        LinkedHashSet<String> set = new LinkedHashSet<String>(Arrays.asList(split));
        return set.toString().replaceAll("(^\\[|\\]$)", "").replace(", ", ",");
    }

}
