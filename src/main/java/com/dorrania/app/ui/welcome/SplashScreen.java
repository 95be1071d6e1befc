package com.dorrania.app.ui.welcome;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import com.dorrania.app.R;
import com.dorrania.app.api.SipManager;
import com.dorrania.app.api.SipProfile;
import com.dorrania.app.api.SipProfileState;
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
import java.util.UUID;

/**
 * Entry screen. With no stored accounts it goes to Registeration; otherwise it saves each stored
 * account, starts the SIP service and waits for an account status broadcast before moving on.
 */
public class SplashScreen extends Activity {
	private final static String THIS_FILE = "Splash Screen";
	PreferencesProviderWrapper prefProviderWrapper;
	public static Context ctx;
	protected SipProfile account = null;
	/**
	 * Delay in milliseconds, used only when the account query returns no cursor.
	 */
	private static int SPLASH_TIME_OUT = 3000;

	/**
	 * Id of the wizard to use for this account configuration
	 */
	private String wizardId = "";

	/**
	 * Wizard class to use for this account configuration
	 */
	private WizardIface wizard = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_layout);
		System.out.println(" Splash Screen");
		ctx=this;
		// get intent parameters
		Intent intent = getIntent();
		long accountId = intent.getLongExtra("id", -1L); // Account
		// selected
		// and
		// to
		// be
		// shown
		setWizardId(intent.getStringExtra("wizard")); // Default
		// wizard

		// Retrieve current account if valid
		account = SipProfile.getProfileFromDbId(SplashScreen.this, accountId, DBProvider.ACCOUNT_FULL_PROJECTION);

		// Registered before accounts are saved and the service is started, so status broadcasts
		// sent after that start reach this screen; it is unregistered in onDestroy.
		IntentFilter iFilter = new IntentFilter("com.dorrania.app.account.status");
		registerReceiver(mMessageReceiver, iFilter);

	
		

		Cursor c = getApplicationContext().getContentResolver().query(SipProfile.ACCOUNT_URI, null,
				null, null, null);

		if (c != null) {
			System.out.println("Account Count : " + c.getCount());

			try {
				// Every row replaces the account field and is saved on its own, so the SIP service
				// start thread runs once per stored account.
				if (c.getCount() > 0) {
					c.moveToFirst();
					do {
						account = new SipProfile(c);
						saveAndFinish();
					} while (c.moveToNext());
				} else {
					Intent i = new Intent(this, Registeration.class);
					startActivity(i);
					finish();
				}
			} catch (Exception e) {
				Log.e(THIS_FILE, "Error on looping over sip profiles", e);
			} finally {
				c.close();
			}

		} else {
			System.out.println("Account Cursor null");
			new Handler().postDelayed(new Runnable() {

				/*
				 * Showing splash screen with a timer. This will be useful when
				 * you want to show case your app logo / company
				 */

				@Override
				public void run() {
					Intent i = new Intent(SplashScreen.this, Registeration.class);
					startActivity(i);

					// close this activity
					finish();
				}
			}, SPLASH_TIME_OUT);

		}

	}

	/**
	 * Select and instantiate the wizard for the account, falling back to
	 * another wizard when it cannot be used.
	 * 
	 * @param newWizardId
	 *            String ID of the preferred wizard
	 * @return true if a wizard was found and instantiated, false otherwise
	 */	
	private boolean setWizardId(String newWizardId) {
		// Unknown ids fall back to BASIC; a class that cannot be instantiated falls back to
		// EXPERT.
		boolean ret = true;
		WizardUtils.WizardInfo wizardInfo = WizardUtils.getWizardClass(newWizardId);
		if (wizardInfo == null) {
			// The wizard cannot be found, try switching to basic wizard
			if (!wizardId.equals("BASIC")) {
				// Try switching to basic wizard
				ret = setWizardId("BASIC");
			} else {
				// There is a bigger problem, return error
				ret = false;
			}
		} else {
			// Generate a new instance of the wizard and update the wizard ID
			try {
				wizard = (WizardIface) wizardInfo.classObject.newInstance();
			} catch (IllegalAccessException e) {
				Log.e(THIS_FILE, "Can't access wizard class", e);
				// Retry with expert wizard
				if (!wizardId.equals("EXPERT")) {
					return setWizardId("EXPERT");
				} else {
					return false;
				}

			} catch (InstantiationException e) {
				Log.e(THIS_FILE, "Can't access wizard class", e);
				// Retry with expert wizard
				if (!wizardId.equals("EXPERT")) {
					return setWizardId("EXPERT");
				} else {
					return false;
				}
			}
			// Updated only after a successful instantiation, so the fallback checks above compare
			// against the last id that worked, starting from "".
			wizardId = newWizardId;
		}

		return ret;
	}

	/**
	 * Save current account.
	 */
	public void saveAndFinish() {
		saveAccount();
	}

	/**
	 * Save the account in the database. If any wizard-related parameters are
	 * changed update and broadcast in addition
	 */
	private void saveAccount() {
		saveAccount(account.wizard);
	}

	/**
	 * Performs save of the Account in the database.
	 * 
	 * @param wizardId
	 *            the wizard to interfere with this account
	 */
	private void saveAccount(String wizardId) {
		
		boolean needRestart = false;
		
		PreferencesWrapper sh_Pref = new PreferencesWrapper(getApplicationContext());
		account.wizard = wizardId;
		// An id of -1 means the account has no row yet. It is inserted first because the filters
		// below need the row id parsed from the returned URI.
		if (account.id == -1L) {
			sh_Pref.startEditing();
			wizard.setDefaultParams(sh_Pref);
			sh_Pref.endEditing();
			
			this.applyNewAccountDefault(account);

			Uri uri = getContentResolver().insert(SipProfile.ACCOUNT_URI, account.getDbContentValues());
			account.id = ContentUris.parseId(uri);

			List<Filter> filters = wizard.getDefaultFilters(account);
			if (filters != null) {
				for (Filter filter : filters) {
					// The row id is narrowed to int for the filter's account column.
					filter.account = (int) account.id;
					getContentResolver().insert(SipManager.FILTER_URI, filter.getDbContentValues());
				}
			}
			// Only a newly inserted account can request a service restart; updates never do.
			needRestart = this.wizard.needRestart();
		} else {
			// Update
			sh_Pref.startEditing();
			wizard.setDefaultParams(sh_Pref);
			sh_Pref.endEditing();

			getContentResolver().update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, account.id),
					account.getDbContentValues(), null, null);

		}
		if(needRestart) {
			Intent intent = new Intent("com.dorrania.app.service.ACTION_SIP_REQUEST_RESTART");
			sendBroadcast(intent);
		}
		
		
		// Must be assigned before startSipService, whose thread reads it in postStartSipService.
		prefProviderWrapper = new PreferencesProviderWrapper(this);
		prefProviderWrapper.setPreferenceBooleanValue("has_been_quit", false);
		startSipService();
		
	}

	private void applyNewAccountDefault(SipProfile account) {
		// If rfc5626 is used and no instance id is affected,
		// let's generate a new random one
		if (account.use_rfc5626 && TextUtils.isEmpty(account.rfc5626_instance_id)) {
			// Create a random instance id
			String autoInstanceId = UUID.randomUUID().toString();
			// Produces a value such as "<urn:uuid:" plus a 36-character random UUID plus ">". An
			// existing non-empty instance id is kept.
			account.rfc5626_instance_id = "<urn:uuid:" + autoInstanceId + ">";
		}
	}
	
	private void startSipService() {
		// The service start and the follow-up setting check run on this background thread, not the
		// UI thread.
		Thread t = new Thread("StartSip") {
			public void run() {
				// Autostart sip service
				Intent serviceIntent = new Intent("com.dorrania.app.service.SipService");
				serviceIntent.setPackage(SplashScreen.this.getPackageName());
				serviceIntent.putExtra("outgoing_activity", new ComponentName(SplashScreen.this,
						SplashScreen.class));
				startService(serviceIntent);
				postStartSipService();
			}
		};
		t.start();

	}

	private void postStartSipService() {

		// The first-setting screen keeps opening until has_already_setup is set; distributions
		// without it mark setup done at once.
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

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.dorrania.app.account.status")) {
				if (intent.getExtras().getString("status").equals("YES")) {

					// An empty list leads to no navigation; the screen stays until another
					// broadcast arrives.
					ArrayList<SipProfileState> activeProfiles = intent.getExtras().getParcelableArrayList("message");

					System.out.println("activeProfiles size " + activeProfiles.size());

					if (activeProfiles.size() > 0) {
						for (SipProfileState accountInfo : activeProfiles) {
							System.out.println("accountInfo " + accountInfo);

							if (accountInfo == null) {
								continue;
							}
							if (!accountInfo.isActive()) {
								continue;
							}
							if (accountInfo.getAddedStatus() >= 0) {
								// Is current added.
								if (TextUtils.isEmpty(accountInfo.getRegUri())) {
									System.out.println("Splash Screen  Account is Registered");
									finish();
									Intent homeIntent = new Intent(getApplicationContext(), SipHome.class);
									startActivity(homeIntent);
								} else if (accountInfo.isAddedToStack()) {

									accountInfo.getStatusText();
									// IS registered and reg is active
									int activeRegStatus = accountInfo.getStatusCode();
									// SIP code 200 with a positive expiry counts as registered;
									// 100 and 183 count as still trying.
									if (activeRegStatus == 200) {
										if (accountInfo.getExpires() > 0) {
											System.out.println("Splash Screen  Account is Registered");
											finish();
											Intent homeIntent = new Intent(getApplicationContext(), SipHome.class);
											startActivity(homeIntent);
										} else {
											System.out.println("Splash Screen  Account is unregis tered");
										}
									} else if (activeRegStatus == -1) {
										System.out.println("Splash Screen  Account is InActive");

									} else if (activeRegStatus == 183 || activeRegStatus == 100) {
										System.out.println("Splash Screen  Account is trying to register");
									} else {
										System.out.println("Splash Screen  Account error");
									}
								}
							} else {
								if (accountInfo.isAddedToStack()) {
									System.out.println("Splash Screen Account registration falied");
								}
							}

							// The first non-null active profile opens SipHome once, whatever its
							// registration state, unless a branch above has opened it already.
							if (!isFinishing()) {
								Intent i = new Intent(SplashScreen.this, SipHome.class);
								startActivity(i);
								finish();
							}
							break;
						}
					}

				} else {
					// Any status other than "YES" sends the user back to Registeration.
					System.out.println("Account registration falied!");
					Intent i = new Intent(SplashScreen.this, Registeration.class);
					i.putExtra("id", account.id);
					startActivity(i);
					finish();
				}

			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// unregisterReceiver throws if the receiver is not registered; that is caught so onDestroy
		// still completes.
		try	{
		unregisterReceiver(mMessageReceiver);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
