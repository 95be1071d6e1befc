/*
 * Shows the device's contacts from a SQLite table whose current name is kept in the "dynamic table
 * name" preference, and marks the contacts that the server reports as SIP users.
 * Background_allcontacts reads that table and turns each row into a map for myListAdapter, using
 * the comma-joined "siparray" and "sipuserarray" preferences to fill the SIP columns. Two sync
 * paths rebuild the table from the contacts provider under a new random name: RefreshContact, and
 * BackgroundSync through reloadPhoneBook and UploadContacts. Each path posts the joined numbers to
 * the server, stores the SIP lists it gets back, and then runs Background_allcontacts again.
 * Tapping a row offers to delete the contact or to call its number through the bound ISipService.
 * A "com.dorrania.app.contact.sync" broadcast closes the add-contact dialog and, on the first tab,
 * reloads the list. Much state passes between these tasks through shared fields: ctx, contactNo,
 * sipNumbers, edit, pdialog and cursor.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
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
import com.dorrania.app.ui.SipHome;
import com.dorrania.app.ui.welcome.SplashScreen;
import com.dorrania.app.plugins.telephony.CallHandler;
import com.dorrania.app.utils.CallHandlerPlugin;
import com.dorrania.app.utils.DialingFeedback;
import com.dorrania.app.widgets.DialerCallBar;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.woozzu.android.widget.IndexableListView;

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

/**
 * Activity shown inside a parent activity. It implements DialerCallBar.OnDialActionListener so
 * that placeCall can be triggered, and View.OnTouchListener so that a tap on the search field's
 * cross icon clears the text.
 */
public class Allcontacts extends Activity implements DialerCallBar.OnDialActionListener, View.OnTouchListener {

    public static final String TAG = "allcontact";
    /**
     * Assigned by Background_allcontacts.doInBackground on the worker thread, then read and closed
     * in onPostExecute on the UI thread.
     */
    public Cursor cursor;
    public DatabaseHelper dbhelp;
    /**
     * Row maps keyed by CONTACTID, CONTACTKEY (name), DURATION (digits-only number), CONTACTFAV,
     * SIP and SIP_USER; the adapter is built from this list, and the delete action removes entries
     * from it.
     */
    public ArrayList<HashMap<String, Object>> myBooks;
    public HashMap<String, Object> hm;
    public PhoneNumberUtil phoneUtil;
    public ProgressDialog progressDialog;
    /**
     * Value stored under the SIP key for rows whose number appears in sipNumbers; not_sip_label is
     * used for all other rows. Both are empty strings here.
     */
    public String sip_label = "";
    public String not_sip_label = "";
    public ImageView no_contacts;
    int j = 0;
    /**
     * Set to 1 at the end of every RefreshContact.doInBackground run, whether or not it succeeded.
     */
    public int flag = 0;
    public int totalcontact = 0;
    /**
     * Comma-joined digit strings of the contacts the server reported as SIP users, persisted as
     * "siparray"; entry i pairs with entry i of sip_user_pref ("sipuserarray").
     */
    String sipNumbers = "";
    public String gen = "";
    String sip_user_pref = "";
    String readadress = "";
    String username;
    public Long id;
    public String sms_name, sms_number;
    public SharedPreferences.Editor edit;
    myListAdapter adapter;
    public int sdkversion;
    /**
     * Copied from the row last tapped, so that the dialog callbacks and placeCall, which run
     * later, can still read them.
     */
    public String delid = "", delnumber = "", delname = "", delfavnumber = "", delsipnumber = "";
    public String getname = "", getnum = "", titleset = "";
    public String fcontact = "";
    public String contact = "";
    public String contactNo = "";
    /**
     * Region passed to PhoneNumberUtil.parse in RefreshContact; code_length and intcode drive the
     * prefixing step that follows a successful parse.
     */
    public String strcode = "0";
    public int code_length = 0;
    public boolean isValid = false;
    public Phonenumber.PhoneNumber number = null;
    ProgressDialog pdialog;
    /**
     * The hosting parent activity from getParent(); dialogs, preferences and the database helper
     * all use it, so this activity only works when it is embedded.
     */
    Context ctx;
    public String intcode = "0";
    public int favflag = 0;
    private IndexableListView listview;
    public static final String SIP_USER = "sip_user";
    public static final String SIP = "sip";
    /**
     * Keys of the row maps in myBooks; DURATION holds the phone number and CONTACTKEY holds the
     * display name.
     */
    public static final String CONTACTKEY = "contactno";
    private static final String THIS_FILE = "AllContact";
    public static final String CONTACTFAV = "contactfav";
    public static final String CONTACTID = "contactid";
    /**
     * Binder for the SIP service; null until onServiceConnected runs and again after
     * onServiceDisconnected, which is why the call paths check it before use.
     */
    private ISipService service;
    public static final String DURATION = "duration";
    public static final int FIRST_MENU_ID = Menu.FIRST;
    public static final int NEW_CONTACT = FIRST_MENU_ID + 1;

    public static final int REFRESH = Menu.FIRST + 21;

    private DialingFeedback dialFeedback;

    private EditText etAllContSearch;
    private TextWatcher mSearchTw;
    private ProgressDialog pDialog;
    private AlertDialog missingVoicemailDialog;

