/*
 * Opens a payment page in a WebView, using a URL built from the login name and password saved in
 * shared preferences. If the network check fails, the WebView is hidden and a refresh text is
 * shown, and tapping that text retries the same URL. The rechargeWeb client shows load errors as a
 * toast and switches back to the refresh text. It also marks the balance for an update when
 * navigation reaches the payment URL, and shows the WebView again when that URL finishes loading.
 */
package com.dorrania.app.ui.welcome;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrania.app.R;
import com.dorrania.app.api.GlobalClass;

public class GoProfessional extends Activity {
	WebView fcLink;
	String rechargeUrl;
	public static final String DEFAULT_PREF_VALUE = "default_pref_value";
	String user = "", pass = "";
	ProgressBar progress;
	TextView txtRefresh;
	GoProfessional act;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_charge_activity);
		act = this;
		// Must run before rechargeUrl is built below, or user and pass stay empty in the URL.
		getUserDetailsFromSharePref();
		fcLink = (WebView) findViewById(R.id.fcLink);
		progress = (ProgressBar) findViewById(R.id.progressBar);
		progress.setVisibility(View.GONE);
		txtRefresh = (TextView) findViewById(R.id.txtRefresh);
		fcLink.getSettings().setJavaScriptEnabled(true);
		fcLink.getSettings().setJavaScriptEnabled(true);
		fcLink.getSettings().setPluginState(WebSettings.PluginState.ON);
		txtRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry loading the payment page
				if (GlobalClass.getInstance().isNetworkAvailable(act)) {
					// rechargeUrl is set later in onCreate, but clicks can only arrive after
					// onCreate returns, so it is filled by the time this runs.
					fcLink.setWebViewClient(new rechargeWeb());
					fcLink.loadUrl(rechargeUrl);
					fcLink.setVisibility(View.VISIBLE);
					txtRefresh.setVisibility(View.GONE);
				} else {
					Toast.makeText(act, R.string.no_internet, Toast.LENGTH_SHORT)
							.show();
					fcLink.setVisibility(View.GONE);
					txtRefresh.setVisibility(View.VISIBLE);
				}
			}
		});

		fcLink.getSettings().setJavaScriptEnabled(true);
		fcLink.getSettings().setJavaScriptEnabled(true);
		fcLink.getSettings().setPluginState(WebSettings.PluginState.ON);
		fcLink.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress == 100) {
					progress.setVisibility(View.GONE);
				} else {

					progress.getProgressDrawable().setColorFilter(Color.RED,
							PorterDuff.Mode.SRC_IN);
					progress.setProgress(newProgress);
					progress.setVisibility(View.VISIBLE);
				}
			}
		});
		rechargeUrl = "http://203.0.113.10/payment/index.php?token=YOUR_PAYMENT_TOKEN&sip_username="
				+ Uri.encode(user) + "&sip_password=" + Uri.encode(pass);
		if (GlobalClass.getInstance().isNetworkAvailable(act)) {
			fcLink.setWebViewClient(new rechargeWeb());
			fcLink.loadUrl(rechargeUrl);
			fcLink.setVisibility(View.VISIBLE);
			txtRefresh.setVisibility(View.GONE);
		} else {
			Toast.makeText(act, R.string.no_internet, Toast.LENGTH_SHORT)
					.show();
			fcLink.setVisibility(View.GONE);
			txtRefresh.setVisibility(View.VISIBLE);
		}
	}

	public void getUserDetailsFromSharePref() {
		SharedPreferences sh_Pref = getSharedPreferences(DEFAULT_PREF_VALUE, MODE_PRIVATE);
		// Missing keys fall back to empty strings, so user and pass are never null when the URL is
		// encoded.
		this.user = sh_Pref.getString("Login_Username", "");
		this.pass = sh_Pref.getString("Login_Password", "");
	}

	public class rechargeWeb extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The toast shows the numeric error code, then a space, then the description.
			Toast.makeText(act, errorCode + " " + description,
					Toast.LENGTH_SHORT).show();
			fcLink.setVisibility(View.GONE);
			txtRefresh.setVisibility(View.VISIBLE);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Balance must be refreshed once the payment page is revisited
			if (url.equals(rechargeUrl)) {
				GlobalClass gc = GlobalClass.getInstance();
				gc.setIsBalanceApiUpdate(true, act);
			}
			// The default result lets the WebView load the URL itself rather than handing it
			// elsewhere.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Only the payment URL restores the WebView; other pages finishing after an error
			// leave the refresh text showing.
			if (url.equals(rechargeUrl)) {
				fcLink.setVisibility(View.VISIBLE);
				txtRefresh.setVisibility(View.GONE);
			}
		}
	}
}
