package com.dorrania.app.galaxy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorrania.app.R;

public class ActivityBlank extends Activity {

	/**
	 * Hands straight over to Welcome and finishes, so this screen does not stay on the back stack.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blank);
		Intent mainScreen = new Intent(this, Welcome.class);
		startActivity(mainScreen);
		finish();
	}
}