    /**
     * Undoes the service binding and receiver registration made in onCreate. An exception from
     * either step is logged, not rethrown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unbinds through the application context because onCreate bound through that same
            // context.
            getApplicationContext().unbindService(connection);
            unregisterReceiver(mMessageReceiver);
        } catch (Exception e) {
            Log.w(THIS_FILE, "Unable to un bind", e);
        }

        dialFeedback.pause();
    }

    @Override
    protected void onPause() {
        super.onPause();
        dialFeedback.pause();
    }

    /**
     * Wires up the search field, decides whether to load the list, binds the SIP service,
     * registers the sync receiver and installs the row-click dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getParent() is null unless this activity is embedded, and everything below that uses ctx
        // depends on it.
        ctx = this.getParent();

        setContentView(R.layout.allcontacts);

        listview = (IndexableListView) findViewById(R.id.MylistView1);
        listview.setDivider(null);
        listview.setFastScrollEnabled(true);
        listview.setDividerHeight(2);

        etAllContSearch = (EditText) findViewById(R.id.etAllContSearch);
        etAllContSearch.setOnTouchListener(this);
        etAllContSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        // On every edit, shows the cross icon while the trimmed text is non-empty and passes the
        // untrimmed text to the adapter's filter.
        mSearchTw = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(etAllContSearch.getText().toString().trim().length() > 0) {
                    etAllContSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cross_icon, 0);
                } else {
                    etAllContSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }

                // adapter is null until the first Background_allcontacts run finishes, so typing
                // before then filters nothing.
                if(adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        };

        etAllContSearch.addTextChangedListener(mSearchTw);

        // to create database of all contacts
        dbhelp = new DatabaseHelper(ctx);
        myBooks = new ArrayList<HashMap<String, Object>>();
        no_contacts = (ImageView) findViewById(R.id.imgbtn_no_contact);
        // The preference becomes "1" only after a sync task has stored server results; until then
        // the list is not loaded and a toast asks the user to sync.
        String service_start = PreferenceManager.getDefaultSharedPreferences(ctx).getString("check service start or not", "0");
        System.out.println(THIS_FILE + " " + service_start);

        if (service_start.equals("0")) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.synchronize_contacts), Toast.LENGTH_SHORT).show();
        } else {
            /**
             * to execute in background to minimize
             * the delay in loading of all contacts
             */
            new Background_allcontacts().execute();
        }

        // bind the SIP service
        Intent serviceIntent = new Intent("com.dorrania.app.service.SipService");
        // Restricting the intent to this package makes the bind target this app's own service.
        serviceIntent.setPackage(getPackageName());

        getApplicationContext().bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);

        // to get feedback for touch
        if (dialFeedback == null) {
            dialFeedback = new DialingFeedback(this, false);
        }
        // Feedback is resumed here and paused in onPause and onDestroy.
        dialFeedback.resume();

        ((Activity) ctx).invalidateOptionsMenu();
        IntentFilter iFilter = new IntentFilter("com.dorrania.app.contact.sync");
        // Registered for the activity's whole life and unregistered in onDestroy.
        registerReceiver(mMessageReceiver, iFilter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long rowId) {
                hideSoftKeyboard();

                HashMap<String, Object> clickedItem = (HashMap<String, Object>) adapter.getItem(position);
                sms_name = (String) clickedItem.get(CONTACTKEY);
                sms_number = (String) clickedItem.get(DURATION);

                HashMap<String, Object> rowItem = (HashMap<String, Object>) adapter.getItem(position);
                delid = (String) rowItem.get(CONTACTID);
                delnumber = (String) rowItem.get(DURATION);
                delname = (String) rowItem.get(CONTACTKEY);
                delfavnumber = (String) rowItem.get(CONTACTFAV);
                delsipnumber = (String) rowItem.get(SIP_USER);
                // "Unknown" is the placeholder name the sync writes for nameless contacts, so the
                // number is shown as the title instead.
                if (delname.equals("Unknown"))
                    titleset = delnumber;
                else
                    titleset = delname;

                final List<String> listItems = new ArrayList<String>();
                listItems.add(getString(R.string.delete));
                listItems.add(getString(R.string.call_contact));

                final CharSequence[] items = listItems.toArray(new CharSequence[listItems.size()]);

                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setIcon(R.drawable.im);
                builder.setTitle(titleset);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        String selecteditem = (String) items[item];

                        // Choices are matched by their localized label, so both the list and the
                        // comparison must use the same string resources.
                        if (selecteditem.equals(getString(R.string.delete))) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
                            alert.setIcon(R.drawable.im);
                            alert.setTitle(titleset);
                            alert.setMessage(R.string.warning_delete);
                            alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Looks up the contact by the row's phone number through
                                    // PhoneLookup, not by delid; if nothing matches, id is null
                                    // and strid becomes "null".
                                    Long id = getID(delnumber);
                                    String strid = String.valueOf(id);
                                    String[] args = {strid};
                                    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                                    // The first delete removes the raw contact returned by
                                    // getRawContIdFromContId (-1 when there is none); the second
                                    // removes every raw contact that has this contact id.
                                    ops.add(ContentProviderOperation.newDelete(RawContacts.CONTENT_URI).withSelection(RawContacts._ID + "=?", new String[]{String.valueOf(getRawContIdFromContId(strid))}).build());
                                    ops.add(ContentProviderOperation.newDelete(RawContacts.CONTENT_URI).withSelection(RawContacts.CONTACT_ID + "=?", args).build());

                                    try {

                                        getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                                        String dynamic_table = PreferenceManager.getDefaultSharedPreferences(ctx).getString("dynamic table name", "allcontact");
                                        // Removes the row from the currently named sync table
                                        // using the tapped row's contact id.
                                        dbhelp.updatedata("DELETE from '" + dynamic_table + "' where contact_id='" + delid + "'");

                                        // The lookarounds remove the number only as a whole run of
                                        // digits. For example, "123,4123" with delnumber "123"
                                        // becomes ",4123", and the longer number is left whole.
                                        sipNumbers = sipNumbers.replaceAll("(?<![0-9])" + delnumber + "(?![0-9])", "");
                                        edit = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
                                        edit.putString("siparray", sipNumbers);
                                        edit.commit();
                                        edit.apply();

                                        {
                                            // Removes the tapped map by equality, hands the list
                                            // back to the adapter and refreshes it; an empty
                                            // result switches to the no-contacts view.
                                            myBooks.remove(adapter.getItem(position));
                                            adapter.addData(myBooks);
                                            adapter.notifyDataSetChanged();

                                            if (adapter.getCount() < 1)
                                                nodata();
                                        }

                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    } catch (OperationApplicationException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                            alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Canceled.
                                }
                            });

                            alert.show();
                        } else if (selecteditem.equals(getString(R.string.call_contact))) {

                            // Calls go to the row's phone number; the SIP user value read above is
                            // overwritten.
                            delsipnumber = delnumber;
                            Log.d("call number", delsipnumber);
                            placeCall();
                        }

                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

            }

        });
    }

    // for no contacts
    public void nodata() {
        Toast.makeText(this, getString(R.string.no_sip_contacts), Toast.LENGTH_SHORT).show();
        no_contacts.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
        etAllContSearch.setVisibility(View.GONE);
    }

    /**
     * Returns the _ID of the first raw contact linked to contactId, or -1 when the cursor is
     * empty.
     */
    private long getRawContIdFromContId(String contactId) {
        long rawContactId = -1;
        Cursor c = getContentResolver().query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID}, RawContacts.CONTACT_ID + "=?",
                new String[]{contactId}, null);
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
        menu.findItem(SipHome.BUY_CREDIT).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Asks for a name and number, then inserts a local contact with those two fields through one
     * provider batch.
     */
    public void newcontact() {

        LayoutInflater li = LayoutInflater.from(ctx);
        View promptsView = li.inflate(R.layout.dialogpopup, null);

        AlertDialog.Builder alert = new AlertDialog.Builder(ctx);

        alert.setIcon(R.drawable.im);
        alert.setView(promptsView);
        alert.setTitle(R.string.new_contact);

        final EditText inputname = (EditText) promptsView.findViewById(R.id.txtname);
        final EditText inputnum = (EditText) promptsView.findViewById(R.id.txtnum);
        inputname.setHint(R.string.enter_your_name);
        inputnum.setHint(R.string.enter_your_no);

        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                getname = inputname.getText().toString();
                getnum = inputnum.getText().toString();
                // Rejects an empty name, the placeholder "Unknown", an empty number and "0"; any
                // other text is accepted unchecked.
                if (getname.equals("") || getname.equals("Unknown") || getnum.equals("") || getnum.equals("0")) {
                    Toast.makeText(ctx, getString(R.string.enter_correct_name), Toast.LENGTH_LONG).show();
                } else {

                    String DisplayName = getname;
                    String MobileNumber = getnum;
                    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

                    // Null account type and name create a device-local raw contact; the next
                    // operations refer back to this insert by batch index 0.
                    ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                                    .withValue(RawContacts.ACCOUNT_TYPE, null)
                                    .withValue(RawContacts.ACCOUNT_NAME, null)
                                    .build()
                    );


                    if (DisplayName != null) {
                        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                        .withValueBackReference(StructuredName.RAW_CONTACT_ID, 0)
                                        .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                                        .withValue(StructuredName.DISPLAY_NAME, DisplayName)
                                        .build()
                        );
                    }

                    if (MobileNumber != null) {
                        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                        .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
                                        .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                                        .withValue(Phone.NUMBER, MobileNumber)
                                        .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
                                        .build()
                        );
                    }

                    // Asking the Contact provider to create a new contact
                    try {
                        ContentProviderResult[] res =
                                getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                        // res[0] is the raw contact insert, so the parsed id is the new raw
                        // contact's id.
                        long contactID = ContentUris.parseId(res[0].uri);

                        System.out.println("new inserted contact :: " + contactID);

                        String dynamic_table = PreferenceManager.getDefaultSharedPreferences(ctx).getString("dynamic table name", "allcontact");

                        // This dialog stays open until mMessageReceiver gets the sync broadcast
                        // and dismisses it.
                        pDialog = new ProgressDialog(ctx);
                        pDialog.setMessage("Adding contact...");
                        pDialog.setCancelable(false);
                        pDialog.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ctx, "Exception: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();
    }

    // This private broadcast receiver to receive the broadcast which sent to
    // notify the contact add/update
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Dismisses the add-contact dialog on any sync broadcast. Only while tab 0 is current does
        // it reload: "Add" and "Edit" reload and then scroll to the given contact id,
        // "Service_Finish" reloads only, and any other status is logged.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dorrania.app.contact.sync")) {
                if (pDialog != null && pDialog.isShowing())
                    pDialog.dismiss();
                if (Contact_tab.tabHost.getCurrentTab() == 0) {

                    // The broadcast must carry a "status" extra when tab 0 is showing, because it
                    // is compared with equals without a null check.
                    String status = intent.getExtras().getString("status");
                    System.out.println("status : " + status);
                    if (status.equals("Add")) {
                        String contactId = intent.getExtras().getString("contactId");
                        System.out.println("Contact added");
                        getdata(status, contactId);
                    } else if (status.equals("Edit")) {
                        String contactId = intent.getExtras().getString("contactId");
                        System.out.println("Contact edited");
                        getdata(status, contactId);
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

    /**
     * Keeps service pointing at the live binder; every call path reads this field.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ISipService.Stub.asInterface(binder);
            System.out.println("Inside Connection" + service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /**
     * The keyboard is hidden 200 ms later from the search field's message queue, once the resumed
     * window has settled, so the field does not keep the keyboard open on return.
     */
    @Override
    public void onResume() {
        super.onResume();

        etAllContSearch.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etAllContSearch.getWindowToken(), 0);
            }
        }, 200);
    }

    /**
     * Does nothing when no view has focus, since no window token is available.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    // on back button click
    @Override
    public void onBackPressed() {

        // Back sends the user to the home screen instead of finishing, so this activity and its
        // tab host stay in place.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Reloads the list with no contact to scroll to.
     */
    public void getdata() {
        new Background_allcontacts().execute();
    }

    /**
     * from is "Add" or "Edit" and value is a contact id; Background_allcontacts uses them to
     * select that row afterwards.
     */
    public void getdata(String from, String value) {
        new Background_allcontacts(from, value).execute();
    }

    // to get the contact id
    public Long getID(String number) {
        // Returns the _ID of the first contact whose number matches, or null when the lookup is
        // empty.
        Long id;

        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor c = getContentResolver().query(uri, new String[]{PhoneLookup._ID}, null, null, null);


        if (!c.moveToNext()) {

            id = null;
        } else {
            id = c.getLong(c.getColumnIndex(PhoneLookup._ID));

        }
        c.close();
        return id;

    }

    // to get the type
    public int gettype(String number) {
        // Returns the phone type of the first matching contact, or 0 when the lookup is empty.
        int type;
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor c = getContentResolver().query(uri, new String[]{PhoneLookup.TYPE}, null, null, null);


        if (!c.moveToNext()) {

            type = 0;
        } else {
            type = c.getInt(c.getColumnIndex(PhoneLookup.TYPE));

        }
        c.close();
        return type;

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Finishes this screen on return when the "ofmessage" preference is "1".
        if (PreferenceManager.getDefaultSharedPreferences(ctx).getString("ofmessage", "0").equals("1")) {
            finish();
        }
    }

    /*********
     * Dialer plugin
     ******************************/
    @Override
    public void placeCall() {
        // Places a call with no extra options.
        placeCallWithOption(null);

    }

    /**
     * No-op: video calls and dial-pad editing are not offered from this screen.
     */
    @Override
    public void placeVideoCall() {
    }

    @Override
    public void deleteChar() {
    }

    @Override
    public void deleteAll() {
    }

    /**
     * Needs a connected service. The first row of the accounts table is used: an id of 0 or more
     * is a SIP account and the service makes the call; any other negative id except -1 is treated
     * as a call-handler plugin account; -1 places no call.
     */
    private void placeCallWithOption(Bundle b) {
        System.out.println(service);
        if (service != null) {
            // We place the call with the current active account
            Long accountToUse = -1l;
            Cursor c = getContentResolver().query(SipProfile.ACCOUNT_URI, null, null, null, null);
            System.out.println("Cursor count" + c.getCount());
            c.moveToFirst();
            SipProfile acc = new SipProfile(c);
            c.close();
            if (acc != null) {
                accountToUse = acc.id;

                // delsipnumber was set to the tapped row's phone number just before placeCall.
                String toCall = delsipnumber;

                Log.d("acc Id" + accountToUse, "  Number " + delsipnumber);
                if (accountToUse >= 0) {
                    // It's a SIP account
                    try {

                        service.makeCallWithOptions(toCall, accountToUse.intValue(), b);
                    } catch (RemoteException e) {
                        Log.e(THIS_FILE, "Service can't be called to make the call");
                    }
                } else if (accountToUse != -1) {
                    CallHandlerPlugin ch = new CallHandlerPlugin(getApplicationContext());
                    // Loading is asynchronous, and the call is placed only when the listener
                    // fires.
                    ch.loadFrom(accountToUse, toCall, new CallHandlerPlugin.OnLoadListener() {

                        @Override
                        public void onLoad(CallHandlerPlugin ch) {
                            placePluginCall(ch);
                        }
                    });
                }
            }
        }
    }

    /**
     * Calls voicemail for the first account. A SIP account uses its stored vm_nbr, or asks for one
     * and saves it without calling. The phone-network handler account dials the carrier voicemail
     * number. Otherwise nothing happens.
     */
    public void placeVMCall() {
        Long accountToUse = -1l;
        Cursor c = getContentResolver().query(SipProfile.ACCOUNT_URI, null, null, null, null);
        System.out.println("Cursor count" + c.getCount());

        c.moveToFirst();
        SipProfile acc = new SipProfile(c);
        c.close();

        if (acc != null) {
            accountToUse = acc.id;
            if (accountToUse >= 0) {
                // Reads only the vm_nbr column of that account's profile.
                final SipProfile editedAcc = SipProfile.getProfileFromDbId(getApplicationContext(), acc.id, new String[]{"vm_nbr"});
                if (!TextUtils.isEmpty(editedAcc.vm_nbr)) {
                    try {
                        service.makeCall(editedAcc.vm_nbr, (int) acc.id);
                    } catch (RemoteException e) {
                        Log.e(THIS_FILE, "Service can't be called to make the call");
                    }
                } else {
                    final long editedAccId = acc.id;
                    LayoutInflater factory = LayoutInflater.from(getApplicationContext());
                    final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);

                    missingVoicemailDialog = new AlertDialog.Builder(getApplicationContext()).setTitle(acc.display_name).setView(textEntryView)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Saves the typed number into the account row by id and closes the
                            // prompt; no call is placed here.
                            if (missingVoicemailDialog != null) {
                                TextView tf = (TextView) missingVoicemailDialog.findViewById(R.id.vmfield);
                                if (tf != null) {
                                    String vmNumber = tf.getText().toString();
                                    if (!TextUtils.isEmpty(vmNumber)) {

                                        ContentValues cv = new ContentValues();
                                        cv.put("vm_nbr", vmNumber);
                                        int updated = getApplicationContext().getContentResolver().update(
                                                ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, editedAccId), cv, null, null);
                                        Log.d(THIS_FILE, "Updated accounts " + updated);
                                    }
                                }
                                missingVoicemailDialog.hide();
                            }
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (missingVoicemailDialog != null) {
                                missingVoicemailDialog.hide();
                            }
                        }
                    }).create();
                    missingVoicemailDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    missingVoicemailDialog.show();

                }
            } else if (accountToUse == CallHandlerPlugin.getAccountIdForCallHandler(this,
                    new ComponentName(this, CallHandler.class).flattenToString())) {
                // It's a GSM account
                TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                String vmNumber = tm.getVoiceMailNumber();

                if (!TextUtils.isEmpty(vmNumber)) {

                    if (service != null) {
                        try {
                            // Tells the service to let the next outgoing call to this number
                            // through to the carrier, so the ACTION_CALL below is not taken over
                            // by the SIP layer.
                            service.ignoreNextOutgoingCallFor(vmNumber);
                        } catch (RemoteException e) {
                            Log.e(THIS_FILE, "Not possible to ignore next");
                        }
                    }
                    // We send the intent
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", vmNumber, null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {

                    missingVoicemailDialog = new AlertDialog.Builder(this).setTitle(R.string.gsm).setMessage(R.string.no_voice_mail_configured)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (missingVoicemailDialog != null) {
                                missingVoicemailDialog.hide();
                            }
                        }
                    }).create();
                    missingVoicemailDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    missingVoicemailDialog.show();
                }

            }
        }
    }

    private void placePluginCall(CallHandlerPlugin ch) {
        try {
            // When the plugin names a number to exclude, the service is told to ignore the next
            // outgoing call to it before the plugin's pending intent is sent.
            String nextExclude = ch.getNextExcludeTelNumber();
            if (service != null && nextExclude != null) {
                try {
                    service.ignoreNextOutgoingCallFor(nextExclude);
                } catch (RemoteException e) {
                    Log.e(THIS_FILE, "Impossible to ignore next outgoing call", e);
                }
            }
            ch.getIntent().send();
        } catch (PendingIntent.CanceledException e) {
            Log.e(THIS_FILE, "Pending intent cancelled", e);
        }
    }

    /********** Plugin dialer end *********************************************/

    // generate random number for every time user sync contacts to get unique
    // table
    public int gen() {
        // Gives a suffix for a new sync table name, from 10000 to 29999. The generator is seeded
        // with the current time, so two calls in the same millisecond return the same value.
        Random r = new Random(System.currentTimeMillis());
        return r.nextInt(20000) + 10000;

    }

    public int fgen() {
        // Same scheme as gen(), with values from 30000 to 69999.
        Random r = new Random(System.currentTimeMillis());
        return r.nextInt(40000) + 30000;

    }

    // to delete the duplicate contacts
    public String deDup(String s) {
        // Splits on commas and keeps the first copy of each item in order, then turns the set's
        // "[a, b]" text back into "a,b". Example: "12,34,12" becomes "12,34", and "" stays "".
        return new LinkedHashSet<String>(Arrays.asList(s.split(",")))
                .toString().replaceAll("(^\\[|\\]$)", "").replace(", ", ",");
    }

    public boolean isNetworkAvailable() {
        // Reports true whenever an active network exists, without checking that it can reach the
        // server.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    InputStream is = null;
    public String server_ip = "";

    /**
     * Rebuilds the sync table from every phone row in the provider (one table row per number),
     * swaps the preference to the new table, drops the old one, posts the numbers to the server
     * and stores the SIP lists it returns. It reloads the list only when the reply parsed.
     */
    public class RefreshContact extends AsyncTask<Void, Void, Void> {
        boolean st = false;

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

            // These shared fields build up across the run, so they start empty.
            sipNumbers = "";
            sip_user_pref = "";
            fcontact = "";
            try {

                String dynamic_table = PreferenceManager.getDefaultSharedPreferences(ctx).getString("dynamic table name", "allcontact");
                Log.v(TAG, "dynamic table" + dynamic_table);
                // Each refresh writes into a new table named "allcontact_" plus gen(); the old
                // name is kept in dynamic_table so it can be dropped later.
                gen = "allcontact_" + gen();
                Log.v(TAG, "get" + gen);

                contact = "CREATE TABLE if not exists '" + gen
                        + "' (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "contact_name TEXT," + "contact_num TEXT,"
                        + "fav TEXT, contact_id TEXT)";

                dbhelp.updatedata(contact);

                try {
                    // Starred phone numbers, reduced to digits, are joined into fcontact. Any
                    // failure here is only logged, and the sync goes on with no favorites.
                    String[] Favourites = new String[]{Phone._ID, // 0
                            Phone.NUMBER, // 1

                    };

                    //get cursor
                    Cursor fav = ((Activity) SplashScreen.ctx).managedQuery(Phone.CONTENT_URI, Favourites, Phone.STARRED, null, null);
                    Log.v("sync fav.getCount()", "" + fav.getCount());
                    //adding favorite numbers from favorite cursor to array list
                    if (fav.getCount() > 0) {
                        Log.v("sync fav.getCount()", "" + fav.getCount());
                        while (fav.moveToNext()) {

                            String fphoneNumber = fav.getString(fav.getColumnIndex(Phone.NUMBER));
                            fphoneNumber = fphoneNumber.replaceAll("\\D", "");

                            fcontact += fphoneNumber + ",";

                            Log.v(TAG, "fav contact" + fcontact);
                        }
                    }
                } catch (Exception e) {
                    Log.v(TAG, "contact sync fav" + e.getMessage());
                }

                // All phone rows sorted by display name, ignoring case; a contact with several
                // numbers gives several rows.
                Cursor cursor = ctx.getContentResolver().query(Phone.CONTENT_URI, null, null, null, "UPPER(display_name) ASC");

                totalcontact = cursor.getCount();
                System.out.println("totalcontact  " + totalcontact);
                // With no phone rows, both SIP lists become "0" and nothing is inserted or posted.
                if (totalcontact == 0) {
                    sipNumbers = "0";
                    sip_user_pref = "0";
                    cursor.close();
                }
                // finding contacts
                else {
                    int ij = 0;

                    // fetching data from contact list
                    if (fcontact.length() > 1)
                        fcontact = fcontact.substring(0, fcontact.length() - 1);
                    // The trailing comma is cut before splitting; an empty fcontact splits into
                    // one empty string, which matches no number.
                    String[] fav_contacts = fcontact.split(",");
                    contactNo = "";
                    while (cursor.moveToNext()) {

                        String phoneNumber = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                        String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
                        phoneNumber = phoneNumber.replaceAll("\\D", "");
                        //checking if each phone no is in fav array or not
                        favflag = 0;
                        // Favorite status is a plain string match on the digits-only number, taken
                        // before any prefix is added below.
                        if (Arrays.asList(fav_contacts).contains(phoneNumber))
                            favflag = 1;

                        // Numbers under six digits are skipped and do not get a table row.
                        if (!(phoneNumber.length() < 6) && !phoneNumber.equals("")) {
                            if (name.equals(""))
                                name = "Unknown";

                            phoneUtil = PhoneNumberUtil.getInstance();

                            /*** Phone Number Utility *****/

                            try {
                                // If parsing throws, the number is kept as digits only. If it
                                // parses and is valid, its first code_length digits are compared
                                // with intcode and intcode is prepended when they differ; with
                                // code_length 0 that prefix is "", so intcode is prepended
                                // whenever it is non-empty.
                                number = phoneUtil.parse(phoneNumber, strcode);

                                isValid = phoneUtil.isValidNumber(number);
                                if (isValid) {
                                    if (!(phoneNumber.substring(0, code_length))
                                            .equals(intcode)) {
                                        phoneNumber = intcode + phoneNumber;
                                    }
                                }

                            } catch (NumberParseException e) {

                                System.err.println("NumberParseException was thrown: "
                                        + e.toString());

                            }

                            if (phoneNumber != "") {
                                contactNo += phoneNumber + ",";
                            }

                            ij++;

                            // Doubling single quotes keeps names such as O'Neil inside the SQL
                            // string literal.
                            name = name.replace("'", "''");

                            dbhelp.updatedata("INSERT INTO '" + gen + "' (contact_name,contact_num,fav,contact_id)values('" + name + "','"
                                    + phoneNumber+ "','"+favflag + "','" + cursor.getLong(cursor.getColumnIndex(Phone.CONTACT_ID)) + "')");
                        }
                    }
                    cursor.close();
                    Log.v("after while contact_sync ", "" + contactNo);
                    // delete last,
                    if (contactNo.endsWith(","))
                        contactNo = contactNo.substring(0,
                                contactNo.length() - 1);

                    Log.v("contact_sync total numbers", contactNo);

                    // Several contacts can share a number, so repeats are removed before the list
                    // is posted.
                    contactNo = deDup(contactNo);

                    edit = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
                    // The preference is switched to the new table before the old one is dropped,
                    // so later readers are always given a table that exists.
                    edit.putString("dynamic table name", gen);

                    edit.commit();
                    edit.apply();
                    dbhelp.updatedata("DROP TABLE '"+dynamic_table+"'");
                    if (isNetworkAvailable()) {
                        try {

                            String url = "http://sip.service.example:48973/API/get_sip_contact.php";

                            System.out.println(url);
                            readadress = "";
                            // postContacts returns "" on a non-200 reply or an I/O error; the
                            // JSONObject constructor then throws, which ends up in the
                            // JSONException branch.
                            readadress = postContacts(url.trim());
                            System.out.println(readadress);
                            JSONObject jsonObject = new JSONObject(readadress);
                            String status = jsonObject.getString("status");

                            // On status "1", request.contacts and request.sipuser are comma lists
                            // paired by index, and the loop stops at the shorter one. Example:
                            // contacts "+1 23,456" and sipuser "u7,u8" give sipNumbers "123,456,"
                            // and sip_user_pref "7,8,".
                            if (status.equals("1")) {
                                String message = jsonObject.getString("message");
                                JSONObject rObj = jsonObject.getJSONObject("request");

                                String sip_user = rObj.getString("sipuser");
                                String sip_contacts = rObj.getString("contacts");
                                System.out.println(sip_contacts);
                                String cc = "", su = "";
                                if (sip_contacts != null
                                        && sip_contacts.length() > 0) {

                                    String[] contacts = sip_contacts
                                            .split(",");
                                    String[] sipUsers = sip_user
                                            .split(",");
                                    for (int i = 0; i < contacts.length && i < sipUsers.length; i++) {
                                        cc = contacts[i].replaceAll("[^0-9]",
                                                "");
                                        su = sipUsers[i].replaceAll(
                                                "[^0-9]", "");

                                        sipNumbers += cc + ",";
                                        sip_user_pref += su + ",";
                                    }
                                }

                                edit = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
                                edit.putString("check service start or not", "1");
                                // The SIP lists are stored only when at least one pair came back;
                                // otherwise the earlier values stay.
                                if (sipNumbers.length() > 1) {
                                    edit.putString("siparray", sipNumbers);
                                    edit.putString("sipuserarray", sip_user_pref);

                                }

                                System.out.println("Store contact "+ contactNo);
                                if (contactNo.length() > 1)
                                    edit.putString("all contact for get sipbuddies", contactNo);

                                edit.commit();
                                edit.apply();
                            }
                            // Any reply that parses as JSON sets st, even when status is not "1",
                            // so the list is reloaded.
                            st = true;
                            Log.v("Final test", sipNumbers);

                        } catch (JSONException e) {
                            st = false;
                            Log.e(TAG, "Error parsing data " + e.toString());

                        }
                    } else {
                        // Toasts must be shown from the UI thread, and doInBackground does not run
                        // there.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                }

            } catch (Exception e) {
            	// Any other failure closes the dialog here and leaves st false, so onPostExecute
            	// does not reload.
            	if (pdialog != null && pdialog.isShowing())
                    pdialog.dismiss();
            }

            flag = 1;

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // pdialog is the one this task's onPreExecute opened.
            if (pdialog.isShowing()) {

                pdialog.dismiss();

            }
            if (st) {
                new Background_allcontacts().execute();

            }


        }

    }

    /**
     * Second half of the BackgroundSync path: posts contactNo, which reloadPhoneBook has just
     * filled, and stores the server's SIP lists. It reloads the list in every case. Its own
     * sipNumbers, sip_user_pref and edit fields hide the activity's fields of the same names.
     */
    protected class UploadContacts extends AsyncTask<Void, Void, Void> {
        String response = "";
        String sip_user = "", sip_contacts = "";
        String sipNumbers = "", sip_user_pref = "";
        int backgroung_flag = 0;
        SharedPreferences.Editor edit;

        @Override
        protected Void doInBackground(Void... params) {
            try {

                String url = "http://sip.service.example:48973/API/get_sip_contact.php";

                System.out.println(url);

                response = postContacts(url.trim());
                System.out.println("response " + response);
                JSONObject jsonObject = new JSONObject(response);

                // On status "1", both lists are written even when empty, the "synccontacts"
                // preference is cleared and "syncpending" becomes "No"; any other status sets
                // backgroung_flag so the stored lists are kept.
                if (jsonObject.getString("status").equals("1")) {
                    String message = jsonObject.getString("message");
                    JSONObject rObj = jsonObject.getJSONObject("request");

                    sip_user = rObj.getString("sipuser");
                    sip_contacts = rObj.getString("contacts");
                    System.out.println(sip_contacts);
                    String cc = "", su = "";
                    if (sip_contacts != null && sip_contacts.length() > 0) {

                        String[] contacts = sip_contacts.split(",");
                        String[] sipUsers = sip_user.split(",");
                        for (int i = 0; i < contacts.length && i < sipUsers.length; i++) {
                            cc = contacts[i].replaceAll("[^0-9]", "");
                            su = sipUsers[i].replaceAll("[^0-9]", "");

                            sipNumbers += cc + ",";
                            sip_user_pref += su + ",";
                        }
                    }
                    edit = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
                    edit.putString("siparray", sipNumbers);
                    edit.putString("sipuserarray", sip_user_pref);
                    edit.putString("synccontacts", "");
                    edit.putString("syncpending", "No");

                    edit.commit();
                    edit.apply();
                } else {
                    backgroung_flag = 1;
                }
                if (backgroung_flag == 1) {
                    Log.v("backgroung_flag", "backgroung_flag==1");
                    // Fallback branch: reads back the stored lists (default "0"), writes siparray
                    // again, stores contactNo and marks the service as started.
                    sipNumbers = PreferenceManager.getDefaultSharedPreferences(ctx).getString("siparray", "0");
                    sip_user_pref = PreferenceManager.getDefaultSharedPreferences(ctx).getString("sipuserarray", "0");
                    edit = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
                    edit.putString("siparray", sipNumbers);
                    edit.putString("all contact for get sipbuddies", contactNo);
                    edit.putString("check service start or not", "1");
                    edit.commit();
                    edit.apply();
                } else {
                    edit = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
                    edit.putString("check service start or not", "1");
                    // Success branch: marks the service as started and writes the lists again only
                    // when at least one pair was returned.
                    if (sipNumbers.length() > 1) {
                        edit.putString("siparray", sipNumbers);
                        edit.putString("sipuserarray", sip_user_pref);

                    }

                    System.out.println("Store contact " + contactNo);
                    if (contactNo.length() > 1)
                        edit.putString("all contact for get sipbuddies", contactNo);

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

            // pdialog must already exist; BackgroundSync.onPreExecute creates it before this task
            // is started.
            if (pdialog.isShowing()) {
                pdialog.dismiss();

            }
            new Background_allcontacts().execute();

        }
    }

    /**
     * Blocking form POST of contactNo as the "contact" field; callers run it on worker threads.
     * Returns the body lines joined without line breaks, or "" when the status is not 200 or a
     * protocol or I/O error occurs.
     */
    public String postContacts(String url) {
        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);

        List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();

        param.add(new BasicNameValuePair("contact", contactNo));

        try {

            httpPost.setEntity(new UrlEncodedFormEntity(param));
            HttpResponse response = client.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * Called from BackgroundSync.doInBackground; any exception thrown from here is caught there
     * and closes the dialog.
     */
    protected void contactsPreSync() throws Exception {
        reloadPhoneBook();
    }

    /**
     * Snapshot from the previous reloadPhoneBook in this activity instance; it is null before the
     * first one, so no diff is made then.
     */
    private PhoneBookRecord[] currentPhoneBook;
    private String isoCountry;

    /**
     * Lock held for the whole of loadPhoneBook, so that two loads never run at once.
     */
    private final Object contactsSync = new Object();

    /**
     * Loads a fresh snapshot, compares it with the previous one, drops the current table, creates
     * a new randomly named one, inserts one row per contact, dedups the numbers, then either
     * starts UploadContacts or marks the sync as pending.
     */
    private void reloadPhoneBook() {

        DatabaseHelper dbHelp = new DatabaseHelper(ctx);
        GlobalClass gc = GlobalClass.getInstance();

        // Region used by libphonenumber to parse numbers without a country prefix, for both the
        // phone book and the favorites.
        isoCountry = PreferenceManager.getDefaultSharedPreferences(ctx).getString("string country code", "0");
        PhoneBookRecord[] freshPhoneBook = loadPhoneBook();

        if (currentPhoneBook != null) {
            Log.d(TAG, "currentPhoneBook length  " + currentPhoneBook.length);
            diffPhoneBook(currentPhoneBook, freshPhoneBook);

        }

        currentPhoneBook = freshPhoneBook;
        String dynamic_table = PreferenceManager.getDefaultSharedPreferences(ctx).getString("dynamic table name", "allcontact");
        Log.v(TAG, "dynamic table" + dynamic_table);
        // Here the old table is dropped before the new one exists, unlike RefreshContact, which
        // swaps the name first.
        dbHelp.updatedata("DROP TABLE '" + dynamic_table + "'");
        gen = "allcontact_" + gen();

        String contact = "CREATE TABLE if not exists '" + gen
                + "' (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "contact_name TEXT," + "contact_num TEXT,"
                + "fav TEXT, contact_id TEXT)";

        dbHelp.updatedata(contact);
        // Named at once, so a phone book without numbers does not leave the dropped table named
        edit = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        edit.putString("dynamic table name", gen);
        edit.commit();

        // loadPhoneBook has already set phoneUtil, which getFavContact needs. Favorites are
        // normalized the same way as the phone book numbers, so the two compare equal.
        String favContact = getFavContact();

        if (currentPhoneBook.length != 0) {
            if (favContact.length() > 1) {
                favContact = favContact.substring(0, favContact.length() - 1);
            }

            String[] fav_contacts = favContact.split(",");

            contactNo = "";

            for (int j = 0; j < currentPhoneBook.length; j++) {
                // Only the first phone is used. Phones were added in descending Phone._ID order,
                // so this is the contact's phone row with the highest id.
                String phNo = currentPhoneBook[j].getPhones().get(0).getNumber();

                // The name parts are rejoined with a space, so a one-word name becomes "name "
                // with a trailing space.
                String phName = currentPhoneBook[j].getFirstName() + " " + currentPhoneBook[j].getLastName();

                int favflag = 0;
                if (Arrays.asList(fav_contacts).contains(phNo))
                    favflag = 1;

                if (!phNo.equals("")) {
                    if (phName.equals(""))
                        phName = "Unknown";

                    edit = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
                    edit.putString("dynamic table name", gen);

                    edit.commit();
                    edit.apply();

                    //if there are any entries in SQL with ' then replace with '' -- else get exception
                    phName = phName.replace("'", "''");
                    // Example: "0123" becomes "123" while "00123" is kept. This is done after the
                    // favorite check, so favorites are matched on the unstripped number.
                    phNo = phNo.replaceAll("\\D", "");
                    // drop a single leading zero
                    if (phNo.substring(0, 1).equals("0") && !phNo.substring(1, 2).equals("0"))
                        phNo = phNo.substring(1, phNo.length());

                    System.out.println("Name " + phName + " Number " + phNo
                            + " Fav " + favflag);
                    dbHelp.updatedata("INSERT INTO '" + gen + "' (contact_name,contact_num,fav,contact_id)values('" + phName + "','"
                            + phNo + "','"
                            + favflag + "','" + currentPhoneBook[j].getContactId() + "')");

                    // phNo is a fresh String here, so this reference check does not compare
                    // contents; every number reaching it is appended.
                    if (phNo != "") {
                        contactNo += phNo + ",";
                    }

                }

            }
        }

        if (contactNo.endsWith(",")) {
            contactNo = contactNo.substring(0, contactNo.length() - 1);
        }

        Log.v("contact_sync total numbers", contactNo);

        contactNo = deDup(contactNo);

        // When offline, "syncpending" is set to "yes" and the dialog is closed here instead of by
        // UploadContacts.
        if(gc.isNetworkAvailable(ctx)) {
            new UploadContacts().execute();
        } else {
            Log.d(TAG, "Contact sync api pending");
            edit = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
            edit.putString("syncpending", "yes");

            edit.commit();
            edit.apply();
            // The upload task, which closes the dialog, does not run
            pdialog.dismiss();
        }

    }

    /**
     * First pass: contacts that have a phone number and a non-null name, keyed by id, with the
     * name split at the first space. Second pass: each phone row is attached to its contact. An
     * unavailable resolver or cursor gives an empty array.
     */
    private PhoneBookRecord[] loadPhoneBook() {
        synchronized (contactsSync) {
            Log.d(TAG, "Loading phone book");
            long start = SystemClock.uptimeMillis();
            HashMap<Long, PhoneBookRecord> recordsMap = new HashMap<Long, PhoneBookRecord>();
            ArrayList<PhoneBookRecord> records = new ArrayList<PhoneBookRecord>();
            ContentResolver cr = ctx.getContentResolver();
            PhoneBookRecord[] result;
            if (cr == null) {
                result = new PhoneBookRecord[]{};
            } else {
                // Contacts without any phone number are excluded from the first pass.
                String select = ContactsContract.Contacts.HAS_PHONE_NUMBER + " > 0";
                Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                }, select, null, ContactsContract.Contacts._ID + " desc");
                if (cur == null) {
                    result = new PhoneBookRecord[]{};
                } else {
                    int idIndex = cur.getColumnIndex(ContactsContract.Contacts._ID);
                    int nameIndex = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    while (cur.moveToNext()) {
                        long id = cur.getLong(idIndex);
                        String name = cur.getString(nameIndex);
                        // Contacts with no display name get no record, so their phone rows are
                        // dropped in the second pass.
                        if (name == null) {
                            // skip record
                        } else {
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
                    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone._ID,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null,
                            ContactsContract.CommonDataKinds.Phone._ID + " desc");
                    if (pCur == null) {
                        result = new PhoneBookRecord[]{};
                    } else {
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
                            PhoneBookRecord record = recordsMap.get(contactId);
                            // Phone rows whose contact was not kept in the first pass are ignored.
                            if (record != null) {
                                long phoneId = pCur.getLong(idPhoneIndex);
                                String phoneNo = pCur.getString(idNumberIndex);
                                try {
                                    // Numbers become country code followed by national number.
                                    // Example: "+1 415 555 0100" becomes "14155550100". If parsing
                                    // fails, the number is reduced to its digits.
                                    Phonenumber.PhoneNumber phoneNumberPB = phoneUtil.parse(phoneNo, isoCountry);
                                    phoneNo = phoneNumberPB.getCountryCode() + "" + phoneNumberPB.getNationalNumber();
                                } catch (NumberParseException e) {
                                    phoneNo = phoneNo.replaceAll("[^\\d]", "");
                                }
                                record.getPhones().add(new PhonePojo(phoneNo, phoneId));
                            }
                        }
                        pCur.close();
                        Log.d(TAG, "Phone book loaded in " + (SystemClock.uptimeMillis() - start) + " ms");
                        result = records.toArray(new PhoneBookRecord[records.size()]);
                    }
                }
            }

            return result;
        }

    }

    /**
     * Returns the starred phone numbers, normalized like the phone book numbers and each followed
     * by a comma. Any exception ends the scan, and whatever was gathered so far is returned.
     */
    public String getFavContact() {
        String fcontact = "";


        try {

            //get cursor
            String selection = Phone.STARRED + "='1'";

            ContentResolver cr = ctx.getContentResolver();
            Cursor fav = cr.query(Phone.CONTENT_URI, null, selection, null, null);

            //adding favorite numbers from favorite cursor to array list
            if (fav.getCount() > 0) {
                Log.v("sync fav.getCount()", "" + fav.getCount());
                while (fav.moveToNext()) {

                    String fphoneNumber = fav.getString(fav.getColumnIndex(Phone.NUMBER));

                    try {
                        // phoneUtil must already be set; reloadPhoneBook makes sure of this by
                        // calling loadPhoneBook first.
                        Phonenumber.PhoneNumber phoneNumberFav = phoneUtil.parse(fphoneNumber, isoCountry);
                        fphoneNumber = phoneNumberFav.getCountryCode() + "" + phoneNumberFav.getNationalNumber();
                    } catch (NumberParseException e) {
                        fphoneNumber = fphoneNumber.replaceAll("[^\\d]", "");
                    }

                    fcontact += fphoneNumber + ",";
                }
            }
            fav.close();

        } catch (Exception e) {
            Log.v(TAG, "contact sync fav" + e.getMessage());
        }
        return fcontact;
    }

    /**
     * Matches records by contact id. A record only in updated counts as added; one in both that
     * isRecordsEquals rejects counts as updated; one only in original counts as removed. Each
     * lookup is a linear scan.
     */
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

    /**
     * Equal only when first and last names match, the phone counts match, and every original phone
     * has a phone with the same id and the same number. Example: ids 5 and 6 against ids 6 and 5
     * with the same numbers are equal, but a changed number under id 5 is not.
     */
    private boolean isRecordsEquals(PhoneBookRecord orig, PhoneBookRecord updated) {
        boolean equal = false;
        if (orig.getFirstName().equals(updated.getFirstName()) && orig.getLastName().equals(updated.getLastName())
                && orig.getPhones().size() == updated.getPhones().size()) {
            for (int i = 0; i < orig.getPhones().size(); ++i) {
                PhonePojo aphone = orig.getPhones().get(i);
                boolean found = false;
                for (int j = 0; j < updated.getPhones().size(); ++j) {
                    PhonePojo bphone = updated.getPhones().get(j);
                    if (bphone.getId() == aphone.getId()) {
                        if (bphone.getNumber().equals(aphone.getNumber())) {
                            found = true;
                            break;
                        } else {
                            return false;
                        }
                    }
                }
                // every phone must have a match with the same id
                if (!found) {
                    return false;
                }
            }
            equal = true;
        }
        return equal;
    }

    /**
     * Linear scan that returns the first record with this contact id, or null.
     */
    private PhoneBookRecord findRecord(PhoneBookRecord[] records, long id) {
        for (PhoneBookRecord record : records) {
            if (record.getContactId() == id) {
                return record;
            }
        }
        return null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The cross icon is present only while the field has text, so the text length is checked
        // before getCompoundDrawables()[2] is read. A release inside the icon's width at the right
        // edge clears the text and consumes the event.
        boolean consumed = false;
        if(etAllContSearch.getText().toString().length() > 0 && event.getAction() == MotionEvent.ACTION_UP) {
            if(event.getRawX() >= (etAllContSearch.getRight() - etAllContSearch.getCompoundDrawables()[2].getBounds().width())) {
                etAllContSearch.setText("");
                consumed = true;
            }
        }
        return consumed;
    }

    /**
     * Opens the "Refreshing..." dialog and runs reloadPhoneBook off the UI thread. The dialog is
     * closed by UploadContacts, by the offline branch of reloadPhoneBook, or here when an
     * exception is thrown.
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
     * Reads the current sync table into myBooks and sets a new adapter on the list. When created
     * with "Add" or "Edit" and a contact id, it then scrolls to that contact.
     */
    public class Background_allcontacts extends AsyncTask<Void, Integer, Void> {

        String from, value;

        /**
         * Plain reload: from stays null, so no row is selected afterwards.
         */
        public Background_allcontacts() {

        }

        public Background_allcontacts(String from, String value) {

            this.from = from;
            this.value = value;

        }

        @Override
        protected void onPreExecute() {
            // getParent() supplies the window for the dialog, since this activity is embedded.
            progressDialog = ProgressDialog.show(getParent(), getString(R.string.please_wait), getString(R.string.retrieving), true);
            progressDialog.setCancelable(true);
            System.out.println("Inside Pre execute");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The default "allcontact" means no sync has named a table yet; then no query runs and
            // the cursor field keeps its earlier value.
            String dynamic_table = PreferenceManager.getDefaultSharedPreferences(ctx).getString("dynamic table name", "allcontact");

            if (dynamic_table != null && !dynamic_table.equals("allcontact"))
                cursor = dbhelp.fetchcalllog("select contact_id,contact_name,contact_num, fav" +" from '" + dynamic_table + "' order by UPPER(contact_name)");

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            String separated[] = null, sipUser[] = null;

            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    nodata();
                } else {

                    no_contacts.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);
                    etAllContSearch.setVisibility(View.VISIBLE);

                    // With more than 15 rows, the fast-scroll thumb is kept visible on API levels
                    // above 10.
                    if (cursor.getCount() > 15) {
                        sdkversion = Build.VERSION.SDK_INT;
                        if (sdkversion > Build.VERSION_CODES.GINGERBREAD_MR1)
                            listview.setFastScrollAlwaysVisible(true);

                    }

                    // "0" is the default when no sync has stored the lists yet.
                    sipNumbers = PreferenceManager.getDefaultSharedPreferences(ctx).getString("siparray", "0");
                    sip_user_pref = PreferenceManager.getDefaultSharedPreferences(ctx).getString("sipuserarray", "0");

                    // At most one list is trimmed: sip_user_pref loses its trailing comma only
                    // when sipNumbers has none. split drops trailing empty strings, so "1,2," and
                    // "7,8," still give two entries each.
                    if (sipNumbers.endsWith(","))
                        sipNumbers = sipNumbers.substring(0, sipNumbers.length() - 1);
                    else if (sip_user_pref.endsWith(","))
                        sip_user_pref = sip_user_pref.substring(0, sip_user_pref.length() - 1);

                    // Both lists are split only when sipNumbers holds more than one entry; a
                    // single entry is handled by the plain comparison further down.
                    if (sipNumbers.contains(",")) {
                        separated = sipNumbers.split(",");
                        sipUser = sip_user_pref.split(",");
                    }

                    myBooks.clear();
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(0);
                        String name = cursor.getString(1);
                        String phoneNumber = cursor.getString(2);
                        String phoneFav = cursor.getString(3);
                        phoneNumber = phoneNumber.replaceAll("\\D", "");

                        if (sipNumbers.contains(",")) {
                            for (int j = 0; j < separated.length; j++) {

                                // A number in the SIP list adds a row only at its matching index
                                // j, with that entry's SIP user. A number not in the list adds the
                                // same non-SIP map once per entry of separated; for example, three
                                // entries give three equal maps, which the set below merges into
                                // one.
                                if (Arrays.asList(separated).contains(phoneNumber)) {
                                    if (separated[j].equals(phoneNumber)) {
                                        hm = new HashMap<String, Object>();
                                        hm.put(CONTACTID, id);
                                        hm.put(CONTACTKEY, name);
                                        hm.put(DURATION, phoneNumber);
                                        hm.put(CONTACTFAV, phoneFav);
                                        hm.put(SIP, sip_label);
                                        hm.put(SIP_USER, sipUser[j]);
                                        myBooks.add(hm);
                                    }
                                } else {
                                    hm = new HashMap<String, Object>();
                                    hm.put(CONTACTID, id);
                                    hm.put(CONTACTKEY, name);
                                    hm.put(DURATION, phoneNumber);
                                    hm.put(CONTACTFAV, phoneFav);
                                    hm.put(SIP, not_sip_label);
                                    hm.put(SIP_USER, "");
                                    myBooks.add(hm);
                                }
                            }
                        } else {

                            // With one stored entry, the number must equal the whole string, and
                            // SIP_USER gets the whole sip_user_pref.
                            String sipNumbersArray[] = new String[]{sipNumbers};
                            if (Arrays.asList(sipNumbersArray).contains(phoneNumber)) {
                                hm = new HashMap<String, Object>();
                                hm.put(CONTACTID, id);
                                hm.put(CONTACTKEY, name);
                                hm.put(DURATION, phoneNumber);
                                hm.put(CONTACTFAV, phoneFav);
                                hm.put(SIP, sip_label);
                                hm.put(SIP_USER, sip_user_pref);
                                myBooks.add(hm);
                            } else {
                                hm = new HashMap<String, Object>();
                                hm.put(CONTACTID, id);
                                hm.put(CONTACTKEY, name);
                                hm.put(DURATION, phoneNumber);
                                hm.put(CONTACTFAV, phoneFav);
                                hm.put(SIP, not_sip_label);
                                hm.put(SIP_USER, "");
                                myBooks.add(hm);
                            }

                        }

                    }


                }

                cursor.close();

                // to remove the duplicate entries
                Set<HashMap<String, Object>> unique = new LinkedHashSet<HashMap<String, Object>>(myBooks);
                myBooks = new ArrayList<HashMap<String, Object>>(unique);


                // A new adapter is built on every load; the search watcher always filters
                // whichever adapter is current.
                adapter = new myListAdapter(myBooks, ctx, "ALL_CONTACT");

                listview.setAdapter(adapter);

                listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                // value is a contact id, which getIndex finds by the row's CONTACTID.
                if (from != null && from.length() != 0) {
                    if (from.equals("Add") || from.equals("Edit"))
                        listview.setSelection(getIndex(value));
                }

            }

            // Closed after the list is set, and also when no query ran.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog.setCancelable(true);
            }

            super.onPostExecute(result);
        }

    }

    public int getIndex(String itemName) {

        // Returns the index of the first row whose CONTACTID equals itemName, or -1 when there is
        // none.
        for (int i = 0; i < myBooks.size(); i++) {
            if (itemName.equals(myBooks.get(i).get(CONTACTID))) {
                return i;
            }
        }
        return -1;
    }

}
