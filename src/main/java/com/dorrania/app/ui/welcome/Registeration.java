/*
 * Android login screen that turns a mobile number and password into a SIP account profile, saves
 * it through the content provider and starts the SIP service, then waits for an account-status
 * broadcast before opening the home screen. onCreate registers mMessageReceiver and getInit wires
 * the views and restores remembered credentials. A login click checks the network and the inputs,
 * then runs BackgroundTask, whose onPostExecute calls saveAndFinish → saveAccount → buildAccount
 * and startSipService, and then writes the preference files. The fields mobile, server and pass
 * are captured on the click and read by the preference writers. The progress dialog is shared
 * between the task that shows it and the receiver that dismisses it.
 */
package com.dorrania.app.ui.welcome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrania.app.R;
import com.dorrania.app.api.GlobalClass;
import com.dorrania.app.api.SipManager;
import com.dorrania.app.api.SipProfile;
import com.dorrania.app.api.SipProfileState;
import com.dorrania.app.api.SipUri;
import com.dorrania.app.db.DBProvider;
import com.dorrania.app.models.Filter;
import com.dorrania.app.ui.SipHome;
import com.dorrania.app.utils.CustomDistribution;
import com.dorrania.app.utils.Log;
import com.dorrania.app.utils.PreferencesProviderWrapper;
import com.dorrania.app.utils.PreferencesWrapper;
import com.dorrania.app.wizards.WizardIface;
import com.dorrania.app.wizards.WizardUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The receiver is registered in onCreate and unregistered in onDestroy, so status broadcasts are
 * handled only while this activity exists.
 */
public class Registeration extends Activity implements View.OnClickListener {
	private static final String THIS_FILE = "Register wizard";
	// User Inputs
	EditText mobileNo, passWord;
	/**
	 * Set only by the login click; sharedPrefernces, saveForRememberMe and saveUserAndHost store
	 * whatever these held at the last click.
	 */
	String mobile, server, pass;
	public SharedPreferences.Editor edit;
	SharedPreferences sh_Pref;
	/**
	 * The receiver compares the broadcast's "status" extra only against ACC_STATUS_YES; any other
	 * value shows the "Unable to connect!" toast.
	 */
	public static final String ACC_STATUS_YES = "YES";
	public static final String ACC_STATUS_NO = "NO";
	/**
	 * onActivityResult saves the account when a CHOOSE_WIZARD result arrives, and forwards every
	 * request code above FINAL_ACTIVITY_CODE to the wizard.
	 */
	private static final int CHOOSE_WIZARD = 0;
	private static final int FINAL_ACTIVITY_CODE = 1;
	private static final int MODIFY_FILTERS = 1;
	/**
	 * REMEMBER_PREF_NAME backs the remember-me checkbox, WIZARD_PREF_NAME holds the last login,
	 * and DEFAULT_PREF_VALUE is used as a third file name for the Login_* keys.
	 */
	private static final String REMEMBER_PREF_NAME = "Remember Preference";
	private static final String WIZARD_PREF_NAME = "Register Preference";
	public static final String DEFAULT_PREF_VALUE = "default_pref_value";
	protected SipProfile account = null;
	TextView serverTxt, loginTxt, txtSignup;
	Button loginBtn;
	CheckBox chkRemember;
	String readadress,isChatStatus;
	/**
	 * Created in BackgroundTask.onPreExecute and dismissed by mMessageReceiver; it stays null
	 * until the first login click.
	 */
	private ProgressDialog dialog;
	AlertDialog alertDialog;
	Map<String, Object> map;
	String Holder_number, Holder_Name;
	String status_code = "-1";
	Context ctx;
	String api_ip = "";
	ArrayList<String> list;
	/**
	 * Replaced only after setWizardId instantiates a wizard; saveAccount copies it into
	 * account.wizard.
	 */
	private String wizardId = "";
	private WizardIface wizard = null;
	// Preference
	public boolean checkStatus = false;
	// Contry Spinner values
	Spinner spCC;
	String isoCountry = "", country_code = "", Auth_Failure;
	String country_iso = "", country_code_num = "", code = "", country = "", auth_us, auth_ps;

