/*
 * Hosts a two-tab contacts screen in which one tab runs Allcontacts and the other runs
 * Fav_contacts, each embedded as its own activity built by setTabs and addTab. onCreate reads name
 * and balance from the launch intent, builds the tabs and selects the first one. callAddContact
 * passes an add-contact request to whichever tab activity is showing. onRestart closes the screen
 * when a stored preference flag is set.
 */
package com.dorrania.app.galaxy;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dorrania.app.R;
import com.dorrania.app.ui.SipHome;

public class Contact_tab extends TabActivity {
	
	private static final String TAG = Contact_tab.class.getSimpleName();

	public SharedPreferences.Editor edit;
	/**
	 * Static, so it is shared by every instance; onCreate must assign it before setTabs, because
	 * addTab adds each spec through it.
	 */
	public static TabHost tabHost;
	public TabWidget tw;
	int i;

	Context ctx;

	public String flag = "";

	public int id = 0;

	public String name = "";

	public String balance = "";

	String user_alias = "";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		int current_version = Build.VERSION.SDK_INT;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ctx = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main1);

		// The launching intent must carry extras; name and balance are read from them but only
		// logged here.
		Bundle b = getIntent().getExtras();
		name = b.getString("name");
		balance = b.getString("balance");
		Log.v(TAG, "Name = "+name);
		Log.v(TAG, "Balance = "+balance);

		tabHost = getTabHost();
		setTabs();
		
		// The tab strip is turned off only when the SDK level is above ECLAIR_MR1 (API 7), so from
		// API 8 onward.
		if(Build.VERSION_CODES.ECLAIR_MR1 < current_version) {
			tabHost.getTabWidget().setStripEnabled(false);
		}
		tabHost.setCurrentTab(0);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				if (tabHost.getCurrentTabTag().equals("All Contacts")) {
					tabHost.setCurrentTab(0);
				}
				if (tabHost.getCurrentTabTag().equals("Favorites")) {
					tabHost.setCurrentTab(1);
				}
			}
		});

		tabHost.setFocusable(true);
		tabHost.requestFocus();
	}

	private void setTabs() {

		addTab(R.string.allcontacts, R.drawable.selector_all_contacts,
				Allcontacts.class);
		addTab(R.string.favorites, R.drawable.selector_fav_contact,
				Fav_contacts.class);
	}

	private void addTab(int labelId, int drawableId, Class<?> c) {
		Intent intent = new Intent(this, c);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Each tag is "tab" followed by the numeric string resource id of its label.
		TabHost.TabSpec spec = tabHost.newTabSpec("tab" + labelId);

		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.tab_contacts,
				getTabWidget(), false);
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(labelId);
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(drawableId);

		spec.setIndicator(tabIndicator);
		spec.setContent(intent);
		tabHost.addTab(spec);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A missing "ofmessage" value reads as "0", which keeps the screen open; only "1" finishes
		// it.
		String msg = PreferenceManager.getDefaultSharedPreferences(ctx).getString("ofmessage", "0");
		if(msg.equals("1")){
			finish();
		}
	}

	public void callAddContact() {
		tabHost.setCurrentTab(tabHost.getCurrentTab());

		Activity activity = getCurrentActivity();

		// Index 0 is Allcontacts because setTabs adds it first, and every other index is cast to
		// Fav_contacts, so adding a third tab needs its own branch here.
		if (tabHost.getCurrentTab() == 0) {
			Allcontacts call_activity = (Allcontacts) activity;
			call_activity.newcontact();
		} else {
			Fav_contacts call_activity = (Fav_contacts) activity;
			call_activity.newcontact();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hides the buy-credits and user-settings entries on this screen; both items have to exist
		// in the menu.
		MenuItem buy_credits = menu.findItem(SipHome.BUY_CREDIT);
		buy_credits.setVisible(false);
		MenuItem menu_usr_setting = menu.findItem(R.id.menu_usr_setting);
		menu_usr_setting.setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

}
