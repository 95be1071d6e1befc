/*
 * Builds a tablet-style preference screen from a header resource and gives the header with the
 * fast-settings icon an intent action. onBuildHeaders stores the loaded headers in mFragments, and
 * both onGetInitialHeader and onBackPressed read that list. When the screen resumes and a shared
 * chat-update flag reads "yes", the flag is cleared and the screen closes. Only two fragment
 * classes may be loaded from headers.
 */
package com.dorrania.app.ui.prefs.hc;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.dorrania.app.R;
import com.dorrania.app.api.GlobalClass;
import com.dorrania.app.ui.prefs.CodecsFragment;
import com.dorrania.app.utils.PreferencesProviderWrapper;
import com.dorrania.app.utils.PreferencesWrapper;

import java.util.List;

@TargetApi(11)
public class MainPrefs extends SherlockPreferenceActivity {

	@Override
	public void onBuildHeaders(List<PreferenceActivity.Header> target) {
		// Load the headers
		loadHeadersFromResource(R.xml.prefs_headers, target);
		for (PreferenceActivity.Header header : target) {
			// Headers are matched by icon resource, not by title or fragment, so this header gets
			// an intent that can start the named action when it is picked.
			if (header.iconRes == R.drawable.ic_prefs_fast) {
				header.intent = new Intent("com.dorrania.app.ui.action.PREFS_FAST");
			}
		}
		// Stays null until headers are built; onGetInitialHeader iterates it without a null check,
		// so headers must be built first.
		mFragments = target;
	}

	private List<PreferenceActivity.Header> mFragments;

	@Override
	public PreferenceActivity.Header onGetInitialHeader() {
		// Prefer the first header that opens a fragment
		for (PreferenceActivity.Header h : mFragments) {
			// A header whose fragment name is null or empty is skipped; if no header names a
			// fragment, the superclass chooses.
			if (!TextUtils.isEmpty(h.fragment)){
				return h;
			}
		}
		return super.onGetInitialHeader();
	};
	
	private PreferencesWrapper prefsWrapper;
	private PreferencesProviderWrapper prefProviderWrapper;
	Context ctx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefsWrapper = new PreferencesWrapper(this);
		prefProviderWrapper = new PreferencesProviderWrapper(this);
		ctx = this;

        ListView list = (ListView) findViewById(android.R.id.list);
        list.setDivider(new ColorDrawable(getResources().getColor(R.color.tab_normal)));
        // Divider height is one pixel per density unit, truncated by the cast: density 2.0 gives 2
        // px, and 1.5 gives 1 px.
        list.setDividerHeight((int) getResources().getDisplayMetrics().density);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		GlobalClass gc = GlobalClass.getInstance();
		String chng = gc.getChatUpdate();
		// Close the settings screen when a chat update was flagged
		if (chng != null && chng.length() != 0) {
			// Only the exact value "yes" closes the screen. It is reset to empty first so a later
			// resume does not close the screen again.
			if (chng.equals("yes")) {
				gc.setChatUpdate("");
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Without built headers, back behaves as normal.
		if (mFragments == null)
			super.onBackPressed();
		else {
			// Go to the home screen instead of leaving the headers list
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			// This activity is not finished here, so it stays in its task behind the home screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
	
	@Override
	protected boolean isValidFragment(String fragmentName) {
		// Any fragment name other than these two classes is refused when a header tries to load
		// it.
		return PrefsLoaderFragment.class.getName().equals(fragmentName)
				|| CodecsFragment.class.getName().equals(fragmentName);
	}
	

}