	/**
	 * Starts equal to FINAL_ACTIVITY_CODE, so getFreeSubActivityCode hands out 2, 3, …, each above
	 * FINAL_ACTIVITY_CODE and therefore routed to the wizard in onActivityResult.
	 */
	private int currentActivityCode = 1;

	PreferencesProviderWrapper prefProviderWrapper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, so this call precedes the
		// layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		storeIp();

		System.out.println(" Register wizard");

		setContentView(R.layout.register);
		super.onCreate(savedInstanceState);

		// Registered here and not in getInit, so the receiver is in place before any login can
		// start the service that sends this action.
		IntentFilter iFilter = new IntentFilter("com.dorrania.app.account.status");
		// From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED so only this app can
		// deliver the action; older versions lack the flag overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mMessageReceiver, iFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mMessageReceiver, iFilter);
		}
		
		getInit();
	}

	/**
	 * Must run after setContentView, because every findViewById here reads from the register
	 * layout.
	 */
	public void getInit() {

		mobileNo = (EditText) findViewById(R.id.edt_mobile);
		passWord = (EditText) findViewById(R.id.edt_password);
		txtSignup = (TextView) findViewById(R.id.txtSignup);
		// The typeface is reset to the default font and the text is masked through a
		// PasswordTransformationMethod.
		passWord.setTypeface(Typeface.DEFAULT);
		passWord.setTransformationMethod(new PasswordTransformationMethod());
		loginBtn = (Button) findViewById(R.id.btnlogin);
		chkRemember = (CheckBox) findViewById(R.id.chkRemember);
		loginBtn.setOnClickListener(this);

		chkRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkStatus = isChecked;
			}
		});

		// getRememberMe returns "" when nothing was saved, so the fields are filled and the box
		// checked only when a username exists.
		String user_remem = getRememberMe();

		if (user_remem != null && user_remem.length() != 0) {
			setAllDataRememberMe();
			chkRemember.setChecked(true);
		}
		// The signup text comes styled from GlobalClass; tapping it opens the signup page in a
		// browser through ACTION_VIEW.
		SpannableStringBuilder txt_signup = GlobalClass.getInstance().getSpannableStringBuilder(getResources().getString(R.string.text_signup));
		txtSignup.setText(txt_signup);
		txtSignup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent int_signup = new Intent(Intent.ACTION_VIEW);
				int_signup.setData(Uri.parse("http://www.vendor.example/NewSite/mobile/sipuser.html"));
				startActivity(int_signup);
			}
		});

	}

	/**
	 * Called by the receiver for each active profile; writes the values from the last click into
	 * the WIZARD_PREF_NAME file.
	 */
	public void sharedPrefernces() {
		sh_Pref = getSharedPreferences(WIZARD_PREF_NAME, MODE_PRIVATE);
		edit = sh_Pref.edit();
		edit.putString("Username", mobile);
		edit.putString("ServerIp", server);
		edit.putString("Password", pass);
		edit.commit();
	}

	/**
	 * Opens the wizard preference file and commits an edit with no keys, so stored values stay as
	 * they were.
	 */
	public void storeIp() {
		sh_Pref = getSharedPreferences(WIZARD_PREF_NAME, MODE_PRIVATE);
		edit = sh_Pref.edit();
		edit.commit();
	}

	/**
	 * The OK button's listener is empty, so pressing it only closes the dialog.
	 */
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		AlertDialog alert = new AlertDialog.Builder(context).create();
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.show();
	}

	@Override
	public void onClick(View currentButton) {
		switch (currentButton.getId()) {
		case R.id.btnlogin:

			mobile = mobileNo.getText().toString();
			// The server is a fixed string and not user input; it is stored in the preference
			// files along with the credentials.
			server = "sip.provider.example:48973";
			pass = passWord.getText().toString();
			// Connectivity is checked before the inputs, so with no network only a toast is shown
			// and the fields are not validated.
			if (isNetworkAvailable()) {
				if (mobile.length() == 0 || pass.length() == 0) {
					if (mobile.length() == 0) {
						mobileNo.setError(getResources().getString(R.string.err_username));
					} else if (pass.length() == 0) {
						 passWord.setError(getResources().getString(R.string.err_password));
						 mobileNo.setError(null);
					}
				} else {
					hideKeyboard();
					BackgroundTask task = new BackgroundTask();
					task.execute();
				}

			} else {
				Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();
			}

			break;


		default:
			break;
		}
	}

	/**
	 * doInBackground does nothing, so all the work runs in onPostExecute on the main thread after
	 * the progress dialog is shown. All three steps share one try block, so an exception from
	 * saveAndFinish skips both preference writes.
	 */
	private class BackgroundTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(Registeration.this);
			dialog.setMessage("Registering...");
			// The dialog can be cancelled by the user; otherwise it stays up until a status
			// broadcast reaches mMessageReceiver.
			dialog.setCancelable(true);
			dialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				saveAndFinish();
				if (checkStatus) {
					saveForRememberMe();
				} else {
					clearRememberMe();
				}
				saveUserAndHost();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
	}

	public int getFreeSubActivityCode() {
		currentActivityCode += 1;
		return currentActivityCode;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String wizardId = "";
		if (requestCode == CHOOSE_WIZARD && resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
			wizardId = data.getStringExtra("ID");
			if (wizardId != null) {
				saveAccount(wizardId);
				setResult(RESULT_OK, getIntent());
				finish();
			}
		}
		if (requestCode > FINAL_ACTIVITY_CODE) {
			wizard.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Looks up the wizard class for wId; an unknown id retries with "BASIC" and a failed
	 * instantiation retries with "EXPERT". Each fallback compares against the field wizardId, the
	 * last id set successfully, and returns false when that already equals the fallback.
	 */
	private boolean setWizardId(String wId) {
		boolean result = true;
		WizardUtils.WizardInfo wizardInfo = WizardUtils.getWizardClass(wId);

		// If wizard not found, go back to default
		if (wizardInfo == null) {
			if (!wizardId.equals("BASIC")) {
				result = setWizardId("BASIC");
			} else {
				result = false;
			}

		} else {
			// Instantiate and get class
			try {
				wizard = (WizardIface) wizardInfo.classObject.newInstance();
			} catch (IllegalAccessException e) {
				Log.e(THIS_FILE, "Can't access wizard class", e);
				if (!wizardId.equals("EXPERT")) {
					return setWizardId("EXPERT");
				} else {
					return false;
				}
			} catch (InstantiationException e) {
				Log.e(THIS_FILE, "Can't access wizard class", e);
				if (!wizardId.equals("EXPERT")) {
					return setWizardId("EXPERT");
				} else {
					return false;
				}

			}

			// The field changes only here, after instantiation succeeded, so a failed lookup
			// leaves the previous id in place.
			wizardId = wId;
		}

		return result;
	}

	/**
	 * Only saves the account and starts the service; the activity is finished later by
	 * mMessageReceiver.
	 */
	public void saveAndFinish() {
		saveAccount();
	}

	private void saveAccount() {
		saveAccount(wizardId);
	}
	/**
	 * Reads the "id" extra (default -1) and the "wizard" extra from the launching intent, loads
	 * that profile, then overwrites its fields from the form through buildAccount.
	 */
	private void saveAccount(String wizardId) {
		boolean needRestart = false;

		Intent intent_id = getIntent();
		/** Setting up the account **/
		long accountId = intent_id.getLongExtra("id", -1L);

		setWizardId(intent_id.getStringExtra("wizard"));

		account = SipProfile.getProfileFromDbId(this, accountId, DBProvider.ACCOUNT_FULL_PROJECTION);
		PreferencesWrapper sh_Pref = new PreferencesWrapper(getApplicationContext());
		account = buildAccount(account);
		account.wizard = this.wizardId;
		
		// An id of -1 means the account is new
		if (account.id == -1L) {
			// New accounts get the wizard's default preferences and an RFC 5626 instance id before
			// being inserted.
			sh_Pref.startEditing();
			wizard.setDefaultParams(sh_Pref);
			sh_Pref.endEditing();
			applyNewAccountDefault(account);
			// Add new account
			Uri uri = getContentResolver().insert(SipProfile.ACCOUNT_URI, account.getDbContentValues());
			// After insert, add filters for this wizard
			account.id = ContentUris.parseId(uri);
			// A later sign-in on this screen updates this account
			intent_id.putExtra("id", account.id);

			// Refresh filters
			List<Filter> filters = wizard.getDefaultFilters(account);
			// Each default filter is tied to the new row id, narrowed to int, before insertion.
			if (filters != null) {
				for (Filter filter : filters) {
					filter.account = (int) account.id;
					getContentResolver().insert(SipManager.FILTER_URI, filter.getDbContentValues());
				}
			}

			// A restart is requested only for a newly inserted account; updates never trigger it.
			needRestart = wizard.needRestart();

		} else {
			
			// Existing account: the wizard defaults are reapplied and the row with the same id is
			// updated in place.
			sh_Pref.startEditing();
			wizard.setDefaultParams(sh_Pref);
			sh_Pref.endEditing();
			
			getContentResolver().update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, account.id), account.getDbContentValues(), null, null);
		}

		if (needRestart) {
			Intent intent = new Intent("com.dorrania.app.service.ACTION_SIP_REQUEST_RESTART");
			sendBroadcast(intent);
		}

		// has_been_quit is cleared before the service starts, and prefProviderWrapper is assigned
		// here before postStartSipService reads it.
		prefProviderWrapper = new PreferencesProviderWrapper(this);
		prefProviderWrapper.setPreferenceBooleanValue("has_been_quit", false);
		startSipService();
	}

	/**
	 * Apply custom default account presets
	 * 
	 * @param account The profile to customize
	 */
	private void applyNewAccountDefault(SipProfile account) {
		// Runs only when RFC 5626 is enabled and no instance id is set; the id becomes
		// "<urn:uuid:" followed by a random 36-character UUID and ">".
		if (account.use_rfc5626 && TextUtils.isEmpty(account.rfc5626_instance_id)) {
			String autoInstanceId = UUID.randomUUID().toString();
			account.rfc5626_instance_id = "<urn:uuid:" + autoInstanceId + ">";

		}
	}

	/**
	 * Fills the profile from the form and the fixed server string. Because that string contains a
	 * colon, it is split into host and port; for mobile "12345" acc_id becomes
	 * "<sip:12345@HOST:PORT>", with both parts trimmed and the user part encoded by
	 * SipUri.encodeUser.
	 */
	public SipProfile buildAccount(SipProfile account) {
		Log.d(THIS_FILE, "begin of save ....");

		account.display_name = mobileNo.getText().toString();
		account.username = mobileNo.getText().toString();

		if ("sip.provider.example:48973".contains(":")) {
			String[] serverParts = "sip.provider.example:48973".split(":");
			account.acc_id = "<sip:" + SipUri.encodeUser(mobileNo.getText().toString()) + "@" + serverParts[0].trim() + ":" + serverParts[1].trim() + ">";
		} else {
			account.acc_id = "<sip:" + SipUri.encodeUser(mobileNo.getText().toString()) + "@" + "sip.provider.example:48973".trim() + ":5060>";
		}

		String regUri = "sip:sip.provider.example:48973";
		System.out.println("regUri  " + regUri);

		// The registrar and the single proxy are both "sip:" followed by the fixed server string.
		account.reg_uri = regUri;
		account.proxies = new String[] { regUri };
		account.realm = "*";
		// Replaces the untrimmed username set above with a trimmed one, and keeps the password
		// text in data.
		account.username = getText(this.mobileNo).trim();
		account.data = getText(this.passWord);
		account.scheme = "Digest";
		account.datatype = 0;
		account.transport = 1;

		return account;
	}

	/**
	 * Returns null for a negative id, for an empty or missing status row, or when the query fails;
	 * the cursor is closed in finally.
	 */
	public SipProfileState getSipProfileStatus(Context ctx, long accID) {
		SipProfileState accountStatus = null;
		if (accID >= 0) {
			try {
				System.out.println("Account id :" + accID);
				Cursor c = ctx.getContentResolver().query(ContentUris.withAppendedId(SipProfile.ACCOUNT_STATUS_ID_URI_BASE, accID), null, null, null, null);
				System.out.println("account cursor " + c);
				if (c != null) {
					try {
						if (c.getCount() > 0) {
							c.moveToFirst();
							System.out.println("account count " + c.getCount());
							accountStatus = new SipProfileState(c);
						}
					} catch (Exception e) {
						Log.e(THIS_FILE, "Error on looping over sip profiles states", e);
					} finally {
						c.close();
					}
				}
			} catch (Exception ex) {
				Log.e(THIS_FILE, "Failed account id " + accID);
			}
		}
		return accountStatus;
	}

	protected String getText(EditText e) {
		return e.getText().toString();
	}

	/**
	 * From the given account, fill the user name and password fields
	 * 
	 * @param account SipProfile
	 */
	public void fillLayout(SipProfile account) {
		String serverFull = account.reg_uri;
		if (serverFull != null) {
			serverFull = serverFull.replaceFirst("sip:", "");
		}

		SipUri.ParsedSipContactInfos parsedInfo = SipUri.parseSipContact(account.acc_id);

		mobileNo.setText(parsedInfo.userName);

		passWord.setText(account.data);
	}

	/**
	 * Reads "APIIP" from the wizard preference file into api_ip, defaulting to "".
	 */
	private void getpreference() {
		sh_Pref = getSharedPreferences(WIZARD_PREF_NAME, MODE_PRIVATE);
		api_ip = sh_Pref.getString("APIIP", "");
		System.out.println(api_ip);

	}

	/** Check network connectivity */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();

	}

	/**
	 * Only acts when a view has focus, since the window token comes from that view.
	 */
	private void hideKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	/**
	 * Writes the same three keys as sharedPrefernces, but into REMEMBER_PREF_NAME, which
	 * getRememberMe and setAllDataRememberMe read on the next start.
	 */
	public void saveForRememberMe() {
		SharedPreferences sh_Pref = getSharedPreferences(REMEMBER_PREF_NAME, MODE_PRIVATE);
		SharedPreferences.Editor edit = sh_Pref.edit();

		edit.putString("Username", mobile);
		edit.putString("ServerIp", server);
		edit.putString("Password", pass);
		edit.commit();
	}

	/**
	 * Stores the last login under Login_* keys in the file named by DEFAULT_PREF_VALUE.
	 */
	public void saveUserAndHost() {
		SharedPreferences sh_Pref = getSharedPreferences(DEFAULT_PREF_VALUE, MODE_PRIVATE);
		SharedPreferences.Editor edit = sh_Pref.edit();

		edit.putString("Login_Username", mobile);
		edit.putString("Login_Password", pass);
		edit.putString("Login_Host", server);
		edit.commit();
	}

	public String getRememberMe() {
		sh_Pref = getSharedPreferences(REMEMBER_PREF_NAME, MODE_PRIVATE);
		return sh_Pref.getString("Username", "");
	}

	public void setAllDataRememberMe() {
		SharedPreferences sh_Pref = getSharedPreferences(REMEMBER_PREF_NAME, MODE_PRIVATE);
		mobileNo.setText(sh_Pref.getString("Username", ""));
		passWord.setText(sh_Pref.getString("Password", ""));
	}

	/**
	 * Removes every key in the remember-me file, so on the next start getRememberMe returns "" and
	 * the fields stay empty.
	 */
	public void clearRememberMe() {
		SharedPreferences sh_Pref = getSharedPreferences(REMEMBER_PREF_NAME, MODE_PRIVATE);
		SharedPreferences.Editor edit = sh_Pref.edit();
		edit.clear();
		edit.commit();
	}

	public String getUserFromSharePref() {
		SharedPreferences sharepref = getSharedPreferences(WIZARD_PREF_NAME, MODE_PRIVATE);
		return sharepref.getString("Username", "");
	}

	/**
	 * Starts the service from a worker thread named StartSip; setPackage keeps the intent inside
	 * this app, and outgoing_activity points back to this activity. postStartSipService runs on
	 * the same thread after startService returns.
	 */
	private void startSipService() {
		Thread t = new Thread("StartSip") {
			public void run() {
				Intent serviceIntent = new Intent("com.dorrania.app.service.SipService");
				serviceIntent.setPackage(getPackageName());
				serviceIntent.putExtra("outgoing_activity", new ComponentName(Registeration.this, Registeration.class));
				startService(serviceIntent);
				postStartSipService();
			}
		};
		t.start();
	}

	private void postStartSipService() {
		// When the distribution shows a first settings screen, it opens only until
		// has_already_setup is true; NEW_TASK is set because the call comes from the worker
		// thread. Otherwise setup is marked done at once.
		if (CustomDistribution.showFirstSettingScreen()) {
			if (!prefProviderWrapper.getPreferenceBooleanValue("has_already_setup", false)) {
				Intent prefsIntent = new Intent("com.dorrania.app.ui.action.PREFS_FAST");
				prefsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(prefsIntent);
			}
		} else {
			prefProviderWrapper.setPreferenceBooleanValue("has_already_setup", true);
		}
	}

	/**
	 * Dismisses the progress dialog on each status broadcast. For "YES", each active profile in
	 * the "message" list saves the login prefs. It opens SipHome when the registrar URI is empty,
	 * or when the status code is 200 with expires above 0. Then the check after the nested
	 * branches opens SipHome for any active profile unless finishing already started. Example: an
	 * active profile with code 100 logs "trying", saves the prefs, and still reaches SipHome
	 * through that check.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.dorrania.app.account.status")) {
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				if (intent.getExtras().getString("status").equals(ACC_STATUS_YES)) {
					ArrayList<SipProfileState> activeProfiles = intent.getExtras().getParcelableArrayList("message");
					System.out.println("activeProfiles size " + activeProfiles.size());

					if (activeProfiles.size() > 0) {
						for (SipProfileState accountInfo : activeProfiles) {
							System.out.println("accountInfo " + accountInfo);
							if (accountInfo != null) {
								if (accountInfo.isActive()) {
									if (accountInfo.getAddedStatus() >= 0) {
										if (TextUtils.isEmpty(accountInfo.getRegUri())) {
											System.out.println(THIS_FILE + "  Account is Registered");
											
											finish();

											Intent it = new Intent(getApplicationContext(), com.dorrania.app.ui.SipHome.class);
											startActivity(it);

										} else {
											if (accountInfo.isAddedToStack()) {
												accountInfo.getStatusText();
												int statusCode = accountInfo.getStatusCode();
												switch (statusCode) {
												case 200:
													int expires = accountInfo.getExpires();
													if (expires > 0) {
														System.out.println(THIS_FILE + "  Account is Registered");
														
														finish();


														Intent it = new Intent(getApplicationContext(), com.dorrania.app.ui.SipHome.class);
														startActivity(it);

													} else {
														System.out.println(THIS_FILE + "  Account is unregistered");
													}
													break;
												case -1:
													System.out.println(THIS_FILE + "  Account is InActive");
													
													break;

												// trying / in progress
												case 100:
												case 183:
													System.out.println(THIS_FILE + "  Account is trying to register");
													break;
												default:
													System.out.println(THIS_FILE + "  Account error");
												}
											}
										}
									} else {
										if (accountInfo.isAddedToStack()) {
											System.out.println(THIS_FILE + " Unable to connect!");
										}
									}

									sharedPrefernces();
								}
							}
							if (accountInfo != null && accountInfo.isActive() && !isFinishing()) {
								finish();
								Intent it = new Intent(getApplicationContext(), com.dorrania.app.ui.SipHome.class);
								startActivity(it);

							}
						}

					}
				} else {
					// Any status other than ACC_STATUS_YES reports failure with a toast and leaves
					// the activity open.
					Toast.makeText(getApplicationContext(), "Unable to connect!", Toast.LENGTH_SHORT).show();
				}

			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(mMessageReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Checks only the first account row. It returns true when that row's state is added to the
	 * stack and its wizard is not "LOCAL". A null cursor, no rows, id -1, a LOCAL wizard or a
	 * caught exception all lead to false.
	 */
	public boolean getAccountValidity() {
		SipProfile account=null;
		ContentResolver cr = getApplicationContext().getContentResolver();
		Cursor c = cr.query(SipProfile.ACCOUNT_URI, null, null, null, null);
		if (c != null) {
			System.out.println("Account Count : " + c.getCount());

			try {
				if (c.getCount() > 0) {
					c.moveToFirst();
					account = new SipProfile(c);
					SipProfileState accountInfo = getProfileState(account);
					System.out.println("accountInfo " + accountInfo);
					System.out.println("Added Status " + accountInfo.getAddedStatus());
					System.out.println("isActive " + accountInfo.isActive());
					System.out.println("isAdded " + accountInfo.isAddedToStack());
					System.out.println("getStatus code " + accountInfo.getStatusCode());
					System.out.println("getExpires " + accountInfo.getExpires());
					System.out.println("getWizardId" + accountInfo.getWizard());

					if (account == null) {
						Log.e(THIS_FILE, "PJSIP is not started here, nothing can be done");
						return false;
					}

					if (account.id == -1L) {
						Log.w(THIS_FILE, "Trying to set registration on a deleted account");
						return false;
					}
					if (accountInfo.getWizard().equalsIgnoreCase("LOCAL")) {
						return false;
					}
					
					if (accountInfo != null && accountInfo.isAddedToStack() && (accountInfo.getWizard().equalsIgnoreCase("LOCAL") == false)) {
						System.out.println("Account already added to stack, remove and re-load or delete");
						return true;
					} else {
						return false;
					}
				
				}
			} catch (Exception e) {
				Log.e(THIS_FILE, "Error on looping over sip profiles", e);
			} finally {
				c.close();
			}
		} else {
			System.out.println("Account Cursor null");
		}
		return false;
	}
	
	
	/**
	 * Returns null for a null profile or an id of -1; otherwise builds the state from the profile
	 * and overlays the first status row when one exists.
	 */
	public SipProfileState getProfileState(SipProfile acc) {
		SipProfileState profileState = null;
		if (acc != null && acc.id != -1L) {

			// Add real content infos for this profile
			profileState = new SipProfileState(acc);

			// Update wizard info of this profile state
			Cursor c = getContentResolver().query(ContentUris.withAppendedId(SipProfile.ACCOUNT_STATUS_ID_URI_BASE, acc.id), null, null, null, null);
			if (c != null) {
				try {
					if (c.getCount() > 0) {
						System.out.println("Cursor size  :: " +c.getCount());
						c.moveToFirst();
						profileState.createFromDb(c);
					}
				} catch (Exception e) {
					Log.e(THIS_FILE, "Error on looping over sip profiles states", e);
				} finally {
					c.close();
				}
			}
		}

		return profileState;
	}


}
