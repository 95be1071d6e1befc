/*
 * Shows the device's starred contacts as a searchable list read from a SQLite table whose name is
 * kept in shared preferences, and lets the user delete an entry or call it through a bound
 * ISipService. A separate sync path runs BackgroundSync, then contactsPreSync and reloadPhoneBook,
 * which reads the phone book, normalises numbers with libphonenumber, drops the old table and
 * fills a newly named one with a fav flag per number. UploadContacts then posts the collected
 * numbers, stores the returned SIP numbers in preferences and reloads the list with
 * Background_favcontacts. The steps share state through activity fields (contactNo, pdialog,
 * cursor, myBooks2) and through preference keys, so pdialog must exist before reloadPhoneBook or
 * UploadContacts dismisses it. A broadcast receiver for the contact sync action also triggers
 * reloads.
 */
package com.dorrania.app.galaxy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrania.app.R;
import com.dorrania.app.api.GlobalClass;
import com.dorrania.app.api.ISipService;
import com.dorrania.app.api.SipProfile;
import com.dorrania.app.contactsync.pojo.PhoneBookDiff;
import com.dorrania.app.contactsync.pojo.PhoneBookRecord;
import com.dorrania.app.contactsync.pojo.PhonePojo;
import com.dorrania.app.contactsync.pojo.UpdatedRecord;
import com.dorrania.app.plugins.telephony.CallHandler;
import com.dorrania.app.ui.SipHome;
import com.dorrania.app.utils.CallHandlerPlugin;
import com.dorrania.app.utils.DialingFeedback;
import com.dorrania.app.widgets.DialerCallBar;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Fav_contacts extends Activity implements DialerCallBar.OnDialActionListener,
		View.OnTouchListener {
	/**
	 * Log tag for the call, voicemail and unbind error messages.
	 */
	private static final String THIS_FILE = "SipContact";
	public static final String TAG = "favcontacts";
	/**
	 * Keys of each row map built in Background_favcontacts.onPostExecute. CONTACTKEY holds the
	 * contact name, DURATION holds the digits-only phone number and CONTACTID holds the contact_id
	 * column.
	 */
	public static final String CONTACTFAV = "contactfav";
	public static final String CONTACTID = "contactid";
	private static final String CONTACTKEY = "contactno";
	private static final String DURATION = "duration";
	private static final String SIP = "sip";
	/**
	 * Put under the SIP key of every row map added to the list.
	 */
	public String sip_label = "";
	public String not_sip_label = "";
	public DatabaseHelper dbhelp;
	public Cursor cursor;
	/**
	 * Rows backing the list adapter, cleared and refilled on every Background_favcontacts run. The
	 * delete handler removes from it as well.
	 */
	public ArrayList<HashMap<String, Object>> myBooks2;
	public HashMap<String, Object> hm;
	public Long id;
	/**
	 * Set to the parent activity in onCreate, and used for dialogs, preferences and the database
	 * helper.
	 */
	Context ctx;
	public SharedPreferences.Editor edit;
	int j = 0;
	public int flag = 0;
	public int totalcontact = 0;
	public ImageView no_contacts;
	myListAdapter adapter;
	public int favflag = 0;
	/**
	 * Comma-joined SIP numbers read from the "siparray" preference (default "0"). The delete
	 * handler removes the deleted number from it and writes it back.
	 */
	String sipNumbers = "";
	String fav_star = "";
	/**
	 * The del* fields hold the row last tapped in the list. The delete confirmation and
	 * placeCallWithOption read them later, so they must be set by the item click first.
	 */
	public String delid = "";
	public String delnumber = "";
	public String delname = "";
	public String getname = "";
	public String getnum = "";
	public String delfavnumber = "";
	public String titleset = "";
	/**
	 * Filled from the last row of the country_code table in onCreate. If that table is empty they
	 * stay "0", giving code_length 1.
	 */
	public String strcode = "0";
	public String intcode = "0";
	public int code_length = 0;
	public boolean isValid = false;
	public Phonenumber.PhoneNumber number = null;
	public String sms_name, sms_number;
	/**
	 * Progress dialog shown while Background_favcontacts loads rows, dismissed in its
	 * onPostExecute.
	 */
	public ProgressDialog progressDialog;
	public String service_start = "";
	public String dynamic_table = "";
	public static final int FIRST_MENU_ID = Menu.FIRST;
	public static final int NEW_CONTACT = Menu.FIRST + 1;

	/**
	 * Preference key set to "yes" when the upload is deferred for lack of network and to "No"
	 * after a successful upload response.
	 */
	private static final String SYNCPENDING = "syncpending";
	/**
	 * Created in BackgroundSync.onPreExecute. It is dismissed by reloadPhoneBook when offline, or
	 * by UploadContacts.onPostExecute.
	 */
	ProgressDialog pdialog;
	private ListView listview;
	/**
	 * contactNo collects the normalised, comma-separated, de-duplicated numbers that postContacts
	 * sends as the "contact" form field.
	 */
	public String gen = "", contact = "", contactNo = "";
	/**
	 * Shown by newcontact after a contact is inserted, and dismissed by mMessageReceiver when the
	 * next sync broadcast arrives.
	 */
	private ProgressDialog pDialog;
	private EditText etAllContSearch;
	private ISipService service;
	/**
	 * Lock held while loadPhoneBook reads the contacts provider.
	 */
	private final Object contactsSync = new Object();
	/**
	 * Created lazily in loadPhoneBook. getFavContact also uses it, and reloadPhoneBook calls
	 * loadPhoneBook before getFavContact, so it is set by then.
	 */
	public PhoneNumberUtil phoneUtil;
	private DialingFeedback dialFeedback;

	private TextWatcher mSearchTw;
	/**
	 * Default region for parsing numbers, read from the "string country code" preference (default
	 * "0") at each reload.
	 */
	private String isoCountry;
	private AlertDialog missingVoicemailDialog;
	/**
	 * Phone book snapshot from the previous reload. When present, it is compared with the new one
	 * before being replaced.
	 */
	private PhoneBookRecord[] currentPhoneBook;

	/**
	 * Keeps the bound ISipService proxy in service. service is null before connection and after
	 * disconnection, and placeCallWithOption does nothing while it is null.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			service = ISipService.Stub.asInterface(binder);
			System.out.println("Inside Connection" + service);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			service = null;
		}
	};

	/**
	 * Handles the contact sync broadcast. It always closes pDialog, but reloads only while the tab
	 * at index 1 is current: "Add" and "Edit" reload and scroll to the given contact id,
	 * "Service_Finish" reloads without scrolling, and any other status is only logged.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.dorrania.app.contact.sync")) {
				String status;
				// Stop progress dialog
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				if (Contact_tab.tabHost.getCurrentTab() == 1) {
					// status comes from the "status" extra, and the branches below compare it as
					// an exact string.
					status = intent.getExtras().getString("status");
					System.out.println("status : " + status);

					if (status.equals("Add")) {

						String contactId = intent.getExtras().getString(
								"contactId");
						System.out.println("Contact added");

						getdata("Add", contactId);

					} else if (status.equals("Edit")) {

						String contactId = intent.getExtras().getString(
								"contactId");
						System.out.println("Contact edited");
						getdata("Edit", contactId);
					} else if (status.equals("Service_Finish")) {
						System.out.println("Service Finished");
						getdata();
					} else {
						System.out.println("Contact deleted");
					}
				}

			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Dialogs, preferences and the database helper all use the parent activity rather than
		// this one.
		ctx = getParent();

		setContentView(R.layout.allcontacts);
		listview = (ListView) findViewById(R.id.MylistView1);
		listview.setDivider(null);
		listview.setFastScrollEnabled(true);
		listview.setScrollingCacheEnabled(true);
		listview.setDividerHeight(2);
		no_contacts = (ImageView) findViewById(R.id.imgbtn_no_contact);
		myBooks2 = new ArrayList<HashMap<String, Object>>();

		SharedPreferences preference = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// Falls back to "0" when no upload has stored SIP numbers yet.
		sipNumbers = preference.getString("siparray", "0");

		myBooks2.clear();
		etAllContSearch = (EditText) findViewById(R.id.etAllContSearch);
		etAllContSearch.setOnTouchListener(this);
		etAllContSearch.setCompoundDrawablesWithIntrinsicBounds(null, null,
				null, null);

		mSearchTw = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The cross icon is shown only while the field has non-blank text. onTouch relies
				// on it being the right-hand compound drawable to detect taps that clear the
				// field.
				if (etAllContSearch.getText().toString().trim().length() > 0) {
					etAllContSearch.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.cross_icon, 0);
				} else {
					etAllContSearch.setCompoundDrawablesWithIntrinsicBounds(
							null, null, null, null);
				}

				if (adapter != null) {
					// Each keystroke re-filters the adapter with the full current text.
					adapter.getFilter().filter(s);
				}

			}
		};
		etAllContSearch.addTextChangedListener(mSearchTw);

		dbhelp = new DatabaseHelper(ctx);

		// Every row overwrites strcode and intcode, so the last row returned wins.
		Cursor cr = dbhelp
				.fetchcalllog("select strcode,intcode from country_code");

		while (cr.moveToNext()) {
			strcode = cr.getString(0);
			intcode = cr.getString(1);
		}
		cr.close();
		code_length = intcode.length();

		// Only load favourites once the contact sync has run
		SharedPreferences prefer = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// "check service start or not" is set to "1" only by UploadContacts. Until a sync has run,
		// the list is not loaded and only a hint toast appears.
		String service_start = prefer.getString("check service start or not", "0");
		System.out.println("FavContact " + service_start);

		if (service_start.equals("0")) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.synchronize_contacts),
					Toast.LENGTH_SHORT).show();
		} else {
			new Background_favcontacts().execute();
		}

		Intent serviceIntent = new Intent(
				"com.dorrania.app.service.SipService");

		// Bind explicitly to this app's own service
		serviceIntent.setPackage(getPackageName());
		// Bound on the application context, so onDestroy unbinds on the same context.
		getApplicationContext().bindService(serviceIntent, connection,
				Context.BIND_AUTO_CREATE);

		IntentFilter iFilter = new IntentFilter(
				"com.dorrania.app.contact.sync");
		// Registered on this activity and unregistered in onDestroy.
		registerReceiver(mMessageReceiver, iFilter);
		if (dialFeedback == null) {
			dialFeedback = new DialingFeedback(this, false);
		}

		listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {

				hideSoftKeyboard();

				// Positions come from the adapter, so after filtering they index the filtered
				// rows, not myBooks2.
				HashMap<String, Object> hm = (HashMap<String, Object>) adapter
						.getItem(position);

				sms_name = (String) hm.get(CONTACTKEY);
				sms_number = (String) hm.get(DURATION);
				hm = (HashMap<String, Object>) adapter.getItem(position);
				delid = (String) hm.get(CONTACTID);
				delnumber = (String) hm.get(DURATION);
				delname = (String) hm.get(CONTACTKEY);
				delfavnumber = (String) hm.get(CONTACTFAV);
				// "Unknown" is the placeholder name written for unnamed contacts, so the number is
				// used as the dialog title instead.
				if (delname.equals("Unknown")) {
					titleset = delnumber;
				} else {
					titleset = delname;
				}

				final List<String> listItems = new ArrayList<String>();
				listItems.add(getString(R.string.delete));
				listItems.add(getString(R.string.call_contact));

				final CharSequence[] items = listItems
						.toArray(new CharSequence[listItems.size()]);

				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setIcon(R.drawable.im);
				builder.setTitle(titleset);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						String selecteditem = (String) items[item];

						// Options are matched by their displayed text, so the order of listItems
						// does not affect which action runs.
						if (selecteditem.equals(getString(R.string.delete))) {

							AlertDialog.Builder alert = new AlertDialog.Builder(
									ctx);
							alert.setIcon(R.drawable.im);
							alert.setTitle(titleset);

							alert.setMessage(R.string.warning_delete);
							alert.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											// Looks up the aggregate contact id from the number.
											// If nothing matches, getID returns null and strid
											// becomes the text "null", so both selections below
											// match no rows.
											Long id = getID(delnumber);
											String strid = String.valueOf(id);
											String[] args = { strid };

											ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

											// Two deletions run in one batch and in order: first
											// the first raw contact of the contact, then every raw
											// contact still linked to that contact id.
											ops.add(ContentProviderOperation
													.newDelete(
															RawContacts.CONTENT_URI)
													.withSelection(
															RawContacts._ID
																	+ "=?",
															new String[] { String.valueOf(getRawContIdFromContId(strid)) }).build());

											ops.add(ContentProviderOperation
													.newDelete(
															RawContacts.CONTENT_URI)
													.withSelection(
															RawContacts.CONTACT_ID
																	+ "=?",
															args).build());

											try {
												// applying operations starts
												getContentResolver().applyBatch(
														ContactsContract.AUTHORITY,
														ops);
												String dynamic_table = PreferenceManager
														.getDefaultSharedPreferences(
																ctx)
														.getString(
																"dynamic table name",
																"allcontact");
												// Removes the row from the current dynamic table by
												// the contact_id stored with the tapped row.
												dbhelp.updatedata("DELETE from '"
														+ dynamic_table
														+ "' where contact_id='"
														+ delid + "'");

												// The lookarounds remove the number only where it is
												// not part of a longer digit run. For example, with
												// "123,4567," and delnumber "456" nothing changes,
												// while delnumber "4567" gives "123,,".
												sipNumbers = sipNumbers.replaceAll(
														"(?<![0-9])" + delnumber + "(?![0-9])", "");

												edit = PreferenceManager
														.getDefaultSharedPreferences(
																ctx).edit();
												edit.putString("siparray", sipNumbers);
												edit.commit();
												edit.apply();
												// HashMap equality compares contents, so this
												// removes the first row in myBooks2 equal to the
												// tapped one, even if the adapter item is a
												// different instance.
												myBooks2.remove(adapter.getItem(position));

												adapter.addData(myBooks2);
												adapter.notifyDataSetChanged();
												// An emptied list switches the screen to the
												// no-contacts image.
												if (adapter.getCount() < 1) {
													nodata();

												}
											} catch (RemoteException e) {
												e.printStackTrace();
											} catch (OperationApplicationException e) {

												e.printStackTrace();
											}
										}
									});
							alert.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

										}
									});

							alert.show();
						}

						else if (selecteditem.equals(getString(R.string.call_contact))) {
							Log.d("call number", delnumber);
							// placeCall dials delnumber, which was set from the tapped row above.
							placeCall();

						}

					}

				});
				AlertDialog alert = builder.create();

				alert.show();

			}

		});

	}

	/**
	 * Same empty-state switch that Background_favcontacts uses when the query returns no rows.
	 */
	public void nodata() {

		Toast.makeText(this, getString(R.string.no_favorite_contact),
				Toast.LENGTH_SHORT).show();
		listview.setVisibility(View.GONE);
		etAllContSearch.setVisibility(View.GONE);
		no_contacts.setVisibility(View.VISIBLE);

	}

	/**
	 * Returns the _ID of the first raw contact linked to contactId, or -1 when there is none.
	 */
	private long getRawContIdFromContId(String contactId) {
		long rawContactId = -1;
		Cursor c = getContentResolver().query(RawContacts.CONTENT_URI,
				new String[] { RawContacts._ID }, RawContacts.CONTACT_ID + "=?",
				new String[] { contactId }, null);
		try {
			if (c.moveToFirst()) {
				rawContactId = c.getLong(0);
			}
		} finally {
			c.close();
		}
		return rawContactId;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hides the SipHome.BUY_CREDIT item whenever the menu is prepared for this screen.
		menu.findItem(SipHome.BUY_CREDIT).setVisible(false);

		return super.onPrepareOptionsMenu(menu);

	}

	/**
	 * Asks for a name and number, then inserts a local contact through the contacts provider. The
	 * list is refreshed later by the sync broadcast, not here.
	 */
	public void newcontact() {

		LayoutInflater li = LayoutInflater.from(ctx);
		View promptsView = li.inflate(R.layout.dialogpopup, null);
		AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
		alert.setIcon(R.drawable.im);
		// binding the xml layout
		alert.setView(promptsView);

		alert.setTitle(R.string.new_contact);
		final EditText inputname = (EditText) promptsView
				.findViewById(R.id.txtname);
		final EditText inputnum = (EditText) promptsView
				.findViewById(R.id.txtnum);
		inputname.setHint(R.string.enter_your_name);
		inputnum.setHint(R.string.enter_your_no);

		alert.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						getname = inputname.getText().toString();
						getnum = inputnum.getText().toString();
						// Rejects an empty name or "Unknown" (the placeholder for unnamed rows),
						// and an empty number or "0".
						if (!getname.equals("") && !(getname.equals("Unknown"))
								&& !getnum.equals("") && !(getnum.equals("0"))) {
							String DisplayName = getname;
							String MobileNumber = getnum;
							ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

							// Creates a raw contact with null account type and name. The data rows
							// below reference it through back-reference index 0, so it must stay
							// first in ops.
							ops.add(ContentProviderOperation
									.newInsert(
											ContactsContract.RawContacts.CONTENT_URI)
									.withValue(RawContacts.ACCOUNT_TYPE, null)
									.withValue(RawContacts.ACCOUNT_NAME, null)
									.build());

							if (DisplayName != null) {
								ops.add(ContentProviderOperation
										.newInsert(
												ContactsContract.Data.CONTENT_URI)
										.withValueBackReference(
												StructuredName.RAW_CONTACT_ID,
												0)
										.withValue(
												ContactsContract.Data.MIMETYPE,
												StructuredName.CONTENT_ITEM_TYPE)
										.withValue(
												StructuredName.DISPLAY_NAME,
												DisplayName).build());
							}

							if (MobileNumber != null) {
								ops.add(ContentProviderOperation
										.newInsert(
												ContactsContract.Data.CONTENT_URI)
										.withValueBackReference(
												Phone.RAW_CONTACT_ID, 0)
										.withValue(
												ContactsContract.Data.MIMETYPE,
												Phone.CONTENT_ITEM_TYPE)
										.withValue(Phone.NUMBER, MobileNumber)
										.withValue(Phone.TYPE,
												Phone.TYPE_MOBILE).build());
							}

							// Asking the Contact provider to create a new
							// contact
							try {
								ContentProviderResult[] contactAdding = getContentResolver()
										.applyBatch(
												ContactsContract.AUTHORITY,
												ops);
								// Result 0 belongs to the RawContacts insert, so the parsed id is
								// the new raw contact's id.
								long contactID = ContentUris.parseId(contactAdding[0].uri);
								System.out.println("new inserted contact :: "
										+ contactID);

								SharedPreferences pre = PreferenceManager
										.getDefaultSharedPreferences(ctx);

								String dynamic_table = pre.getString(
										"dynamic table name", "allcontact");

								String dispname = DisplayName.replace("'", "''");
								String name = dispname.trim();

								// Stays open, non-cancelable, until mMessageReceiver gets the next
								// sync broadcast.
								pDialog = new ProgressDialog(ctx);
								pDialog.setMessage("Adding contact...");
								pDialog.setCancelable(false);
								pDialog.show();

							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(ctx,
										"Exception: " + e.getMessage(),
										Toast.LENGTH_SHORT).show();
							}

						} else {
							Toast.makeText(ctx,
									getString(R.string.enter_correct_name),
									Toast.LENGTH_LONG).show();
						}

					}
				});
		alert.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});

		alert.show();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs 200 ms after resume on the search field's queue and uses the field's window token
		// to close any soft keyboard.
		etAllContSearch.postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

				imm.hideSoftInputFromWindow(etAllContSearch.getWindowToken(), 0);

			}
		}, 200);

	}

	public void hideSoftKeyboard() {
		// Does nothing when no view has focus.
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
	}

	/**
	 * Reloads the favourites list without scrolling to any row.
	 */
	public void getdata() {

		new Background_favcontacts().execute();

	}

	/**
	 * Reloads, then scrolls to the row whose contact id equals value when from is "Add" or "Edit".
	 */
	public void getdata(String from, String value) {

		new Background_favcontacts(from, value).execute();

	}

	/**
	 * Resolves a number with PhoneLookup and returns the _ID of the first match, or null when
	 * nothing matches.
	 */
	public Long getID(String number) {

		Uri uri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));
		Cursor c = getContentResolver().query(uri,
				new String[] { PhoneLookup._ID }, null, null, null);
		if (c.moveToNext()) {
			Long resultID = c.getLong(c.getColumnIndex(PhoneLookup._ID));
			c.close();
			return resultID;
		}
		c.close();
		return null;
	}

	@Override
	public void onBackPressed() {
		// Back sends the user to the home screen instead of finishing this activity.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	protected void onRestart() {

		// When the "ofmessage" preference is "1", the activity finishes as it restarts.
		if (PreferenceManager.getDefaultSharedPreferences(ctx).getString(
				"ofmessage", "0").equals("1")) {
			finish();
		}

		super.onRestart();
	}

	/**
	 * Returns the phone TYPE of the first PhoneLookup match for the number, or 0 when nothing
	 * matches.
	 */
	public int gettype(String number) {
		int type = 0;
		Uri uri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));
		Cursor c = getContentResolver().query(uri,
				new String[] { ContactsContract.PhoneLookup.TYPE },
				null, null, null);
		if (c.moveToNext()) {
			type = c.getInt(c
					.getColumnIndex(ContactsContract.PhoneLookup.TYPE));

		}
		return type;
	}

	// DialPadListener methods
	@Override
	public void placeCall() {
		// Calls without extra options, so makeCallWithOptions receives a null bundle.
		placeCallWithOption(null);
	}

	@Override
	public void placeVideoCall() {
		// not in this view
	}

	@Override
	public void deleteChar() {
		// not in this view
	}

	@Override
	public void deleteAll() {
		// not in this view
	}

	/**
	 * Requires a connected service. accountToUse starts at -1, so the account is always taken from
	 * the first row of SipProfile.ACCOUNT_URI, and delnumber is dialed with that account's id.
	 */
	private void placeCallWithOption(Bundle b) {
		System.out.println(service);
		if (service != null) {
			Long accountToUse = -1L;

			if (accountToUse == -1L) {
				// Use the first configured account
				Cursor c = getContentResolver().query(
						SipProfile.ACCOUNT_URI,
						null,
						null, null, null);

				System.out.println("Cursor count" + c.getCount());

				SipProfile acc = null;
				c.moveToFirst();
				acc = new SipProfile(c);
				c.close();

				if (acc != null) {

					accountToUse = acc.id;
					String toCall = delnumber;
					Log.d("acc Id" + accountToUse, "  Number " + delnumber);
					// Non-negative ids are SIP accounts and are dialed directly through the
					// service.
					if (accountToUse >= 0) {
						try {
							service.makeCallWithOptions(toCall,
									accountToUse.intValue(), b);
						} catch (RemoteException e) {
							Log.e(THIS_FILE,
									"Service can't be called to make the call");
						}
					}
					else if (accountToUse != -1L) {
						CallHandlerPlugin ch = new CallHandlerPlugin(
								getApplicationContext());
						ch.loadFrom(accountToUse, toCall,
								new CallHandlerPlugin.OnLoadListener() {
									@Override
									public void onLoad(CallHandlerPlugin ch) {
										placePluginCall(ch);
									}
								});
					}
				}
			}

		}

	}

	/**
	 * Calls voicemail for the first configured account. A SIP account (id >= 0) uses its stored
	 * vm_nbr, or asks for one if none is set. The account tied to the CallHandler component uses
	 * the SIM voicemail number instead.
	 */
	public void placeVMCall() {
		Long accountToUse = -1L;

		if (accountToUse == -1L) {
			// Use the first configured account
			Cursor c = getContentResolver().query(
					SipProfile.ACCOUNT_URI,
					null,
					null, null, null);

			System.out.println("Cursor count" + c.getCount());

			SipProfile acc = null;
			c.moveToFirst();
			acc = new SipProfile(c);

			if (acc != null) {

				accountToUse = acc.id;
				
				if (accountToUse >= 0) {

					// Reloads the account with only the vm_nbr column.
					SipProfile account = SipProfile.getProfileFromDbId(getApplicationContext(),
							acc.id, new String[] { "vm_nbr" });

					if (!TextUtils.isEmpty(account.vm_nbr)) {
						try {
							service.makeCall(account.vm_nbr, (int) acc.id);
						} catch (RemoteException e) {
							Log.e(THIS_FILE,
									"Service can't be called to make the call");
						}
					} else {
						// Copied to a final local so the dialog's click handler can use it after
						// this method returns.
						final long editedAccId = acc.id;
						View textEntryView = LayoutInflater.from(
								getApplicationContext()).inflate(
								R.layout.alert_dialog_text_entry, null);
						missingVoicemailDialog = new AlertDialog.Builder(
								getApplicationContext())
								.setTitle(acc.display_name)
								.setView(textEntryView)
								.setPositiveButton(
										R.string.ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Saves the entered number only when it is
												// non-empty, then hides the dialog. This path stores
												// vm_nbr but does not place a call.
												if (missingVoicemailDialog != null) {
													TextView tf = (TextView) missingVoicemailDialog
															.findViewById(R.id.vmfield);
													if (tf != null) {
														String vmNumber = tf
																.getText()
																.toString();
														if (!TextUtils
																.isEmpty(vmNumber)) {
															ContentValues cv = new ContentValues();
															cv.put("vm_nbr",
																	vmNumber);
															// Updates the single account row addressed by its
															// id. The number of rows changed is only logged.
															int updated = getApplicationContext()
																	.getContentResolver()
																	.update(ContentUris
																			.withAppendedId(
																					SipProfile.ACCOUNT_ID_URI_BASE,
																					editedAccId),
																			cv,
																			null,
																			null);
															Log.d(THIS_FILE,
																	"Updated accounts "
																			+ updated);
														}
													}
													missingVoicemailDialog
															.hide();
												}

											}

										})
								.setNegativeButton(
										R.string.cancel,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												if (missingVoicemailDialog != null) {
													missingVoicemailDialog
															.hide();
												}

											}

										}).create();
						missingVoicemailDialog.getWindow().addFlags(
								WindowManager.LayoutParams.FLAG_DIM_BEHIND);
						missingVoicemailDialog.show();
					}

				} else if (accountToUse == CallHandlerPlugin
						.getAccountIdForCallHandler(this,
								(new ComponentName(this, CallHandler.class))
										.flattenToString())) {

					TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					String vmNumber = tm.getVoiceMailNumber();
					if (!TextUtils.isEmpty(vmNumber)) {
						if (service != null) {
							try {
								// Tells the service to ignore the next outgoing call for vmNumber
								// before the ACTION_CALL intent below dials it with the tel
								// scheme.
								service.ignoreNextOutgoingCallFor(vmNumber);
							} catch (RemoteException e) {
								Log.e(THIS_FILE, "Not possible to ignore next");
							}
						}
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.fromParts("tel", vmNumber, null));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} else {
						// No SIM voicemail number is set, so a dialog only reports that none is
						// configured.
						missingVoicemailDialog = new AlertDialog.Builder(this)
								.setTitle(R.string.gsm)
								.setMessage(R.string.no_voice_mail_configured)
								.setPositiveButton(
										R.string.ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												if (missingVoicemailDialog != null) {
													missingVoicemailDialog
															.hide();
												}
											}

										}).create();
						missingVoicemailDialog.getWindow().addFlags(
								WindowManager.LayoutParams.FLAG_DIM_BEHIND);
						missingVoicemailDialog.show();
					}
				}

			}
		}

	}

	/**
	 * Place an outgoing call with a plugin call handler.
	 * 
	 * @param ch
	 *            the plugin call handler
	 */
	private void placePluginCall(CallHandlerPlugin ch) {
		try {
			// The exclusion is registered before the plugin's pending intent is sent, so it is in
			// place when that outgoing call starts.
			String nextExclude = ch.getNextExcludeTelNumber();
			if (service != null && nextExclude != null) {
				try {
					service.ignoreNextOutgoingCallFor(nextExclude);
				} catch (RemoteException e) {
					Log.e(THIS_FILE, "Impossible to ignore next outgoing call",
							e);
				}
			}
			ch.getIntent().send();
		} catch (PendingIntent.CanceledException e) {
			Log.e(THIS_FILE, "Pending intent cancelled", e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Unbinding and unregistering share one try, and failures are only logged. dialFeedback,
	 * created in onCreate, is paused afterwards.
	 */
	@Override
	protected void onDestroy() {
		Log.v("sipcontact..", "ondestroy");
		super.onDestroy();
		try {
			getApplicationContext().unbindService(connection);
			unregisterReceiver(mMessageReceiver);
		} catch (Exception e) {
			// Just ignore that
			Log.w(THIS_FILE, "Unable to un bind", e);
		}
		dialFeedback.pause();

	}

	/**
	 * POSTs contactNo as the form field "contact" and returns the response body joined without
	 * line breaks. A non-200 status or an I/O error returns "" or whatever was read so far.
	 */
	public String postContacts(String url) {
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);

		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		// contactNo must already be filled by reloadPhoneBook before this runs.
		param.add(new BasicNameValuePair("contact", contactNo));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(param));
			HttpResponse response = client.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(content));
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				reader.close();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return builder.toString();
	}

	/**
	 * Sync entry point run by BackgroundSync off the main thread. Exceptions reach BackgroundSync,
	 * which closes pdialog.
	 */
	protected void contactsPreSync() throws Exception {
		reloadPhoneBook();
	}

	/**
	 * Rebuilds the contacts table. It loads the phone book, drops the table named in preferences,
	 * creates allcontact_N with N from gen(), inserts one row per contact with a fav flag, then
	 * uploads the numbers or marks the upload pending.
	 */
	private void reloadPhoneBook() {
		DatabaseHelper db = new DatabaseHelper(ctx);
		GlobalClass gc = GlobalClass.getInstance();
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(ctx);
		isoCountry = p.getString("string country code", "0");
		PhoneBookRecord[] newPhoneBook = loadPhoneBook();
		if (currentPhoneBook != null) {
			Log.d(TAG, "currentPhoneBook length  "+currentPhoneBook.length);
			diffPhoneBook(currentPhoneBook, newPhoneBook);
		}
		currentPhoneBook = newPhoneBook;
		String dynamic_table = PreferenceManager
				.getDefaultSharedPreferences(ctx).getString(
						"dynamic table name", "allcontact");
		Log.v(TAG, "dynamic table" + dynamic_table);
		// Drops the table the list currently reads. Between here and the commit below, the
		// preference still points at the dropped table.
		db.updatedata("DROP TABLE '" + dynamic_table + "'");
		// gen() gives 10000 to 29999, so names look like "allcontact_12345".
		gen = "allcontact_" + gen();
		String contact = "CREATE TABLE if not exists '" + gen
				+ "' (id INTEGER PRIMARY KEY AUTOINCREMENT,contact_name TEXT,contact_num TEXT,fav TEXT,contact_id TEXT)";
		db.updatedata(contact);
		// Named at once, so a phone book without numbers does not leave the dropped table named
		edit = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
		edit.putString("dynamic table name", gen);
		edit.commit();

		// getFavContact returns numbers each followed by a comma, e.g. "15550100,15550111,". The
		// last character is cut off before splitting.
		String cont_fav = getFavContact();

		// contactNo is reset only when the phone book has records. Otherwise it keeps its previous
		// content.
		if (currentPhoneBook.length != 0) {
			if (cont_fav.length() > 1) {
				cont_fav = cont_fav.substring(0, cont_fav.length() - 1);
			}
			String[] fav_contacts = cont_fav.split(",");
			contactNo = "";
			for (int j = 0; j < currentPhoneBook.length; j++) {
				int favflag = 0;
				// Only each contact's first phone number is stored and uploaded.
				String phNo = currentPhoneBook[j].getPhones().get(0)
						.getNumber();
				String phName = currentPhoneBook[j].getFirstName() + " "
						+ currentPhoneBook[j].getLastName();
				// Both lists use the same normalisation (country code digits followed by national
				// number), so an exact string match marks the contact as a favourite.
				if (Arrays.asList(fav_contacts).contains(phNo)) {
					favflag = 1;
				}
				if (!phNo.equals("")) {
					if (phName.equals("")) {
						phName = "Unknown";

					}

					edit = PreferenceManager.getDefaultSharedPreferences(ctx)
							.edit();
					edit.putString("dynamic table name", gen);
					edit.commit();
					edit.apply();
					// Single quotes are doubled because the name is placed inside a quoted SQL
					// literal.
					String dispname2 = phName.replace("'", "''");
					
					// Keeps digits only, then drops one leading zero unless the next digit is also
					// zero: "0123" becomes "123", while "00123" stays as it is.
					phNo = phNo.replaceAll("\\D", "");
					if (phNo.substring(0, 1).equals("0")
							&& !phNo.substring(1, 2).equals("0")) {
						phNo = phNo.substring(1, phNo.length());
					}
					System.out.println("Name " + dispname2 + " Number " + phNo
							+ " Fav " + favflag);
					// Inserts name, number, fav flag (0 or 1) and the provider's contact id into
					// the new table.
					db.updatedata("INSERT INTO '"
							+ gen
							+ "' (contact_name,contact_num,fav,contact_id)values('"
							+ dispname2 + "','" + phNo + "','" + favflag + "','"
							+ currentPhoneBook[j].getContactId() + "')");

					if (phNo != "") {
						contactNo = contactNo + phNo + ",";
					}

				}
				
			}
		
		}
		
		// Strips the trailing comma, then removes repeated numbers while keeping first-seen order.
		if (contactNo.endsWith(",")) {
			contactNo = contactNo.substring(0, contactNo.length() - 1);
		}
		Log.v("contact_sync total numbers", contactNo);
		contactNo = deDup(contactNo);

		// Only the online path starts UploadContacts. Its onPostExecute closes pdialog and reloads
		// the list.
		if (gc.isNetworkAvailable(ctx)) {
			new UploadContacts().execute();
		} else {
			Log.d(TAG, "Contact sync api pending");
			edit = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
			edit.putString(SYNCPENDING, "yes");
			edit.commit();
			edit.apply();
			// The upload task, which closes the dialog, does not run
			pdialog.dismiss();
		}

	}

	/**
	 * Builds records in two passes under contactsSync. The first pass reads contacts that have
	 * phone numbers (newest id first) into a map by id; the second attaches each phone row to its
	 * record. Contacts with a null display name are skipped, and so are their phones. A null
	 * resolver or cursor gives an empty array.
	 */
	private PhoneBookRecord[] loadPhoneBook() {
		synchronized (contactsSync) {
			Log.d(TAG, "Loading phone book");
			long timeStarted = SystemClock.uptimeMillis();
			HashMap<Long, PhoneBookRecord> recordsMap = new HashMap<Long, PhoneBookRecord>();
			ArrayList<PhoneBookRecord> records = new ArrayList<PhoneBookRecord>();
			ContentResolver cr = ctx.getContentResolver();
			if (cr == null) {
				return new PhoneBookRecord[0];
			}
			
			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
					new String[] { ContactsContract.Contacts._ID,
							ContactsContract.Contacts.DISPLAY_NAME },
					ContactsContract.Contacts.HAS_PHONE_NUMBER + " > 0", null,
					ContactsContract.Contacts._ID + " desc");

			if (cur == null) {
				return new PhoneBookRecord[0];
			}
			final int idIndex = cur
					.getColumnIndex(ContactsContract.Contacts._ID);
			final int nameIndex = cur
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			while (cur.moveToNext()) {
				long id = cur.getLong(idIndex);
				String name = cur.getString(nameIndex);
				if (name != null) {
					// Splits at the first space only: "Ann Marie Lee" gives first name "Ann" and
					// last name "Marie Lee", and a single word leaves the last name empty.
					String[] names = name.split(" ", 2);
					PhoneBookRecord rec = new PhoneBookRecord();
					rec.setContactId(id);
					if (names.length == 2) {
						rec.setFirstName(names[0]);
						rec.setLastName(names[1]);
					} else {
						rec.setFirstName(name);
						rec.setLastName("");
					}
					records.add(rec);
					recordsMap.put(id, rec);
				}
			}
			cur.close();
			Cursor pCur = cr.query(Phone.CONTENT_URI, new String[] {
					Phone._ID, Phone.CONTACT_ID,
					ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null,
					ContactsContract.CommonDataKinds.Phone._ID + " desc");
			if (pCur == null) {
				return new PhoneBookRecord[0];
			}
			final int idContactIndex = pCur.getColumnIndex(Phone.CONTACT_ID);
			final int idPhoneIndex = pCur.getColumnIndex(Phone._ID);
			final int idNumberIndex = pCur.getColumnIndex(Phone.NUMBER);
			 
			Log.d(TAG, "Phone book phase 1 in "
					+ (SystemClock.uptimeMillis() - timeStarted) + " ms");
			if (phoneUtil == null) {
				phoneUtil = PhoneNumberUtil.getInstance();
			}

			Log.d(TAG, "Phone book phase 2 in "
					+ (SystemClock.uptimeMillis() - timeStarted) + " ms");
			while (pCur.moveToNext()) {
				long contactId = pCur.getLong(idContactIndex);
				PhoneBookRecord rec = recordsMap.get(contactId);
				if (rec != null) {
					long numId = pCur.getLong(idPhoneIndex);
					String phoneNo = pCur.getString(idNumberIndex);
					try {
						// A parsed number becomes its country code followed by its national
						// number: country code 1 with national number 5550100 gives "15550100". If
						// parsing fails, all non-digits are removed instead.
						Phonenumber.PhoneNumber num = phoneUtil.parse(phoneNo, isoCountry);
						phoneNo = "" + num.getCountryCode()
								+ num.getNationalNumber();

					} catch (NumberParseException e) {
						phoneNo = phoneNo.replaceAll("[^\\d]", "");
					}
					PhonePojo phone = new PhonePojo(phoneNo, numId);
					rec.getPhones().add(phone);
				}
			}
			pCur.close();
			Log.d(TAG,
					"Phone book loaded in "
							+ (SystemClock.uptimeMillis() - timeStarted)
							+ " ms");
			// Records keep the order of the first query, newest contact id first.
			return records.toArray(new PhoneBookRecord[records.size()]);
		}
	}

	/**
	 * Returns the normalised numbers of all starred phone rows, each followed by a comma, or ""
	 * when there are none. Any exception is logged and ends the scan with what was gathered so
	 * far.
	 */
	public String getFavContact() {
		String fcontact = "";
		try {
			Uri fav_uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			String whereName = "starred='1'";
			ContentResolver cr_fev = ctx.getContentResolver();
			Cursor fav = cr_fev.query(fav_uri, null, whereName, null, null);

			if (fav.getCount() > 0) {
				Log.v("sync fav.getCount()", "" + fav.getCount());
				while (fav.moveToNext()) {
					String fphoneNumber = fav.getString(fav
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

					try {
						Phonenumber.PhoneNumber number = phoneUtil.parse(fphoneNumber, isoCountry);
						fphoneNumber = "" + number.getCountryCode()
								+ number.getNationalNumber();

					} catch (NumberParseException e) {
						fphoneNumber = fphoneNumber.replaceAll("[^\\d]",
								"");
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

	/**
	 * Classifies contacts by contact id. A new id not in the old book is added, an old id missing
	 * from the new book is removed, and a shared id is updated when isRecordsEquals fails. Each
	 * lookup scans the whole other array with findRecord.
	 */
	private PhoneBookDiff diffPhoneBook(PhoneBookRecord[] oldPhoneBook,
			PhoneBookRecord[] newPhoneBook) {
		PhoneBookDiff res = new PhoneBookDiff();
		for (PhoneBookRecord rec : newPhoneBook) {
			PhoneBookRecord oldRec = findRecord(oldPhoneBook, rec.contactId);
			if (oldRec != null) {
				if (!isRecordsEquals(oldRec, rec)) {
					res.getUpdatedContacts().add(
							new UpdatedRecord(oldRec, rec));
				}
			} else {
				res.getAddedContacts().add(rec);
			}
		}
		for (PhoneBookRecord rec : oldPhoneBook) {
			PhoneBookRecord newRec = findRecord(newPhoneBook, rec.contactId);
			if (newRec == null) {
				res.getRemovedContacts().add(rec);
			}
		}
		return res;
	}

	/**
	 * Equal means the same first and last name, the same phone count, and every phone of aRec
	 * found in bRec by id with an identical number. Phone order does not matter.
	 */
	private boolean isRecordsEquals(PhoneBookRecord aRec, PhoneBookRecord bRec) {
		if (!aRec.getFirstName().equals(bRec.getFirstName())) {
			return false;
		}
		if (!aRec.getLastName().equals(bRec.getLastName())) {
			return false;
		}
		if (aRec.getPhones().size() != bRec.getPhones().size()) {
			return false;
		}
		for (int i = 0; i < aRec.getPhones().size(); i++) {
			PhonePojo aphone = aRec.getPhones().get(i);
			boolean found = false;
			for (int j = 0; j < bRec.getPhones().size(); j++) {
				PhonePojo bphone = bRec.getPhones().get(j);
				if (bphone.getId() == aphone.getId()) {
					if (!bphone.getNumber().equals(aphone.getNumber())) {
						return false;
					}
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	private PhoneBookRecord findRecord(PhoneBookRecord[] phonebook,
			long contactId) {
		// Linear scan that returns the first record with the id, or null.
		for (PhoneBookRecord rec : phonebook) {
			if (rec.getContactId() == contactId) {
				return rec;
			}
		}
		return null;
	}

	/**
	 * Its edit and sipNumbers fields shadow the activity's fields of the same names. Only the
	 * preferences receive the new SIP numbers, not the activity's sipNumbers field.
	 */
	protected class UploadContacts extends AsyncTask<Void, Void, Void> {
		SharedPreferences.Editor edit;
		String response = "";
		String sip_user = "";
		String sip_contacts = "";
		String sipNumbers = "";
		String sip_user_pref = "";

		@Override
		protected Void doInBackground(Void... params) {

			int backgroung_flag = 0;

			try {

				String url = "http://sip.voip-provider.example:48973/API/get_sip_contact.php";

				System.out.println(url);

				response = postContacts(url.trim());
				System.out.println("response " + response);
				// The response must be JSON with "status". With status "1" it must also contain
				// "message" and a "request" object holding comma-separated "sipuser" and
				// "contacts". A missing key or an empty body ends in the JSONException handler,
				// and no preferences are written.
				JSONObject jsonObject = new JSONObject(response);
				String status = jsonObject.getString("status");

				if (status.equals("1")) {
					String message = jsonObject.getString("message");
					JSONObject requestObj = jsonObject
							.getJSONObject("request");
					sip_user = requestObj.getString("sipuser");
					sip_contacts = requestObj.getString("contacts");
					System.out.println(sip_contacts);
					if (sip_contacts != null && sip_contacts.length() > 0) {
						String[] contacts = sip_contacts.split(",");
						String[] sipUsers = sip_user.split(",");

						String cc, su;
						// Pairs contacts[i] with sipUsers[i] up to the shorter list and keeps
						// digits only. Both stored lists end with a comma, e.g. "15550100,".
						for (int i = 0; i < contacts.length && i < sipUsers.length; i++) {
							cc = contacts[i];
							cc = cc.replaceAll("[^0-9]", "");
							su = sipUsers[i];
							su = su.replaceAll("[^0-9]", "");
							sipNumbers = sipNumbers + cc + ",";
							sip_user_pref = sip_user_pref + su + ",";
						}

					}

					// ----Store sipbuddies with sipuser sipbuddy
					edit = PreferenceManager.getDefaultSharedPreferences(ctx)
							.edit();
					edit.putString("siparray", sipNumbers);
					edit.putString("sipuserarray", sip_user_pref);

					edit.putString("synccontacts", "");
					edit.putString(SYNCPENDING, "No");
					edit.commit();
					edit.apply();

				} else {
					// Any status other than "1" keeps the previously stored SIP lists (default
					// "0") and rewrites them unchanged.
					backgroung_flag = 1;
				}

				if (backgroung_flag == 1) {
					Log.v("backgroung_flag", "backgroung_flag==1");
					sipNumbers = PreferenceManager.getDefaultSharedPreferences(ctx)
							.getString("siparray", "0");
					sip_user_pref = PreferenceManager
							.getDefaultSharedPreferences(ctx).getString(
									"sipuserarray", "0");

					edit = PreferenceManager.getDefaultSharedPreferences(ctx)
							.edit();

					edit.putString("siparray", sipNumbers);

					edit.putString("all contact for get sipbuddies", contactNo);
					// Marking the service as started lets onCreate load favourites on later
					// launches.
					edit.putString("check service start or not", "1");
					edit.commit();
					edit.apply();
				} else {
					edit = PreferenceManager.getDefaultSharedPreferences(ctx)
							.edit();
					edit.putString("check service start or not", "1");
					// Values of length 0 or 1 are not written, so earlier stored lists survive an
					// empty server answer.
					if (sipNumbers.length() > 1) {
						edit.putString("siparray", sipNumbers);
						edit.putString("sipuserarray", sip_user_pref);
					}
					System.out.println("Store contact " + contactNo);
					if (contactNo.length() > 1) {
						edit.putString("all contact for get sipbuddies",
								contactNo);
					}

					edit.commit();
					edit.apply();
				}

				Log.v("Final test", sipNumbers);

			} catch (JSONException e) {
				Log.e(TAG, "Error parsing data " + e.toString());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pdialog.isShowing())
				pdialog.dismiss();
			new Background_favcontacts().execute();
		}

	}

	/**
	 * Runs the full phone book reload off the main thread. pdialog must be created here first,
	 * because reloadPhoneBook and UploadContacts dismiss it; there is no onPostExecute.
	 */
	public class BackgroundSync extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog = new ProgressDialog(ctx);
			pdialog.setCancelable(false);
			pdialog.setMessage("Refreshing...");
			pdialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				contactsPreSync();
			} catch (Exception e) {
				e.printStackTrace();
				if (pdialog.isShowing()) {
					pdialog.dismiss();
				}
			}
			return null;
		}

	}

	/**
	 * Loads the rows with fav='1' from the current dynamic table and rebuilds the adapter. Given
	 * "Add" or "Edit" with a contact id, it also scrolls to that row.
	 */
	public class Background_favcontacts extends
			AsyncTask<Void, Integer, Void> {

		String from, value;

		public Background_favcontacts() {

		}

		public Background_favcontacts(String from, String value) {
			this.from = from;
			this.value = value;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {

			// Shown on the parent activity, which hosts this screen.
			progressDialog = ProgressDialog.show(Fav_contacts.this.getParent(),
					getString(R.string.please_wait),
					getString(R.string.retrieving), true);
			progressDialog.setCancelable(true);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			dynamic_table = PreferenceManager.getDefaultSharedPreferences(ctx)
					.getString("dynamic table name", "allcontact");
			// The query runs only after a sync has stored a generated table name. With the default
			// "allcontact", the cursor field is not reassigned.
			if (!(dynamic_table == null || (dynamic_table)
					.equals("allcontact"))) {
				// Rows are sorted case-insensitively by name through UPPER.
				cursor = dbhelp
						.fetchcalllog("select contact_id,contact_name,contact_num, fav from '"
								+ dynamic_table
								+ "' WHERE fav='1' order by UPPER(contact_name)");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			myBooks2.clear();

			if (cursor != null) {
				System.out.println("cursor count " + cursor.getCount());

				if (cursor.getCount() > 0) {
					no_contacts.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
					etAllContSearch.setVisibility(View.VISIBLE);

					while (cursor.moveToNext()) {
						String id = cursor.getString(0);
						String name = cursor.getString(1);
						String phoneNumber = cursor.getString(2);
						String phoneFav = cursor.getString(3);

						// Stored numbers are already digits; this only keeps the list value
						// digits-only.
						phoneNumber = phoneNumber.replaceAll("\\D", "");
						hm = new HashMap<String, Object>();

						hm.put(CONTACTID, id);
						hm.put(CONTACTKEY, name);
						hm.put(CONTACTFAV, phoneFav);
						hm.put(DURATION, phoneNumber);
						hm.put(SIP, sip_label);
						myBooks2.add(hm);

						favflag = 0;

					}

				} else {
					Toast.makeText(Fav_contacts.this,
							getString(R.string.no_favorite_contact),
							Toast.LENGTH_SHORT).show();
					listview.setVisibility(View.GONE);
					etAllContSearch.setVisibility(View.GONE);
					no_contacts.setVisibility(View.VISIBLE);
				}

				cursor.close();
			}
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog.setCancelable(true);
			}
			// Drops rows whose maps are equal in all five values, keeping the first one in its
			// original order.
			Set<HashMap<String, Object>> set = new LinkedHashSet<HashMap<String, Object>>(
					myBooks2);
			myBooks2 = new ArrayList<HashMap<String, Object>>(set);
			// A new adapter over the de-duplicated list is created on every run, replacing the one
			// the search filter and click handler use.
			adapter = new myListAdapter(myBooks2, ctx, "FAV");

			listview.setAdapter(adapter);
			listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			if (from != null && from.length() != 0
					&& (from.equals("Add") || from.equals("Edit")))
				listview.setSelection(getIndex(value));
			super.onPostExecute(result);

		}

	}

	/**
	 * Seeded from the current time, so it returns a value from 10000 to 29999.
	 */
	public int gen() {

		Random r = new Random(System.currentTimeMillis());
		return 10000 + r.nextInt(20000);
	}

	/**
	 * Seeded the same way, returning a value from 30000 to 69999.
	 */
	public int fgen() {

		Random r = new Random(System.currentTimeMillis());
		return 30000 + r.nextInt(40000);
	}

	/**
	 * Uses a LinkedHashSet's toString for de-duplication: "5,7,5" becomes the set text "[5, 7]",
	 * the brackets are stripped and ", " becomes ",", giving "5,7".
	 */
	public String deDup(String str) {

		return new LinkedHashSet<String>(Arrays.asList(str.split(",")))
				.toString().replaceAll("(^\\[|\\]$)", "").replace(", ", ",");
	}

	/**
	 * Handles touches only while the field has text, when the cross icon is set as drawable index
	 * 2. A finger lifted within that icon's width from the field's right edge clears the text and
	 * consumes the event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (etAllContSearch.getText().toString().length() > 0) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (event.getRawX() >= etAllContSearch.getRight()
						- etAllContSearch.getCompoundDrawables()[2]
								.getBounds().width()) {
					etAllContSearch.setText("");

					return true;
				}
			}
		}
		return false;

	}

	/**
	 * Returns the position in myBooks2 of the row whose contact id equals itemName, or -1 when
	 * there is none.
	 */
	public int getIndex(String itemName) {
		for (int i = 0; i < myBooks2.size(); i++) {
			if (itemName.equals(myBooks2.get(i).get(CONTACTID)))
				return i;
		}
		return -1;

	}
}
