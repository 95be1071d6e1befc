/*
 * Hosts the call log list fragment and binds to the app's SIP service so that fragment can use it.
 * onCreate binds with BIND_AUTO_CREATE and puts a new CallLogListFragment in the content view.
 * When the binding connects, the callback passes the service interface to that fragment. onResume
 * binds again through the same connection. onDestroy broadcasts an outgoing-unregister intent that
 * names SipHome.
 */
package com.dorrania.app.galaxy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dorrania.app.R;
import com.dorrania.app.api.ISipService;
import com.dorrania.app.ui.SipHome;
import com.dorrania.app.ui.calllog.CallLogListFragment;

public class cdrs extends SherlockFragmentActivity {
	public static final String THIS_FILE = "cdrs";

	/**
	 * headers and feilds pair by position: for example, index 2 labels "notes" as "Destination".
	 * Each holds textViewCount entries.
	 */
	static int textViewCount = 7; // Defined Type of CDRS
	static String[] headers = { "Date", "CallerId", "Destination", "Duration",
			"Debit", "Disposition", "Calltype" }; // Names of Field
	// Name of field added to TextView
	static String[] feilds = { "callstart", "callerid", "notes", "billseconds",
			"debit", "disposition", "calltype" };

	String Auth_Failure;
	String number;
	String Mnumber;
	String username;
	String balance;
	String nam;
	String readadress = "";
	SharedPreferences sh_pref_cal;


	/**
	 * Static, so instances share it. It is null until the connection callback runs and again after
	 * a disconnect.
	 */
	public static ISipService service = null;

	boolean isSearchButton = false;

	String api_ip = "";
	String from_date = "";
	String to_date = "";

	private CallLogListFragment mCallLogFragment;
	
	TextView[] textViewArray = new TextView[textViewCount];
	
	private ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = ISipService.Stub.asInterface(binder);
			System.out.println("Inside Connection" + service);
			mCallLogFragment.setServiceObject(service);
			
		}

		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cdrs);

		// setPackage limits the service intent to this app's own package.
		Intent serviceIntent = new Intent(
				"com.dorrania.app.service.SipService");
		serviceIntent.setPackage(getPackageName());
		getApplicationContext().bindService(serviceIntent, connection,
				Context.BIND_AUTO_CREATE);
		
		mCallLogFragment = new CallLogListFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction(); 
		ft.replace(android.R.id.content, mCallLogFragment);
		ft.addToBackStack(null);
		ft.commit();

	}

	// put app in background on back press
	@Override
	public void onBackPressed() {
		// Launching the home screen as a new task puts this activity in the background without
		// finishing it, so the service binding stays alive.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Intent serviceIntent = new Intent(
				"com.dorrania.app.service.SipService");
		serviceIntent.setPackage(getPackageName());
		this.getApplicationContext().bindService(serviceIntent, connection,
				Context.BIND_AUTO_CREATE);

		
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		Log.d(THIS_FILE, "True disconnection...");
		Intent subscribeIntentUnreg = new Intent(
				"com.dorrania.app.service.ACTION_OUTGOING_UNREGISTER");
		subscribeIntentUnreg.putExtra("outgoing_activity", new ComponentName(
				getApplicationContext(), SipHome.class));
		sendBroadcast(subscribeIntentUnreg);
		// One unbind ends the binds of onCreate and every onResume, as they share the connection.
		getApplicationContext().unbindService(connection);
	}
	
	
	/**
	 * Hands the request to the fragment created in onCreate.
	 */
	public void deleteAllCalla()
	{
		mCallLogFragment.deleteAllCalls();
	}
	
	
	
}
