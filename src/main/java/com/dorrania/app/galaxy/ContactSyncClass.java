package com.dorrania.app.galaxy;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;

import com.dorrania.app.api.GlobalClass;
import com.dorrania.app.contactsync.pojo.PhoneBookDiff;
import com.dorrania.app.contactsync.pojo.PhoneBookRecord;
import com.dorrania.app.contactsync.pojo.PhonePojo;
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
 * Reads device contacts that have phone numbers into a fresh per-run table and stores a JSON copy
 * of them plus a de-duplicated comma list of numbers. When the table is written it broadcasts
 * "Service_Finish" and hands the list to UploadDownloadContacts.
 */
public class ContactSyncClass {

	private static final String TAG = ContactsChangeObserver.class.getName();

	private long lastContactsChanged = 0;

	private final Object contactsSync = new Object();

	private String isoCountry;
	private PhoneNumberUtil phoneUtil;

	private PhoneBookRecord[] currentPhoneBook; // Initially, it is null.

	Context context;

	String dynamic_table;
	String gen = "";

	String contactNo = "";
	SharedPreferences.Editor edit;
	public ContactSyncClass(Context con) {
		this.context = con;
		try {

			edit = PreferenceManager.getDefaultSharedPreferences(context)
					.edit();
			edit.putString("service_status", "called");
			edit.commit();
			edit.apply();
		new BackgroundSync().execute();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public class BackgroundSync extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				contactsPreSync();
			} catch (Exception e) {

				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Runs on the AsyncTask worker and then hands the reload to its own thread, so the AsyncTask
	 * returns at once.
	 */
	protected void contactsPreSync() throws Exception {

		isoCountry = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("string country code", "0");

		edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// Set to "0" here and back to "1" only after the new table name is saved at the end of
		// reloadPhoneBook.
		edit.putString("check service start or not", "0");
		edit.apply();

		Runnable contact_mTask = new Runnable() {
			public void run() {
				reloadPhoneBook();
			}
		};

		Thread contact_notifyingThread = new Thread(null, contact_mTask,
				"Contact_sync_Service");
		contact_notifyingThread.start();
	}

	private void reloadPhoneBook() {
		PhoneBookRecord[] oldPhoneBook;
		PhoneBookRecord[] newPhoneBook;

		DatabaseHelper dbHelp = new DatabaseHelper(context);

		GlobalClass.getInstance();
		newPhoneBook = loadPhoneBook();
		oldPhoneBook = currentPhoneBook;
		// On the first run there is no previous phone book, so no diff is taken.
		if (oldPhoneBook != null) {
			Log.d(TAG, "currentPhoneBook length  " + oldPhoneBook.length);
			diffPhoneBook(oldPhoneBook, newPhoneBook);

		}
		currentPhoneBook = newPhoneBook;

		dynamic_table = PreferenceManager.getDefaultSharedPreferences(context)
				.getString("dynamic table name", "allcontact");
		
		 Log.v(TAG, "dynamic table" + dynamic_table);
		 
		 // Drops the table saved by the previous run ("allcontact" when none was saved yet) before
		 // a new one is made.
		 dbHelp.updatedata("DROP TABLE '" + dynamic_table + "'");
	
		// Table name becomes "allcontact_" plus a number from 10000 to 29999, e.g.
		// "allcontact_15321".
		gen = "allcontact_" + gen();

		String contact = "CREATE TABLE if not exists '" + gen
				+ "' (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "contact_name TEXT," + "contact_num TEXT,"
				+ "fav TEXT, contact_id TEXT)";
		dbHelp.updatedata(contact);

		if (currentPhoneBook.length != 0) {
			String[] favContacts = getFavContact().split(",");
			int favflag = 0;
			contactNo = "";
			try{
			
			JSONObject phRecordMain = new JSONObject();
			JSONArray phRecordArray = new JSONArray();
			
			for (int j = 0; j < currentPhoneBook.length; j++) {
				favflag = 0;
				if (currentPhoneBook[j].getPhones().size() != 0) {
					
					JSONObject phRecord;
					// Only the last phone entry of each contact is written; contacts with no
					// phones are skipped.
					int ind = currentPhoneBook[j].getPhones().size() - 1;
					long phId = currentPhoneBook[j].getPhones().get(ind).getId();
					String phNo = currentPhoneBook[j].getPhones().get(ind).getNumber();
					String phName = currentPhoneBook[j].getFirstName() + " " + currentPhoneBook[j].getLastName();
					
					long contId = currentPhoneBook[j].getContactId();
					
					phRecord = new JSONObject();
					phRecord.put("ContactId", contId);
					phRecord.put("ContactFirstName", currentPhoneBook[j].getFirstName());
					phRecord.put("ContactLastName", currentPhoneBook[j].getLastName());
					phRecord.put("PhoneId", phId);
					phRecord.put("PhoneNo", phNo);
					
					phRecordArray.put(phRecord);
					phNo = phNo.replaceAll("\\D", "");
					if (Arrays.asList(favContacts).contains(phNo))
						favflag = 1;
					
					// Drops one leading trunk zero but keeps a double zero, e.g. "012345" becomes
					// "12345" while "0044..." stays. The length check keeps substring(1, 2) in
					// range.
					if(phNo.length() > 1 && phNo.substring(0, 1).equals("0") && !phNo.substring(1, 2).equals("0")) {
						phNo = phNo.substring(1, phNo.length());
					}
					
					if (!phNo.equals("")) {

						if (phName.equals(""))
							phName = "Unknown";

						// Doubles single quotes so the name fits inside a quoted SQL literal, e.g.
						// O'Neil becomes O''Neil.
						phName = phName.replace("'", "''").trim();

						System.out.println("Name " + phName + " Number " + phNo
								+ " Fav " + favflag);

						dbHelp.updatedata("INSERT INTO '"
								+ gen
								+ "' (contact_name,contact_num,fav, contact_id)"
								+ "values('" + phName + "','" + phNo + "','"
								+ favflag + "','" + String.valueOf(contId) + "')");

						if (phNo != "")
							contactNo = contactNo + phNo + ",";

					}

				}
			}
			
			phRecordMain.put("currentPhoneRecord", phRecordArray);
			GlobalClass.getInstance().setCurrentRecord(context, phRecordMain.toString());
			}catch(JSONException e ) {
				e.printStackTrace();
			}
		}
		// Strips the trailing comma left by the loop above.
		if (contactNo.length() != 0) {
			if (contactNo.charAt(contactNo.length() - 1) == ',') {
				contactNo = contactNo.substring(0, contactNo.length() - 1);
			}
		}

		Log.v("contact_sync total numbers", contactNo);

		// e.g. "123,456,123" becomes "123,456", keeping first-seen order.
		contactNo = deDup(contactNo);

		edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putString("check service start or not", "1");
		// Saved so the next run knows which table to drop.
		edit.putString("dynamic table name", gen);
		edit.commit();
		edit.apply();

		System.out.println("Dynamic Table  :::==>> ::: " + gen);

		Intent intent = new Intent("com.dorrania.app.contact.sync");
		intent.putExtra("status", "Service_Finish");
		context.sendBroadcast(intent);
		new UploadDownloadContacts(context, contactNo);

	}

	@SuppressWarnings("deprecation")
	private PhoneBookRecord[] loadPhoneBook() {
		Cursor cur;
		Cursor pCur;

		// Serializes phone book loads on this instance.
		synchronized (contactsSync) {
			System.out.println(isoCountry);
			Log.d(TAG, "Loading phone book");
			long start = SystemClock.uptimeMillis();
			HashMap<Long, PhoneBookRecord> recordsMap = new HashMap<Long, PhoneBookRecord>();
			ArrayList<PhoneBookRecord> records = new ArrayList<PhoneBookRecord>();
			ContentResolver cr = context.getContentResolver();
			if (cr == null) {
				return new PhoneBookRecord[0];
			}
			// Contacts without a phone number are excluded, newest ids first.
			cur = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[] {
					ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, },
					ContactsContract.Contacts.HAS_PHONE_NUMBER + " > 0", null, ContactsContract.Contacts._ID
							+ " desc");
			if (cur == null) {
				return new PhoneBookRecord[0];
			}
			int idIndex = cur.getColumnIndex(ContactsContract.Contacts._ID);
			int nameIndex = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			while (cur.moveToNext()) {

				long id = cur.getLong(idIndex);
				String name = cur.getString(nameIndex);

				if (name != null) {

					// Splits on the first space only: "Ann Marie Lee" gives first "Ann", last
					// "Marie Lee".
					String[] nameParts = name.split(" ", 2);

					PhoneBookRecord record = new PhoneBookRecord();
					record.setContactId(id);
					if (nameParts.length == 2) {
						record.setFirstName(nameParts[0]);
						record.setLastName(nameParts[1]);
					} else {
						record.setFirstName(name);
						record.setLastName("");
					}
					records.add(record);
					recordsMap.put(id, record);
				}
			}
			cur.close();
			pCur = cr.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone._ID,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
							ContactsContract.CommonDataKinds.Phone.NUMBER, },
					null, null, ContactsContract.Contacts._ID + " desc");
			if (pCur == null) {
				return new PhoneBookRecord[0];
			}
			int idContactIndex = pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
			int idPhoneIndex = pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
			int idNumberIndex = pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

			Log.d(TAG, "Phone book phase 1 in " + (SystemClock.uptimeMillis() - start) + " ms");

			if (phoneUtil == null) {
				phoneUtil = PhoneNumberUtil.getInstance();
			}

			Log.d(TAG, "Phone book phase 2 in " + (SystemClock.uptimeMillis() - start) + " ms");

			while (pCur.moveToNext()) {
				long contactId = pCur.getLong(idContactIndex);
				// Phones whose contact was skipped for a null name find no record and are dropped.
				PhoneBookRecord record = recordsMap.get(contactId);
				if (record != null) {
					long phoneId = pCur.getLong(idPhoneIndex);
					String phoneNo = pCur.getString(idNumberIndex);

					Phonenumber.PhoneNumber phonenumber;

					try {
						// Parsed against the saved country code, "0" when none was saved. Valid
						// mobile numbers become E.164 such as "+14155550123"; other valid numbers
						// stay as stored; unparsable ones are reduced to digits.
						phonenumber = phoneUtil.parse(phoneNo, isoCountry);

						boolean isValid = phoneUtil.isValidNumber(phonenumber);
						PhoneNumberUtil.PhoneNumberType numberType = phoneUtil.getNumberType(phonenumber);

						// Only valid mobile numbers are normalized to E.164
						if (isValid) {
							if (PhoneNumberUtil.PhoneNumberType.MOBILE == numberType
									|| PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE == numberType)
								phoneNo = phoneUtil.format(phonenumber, PhoneNumberUtil.PhoneNumberFormat.E164);

						}

					} catch (NumberParseException e) {
						phoneNo = phoneNo.replaceAll("[^\\d]", "");
					}

					record.getPhones().add(new PhonePojo(phoneNo, phoneId));
				}
			}
			pCur.close();
			Log.d(TAG, "Phone book loaded in " + (SystemClock.uptimeMillis() - start) + " ms");
			return records.toArray(new PhoneBookRecord[records.size()]);
		}
	}

	@SuppressWarnings("deprecation")
	public String getFavContact() {

		String fcontact = "";
		try {
			ContentResolver cr;
			Cursor fav;
			Uri queryUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			String selection = ContactsContract.Contacts.STARRED + "='1'";

			cr = context.getContentResolver();
			fav = cr.query(queryUri, null, selection, null, null);
			if (fav.getCount() > 0) {

				Log.v("sync fav.getCount()", "" + fav.getCount());

				while (fav.moveToNext()) {

					String fphoneNumber = fav
							.getString(fav
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					Phonenumber.PhoneNumber phonenumber;

					try {
						phonenumber = phoneUtil.parse(fphoneNumber, isoCountry);
						// Country code and national number are joined without a plus, e.g. +44 20
						// 7946 0000 gives "442079460000".
						fphoneNumber = "" + phonenumber.getCountryCode()
								+ phonenumber.getNationalNumber();
					} catch (NumberParseException e) {
						fphoneNumber = fphoneNumber.replaceAll("[^\\d]", "");
					}

					fcontact = fcontact + fphoneNumber + ",";

				}

			}
			fav.close();

		} catch (Exception e) {
			Log.v(TAG, "contact sync fav" + e.getMessage());
		}

		return fcontact;
	}

	@SuppressWarnings("unused")
	private PhoneBookDiff diffPhoneBook(PhoneBookRecord[] original, PhoneBookRecord[] updated) {
		PhoneBookDiff res = new PhoneBookDiff();

		for (PhoneBookRecord record : updated) {
			PhoneBookRecord orig = findRecord(original, record.getContactId());

			if (orig != null) {
				if (!isRecordsEquals(orig, record)) {
					res.getUpdatedContacts().add(new UpdatedRecord(orig, record));
				}
			} else {
				res.getAddedContacts().add(record);
			}
		}

		for (PhoneBookRecord record : original) {
			PhoneBookRecord upd = findRecord(updated, record.getContactId());
			if (upd == null) {
				res.getRemovedContacts().add(record);
			}
		}

		return res;
	}

	// Compares names and the first phone entry of both records
	private boolean isRecordsEquals(PhoneBookRecord first, PhoneBookRecord second) {
		boolean res = false;
		if (first.getFirstName().equals(second.getFirstName())
				&& first.getLastName().equals(second.getLastName())) {
			// Both records must hold at least one phone, since get(0) is read.
			phoneloop1: for (int i = 0; i < 1; i++) {
				PhonePojo aphone = first.getPhones().get(i);
				for (int j = 0; j < 1; j++) {
					PhonePojo bphone = second.getPhones().get(j);
					// A differing phone id also makes the records unequal.
					if (bphone.getId() == aphone.getId()) {
						if (bphone.getNumber().equals(aphone.getNumber())) {
							continue phoneloop1;
						}
						return res;
					}
				}
				return res;
			}
			res = true;
		}
		return res;
	}

	/**
	 * Linear scan returning the first record with this contact id, or null.
	 */
	private PhoneBookRecord findRecord(PhoneBookRecord[] records, long id) {
		for (PhoneBookRecord record : records) {
			if (record.getContactId() == id)
				return record;
		}
		return null;
	}

	public int gen() {
		// Seeded from the clock, so calls in the same millisecond return the same value.
		Random r = new Random(System.currentTimeMillis());
		return r.nextInt(20000) + 10000;
	}

	/**
	 * Returns a value from 30000 to 69999.
	 */
	public int fgen() {
		Random r = new Random(System.currentTimeMillis());
		return r.nextInt(40000) + 30000;
	}

	public String deDup(String s) {
		LinkedHashSet<String> unique = new LinkedHashSet<String>(
				Arrays.asList(s.split(",")));
		// The set prints as "[a, b]"; the brackets are stripped and ", " rejoined as ",".
		return unique.toString().replaceAll("(^\\[|\\]$)", "")
				.replace(", ", ",");
	}
}
