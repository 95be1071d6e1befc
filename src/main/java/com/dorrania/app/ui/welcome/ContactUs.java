/*
 * Shows the contact page in a WebView with JavaScript and plugins enabled, and a red progress bar
 * that follows the page load. The bar starts hidden, is shown and filled while progress is below
 * 100, and is hidden again at 100.
 */
package com.dorrania.app.ui.welcome;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dorrania.app.R;

public class ContactUs extends Activity {
	WebView fcLink;
	String contactUsUrl;
	ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.go_professional);
		fcLink = (WebView) findViewById(R.id.fcLink);
		progress = (ProgressBar) findViewById(R.id.progressBar);
		progress.setVisibility(View.GONE);
		fcLink.getSettings().setJavaScriptEnabled(true);
		fcLink.getSettings().setJavaScriptEnabled(true);
		fcLink.getSettings().setPluginState(WebSettings.PluginState.ON);
		fcLink.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Progress runs from 0 to 100; a value of 40, for example, shows the bar 40%
				// filled, and only 100 hides it.
				if (newProgress == 100) {
					progress.setVisibility(View.GONE);
				} else {

					// The red tint is applied again on every update below 100, before the bar is
					// filled and shown.
					progress.getProgressDrawable().setColorFilter(Color.RED,
							PorterDuff.Mode.SRC_IN);
					progress.setProgress(newProgress);
					progress.setVisibility(View.VISIBLE);
				}
			}
		});
		contactUsUrl = "http://www.support-site.example/NewSite/mobile/sipcontactus.html";
		fcLink.loadUrl(contactUsUrl);
	}
}
