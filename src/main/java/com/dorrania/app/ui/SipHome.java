/*
 * Builds the signed-in home screen as four tabs (Home, Contacts, Call log, Recordings), each tab
 * running its own activity from an intent. The Contacts tab gets the stored name and credit as
 * extras. Creation also starts the Image_sync service. Of the five options-menu items, three open
 * other screens. The other two switch to a tab and then call a method on that tab's activity, so
 * they depend on which activity each tab hosts.
 */
package com.dorrania.app.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorrania.app.R;
import com.dorrania.app.galaxy.Allcontacts;
import com.dorrania.app.galaxy.Contact_tab;
import com.dorrania.app.galaxy.Image_sync;
import com.dorrania.app.galaxy.Welcome;
import com.dorrania.app.galaxy.cdrs;
import com.dorrania.app.ui.prefs.hc.MainPrefs;
import com.dorrania.app.ui.welcome.ContactUs;
import com.dorrania.app.ui.welcome.GoProfessional;
import com.dorrania.app.ui.welcome.Recording;

/**
 * The home that sign-in opens: Home, Contacts, Call log and Recordings tabs. The tabs' activities
 * hand their options menu to this one (getParent()), which also acts on the tabs.
 */
public class SipHome extends TabActivity {

	/**
	 * Menu item ids. One switch dispatches these together with R.id.menu_usr_setting and
	 * Allcontacts.NEW_CONTACT, so all five must stay distinct.
	 */
	public static final int BUY_CREDIT = 9;
	public static final int CONTACT_US = 10;
	public static final int DELETE_ALL_CALLS = 11;

	/**
	 * Each string is both the tab's label and its tag, which setCurrentTabByTag looks up. Renaming
	 * a tab's text therefore also changes the tag used in onOptionsItemSelected.
	 */
	private static final String CONTACTS = "Contacts";
	private static final String CALL_LOG = "Call log";

	private TabHost tabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call must stay
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main1);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Intent contacts = new Intent(this, Contact_tab.class);
		// These values are read once, at creation: before sign-in stores them the tab gets "" and
		// "0.00", and later changes reach it only when this activity is recreated.
		contacts.putExtra("name", prefs.getString("fname", ""));
		contacts.putExtra("balance", prefs.getString("credit", "0.00"));

		// addTab uses this field, so it must be set before the first addTab call.
		tabHost = getTabHost();
		addTab("Home", R.drawable.im, new Intent(this, Welcome.class));
		addTab(CONTACTS, R.drawable.selector_all_contacts, contacts);
		addTab(CALL_LOG, R.drawable.ic_outgoing_call, new Intent(this, cdrs.class));
		addTab("Recordings", R.drawable.audio_play, new Intent(this, Recording.class));
		// Index 0 is the first tab added, Home.
		tabHost.setCurrentTab(0);

		// Runs on every onCreate; starting a service that is already running only delivers it
		// another start command.
		startService(new Intent(this, Image_sync.class));
	}

	/**
	 * The label is used both as the tab tag and as the indicator text. Inflating with attachToRoot
	 * false leaves attaching the indicator to the TabHost.
	 */
	private void addTab(String label, int drawableId, Intent intent) {
		TabHost.TabSpec spec = tabHost.newTabSpec(label);
		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_contacts, getTabWidget(), false);
		((TextView) tabIndicator.findViewById(R.id.title)).setText(label);
		((ImageView) tabIndicator.findViewById(R.id.icon)).setImageResource(drawableId);
		spec.setIndicator(tabIndicator);
		spec.setContent(intent);
		tabHost.addTab(spec);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, BUY_CREDIT, 0, "Buy credit");
		menu.add(0, R.id.menu_usr_setting, 0, "Settings");
		menu.add(0, CONTACT_US, 0, "Contact us");
		menu.add(0, Allcontacts.NEW_CONTACT, 0, "New contact");
		menu.add(0, DELETE_ALL_CALLS, 0, "Delete all calls");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case BUY_CREDIT:
			startActivity(new Intent(this, GoProfessional.class));
			return true;
		case R.id.menu_usr_setting:
			startActivity(new Intent(this, MainPrefs.class));
			return true;
		case CONTACT_US:
			startActivity(new Intent(this, ContactUs.class));
			return true;
		case Allcontacts.NEW_CONTACT:
			// The tab switch comes first so that getCurrentActivity returns the Contacts tab's
			// activity; the cast holds only while that tab runs Contact_tab.
			tabHost.setCurrentTabByTag(CONTACTS);
			((Contact_tab) getCurrentActivity()).callAddContact();
			return true;
		case DELETE_ALL_CALLS:
			// Same order as above: the Call log tab must be current, and must run cdrs, before the
			// cast.
			tabHost.setCurrentTabByTag(CALL_LOG);
			((cdrs) getCurrentActivity()).deleteAllCalla();
			return true;
		}
		// Any id not handled above goes to the default handling.
		return super.onOptionsItemSelected(item);
	}
}
