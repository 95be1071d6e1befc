/*
 * Shows the user's name and fetches the account credit for display. onCreate reads the name from
 * default preferences and the login alias from a private preferences file, then starts
 * BackgroundTask. onResume restarts the task only when GlobalClass reports a pending balance
 * update, and it clears that flag first. The task posts the alias to the credit URL, trims each
 * credit to two decimals and saves it under "credit". onPostExecute shows either that value or the
 * saved one.
 */
package com.dorrania.app.galaxy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrania.app.R;
import com.dorrania.app.api.GlobalClass;
import com.dorrania.app.api.URLCollection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Welcome extends  Activity
{

	/**
	 * Assigned in onCreate and used by the task for preference access; because it is static, it
	 * refers to the most recently created Welcome.
	 */
	public static Context ctx;
	public static Welcome self;

	String Holder_Name;
	
      
	TextView username, credit;
	int i;
	public String nam;
	public String number;
	public String balance = "";
	public String uname = "";
	public String phone_no = "";
	TabHost tabHost;
	public SharedPreferences.Editor edit;
	String readadress = "";
	String user_alias = "";
	public String flag = "";
	public int id = 0;
	InputStream is = null;
	public String result = "";
	public ProgressDialog progressDialog;
	public String Auth_Failure;
	/**
	 * Set to 1 only when the credit request throws, and nothing resets it. After one failure,
	 * later runs in the same activity show the stored credit.
	 */
	public int backgroung_flag = 0;
	public String server_ip = "";
	public String euro = "\u20ac";
	private static final String POUND = "\u00a3";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		ctx = this;
		Log.v("MCRM toolbar", "oncreate...");

		nam = PreferenceManager.getDefaultSharedPreferences(ctx).getString(
				"fname", "");
		number = PreferenceManager.getDefaultSharedPreferences(ctx).getString(
				"msidn", ""); 
		String notification_flag = PreferenceManager.getDefaultSharedPreferences(ctx).getString(
				"notification_flag", "0");
		
		Log.v("MCRM toolbar name", "" + nam);
		Log.v("MCRM toolbar number", "" + number);
		Log.v("MCRM toolbar notification flag", "" + notification_flag);
		
        // Views can be looked up only after the layout is set. credit and tvBalance are the same
        // view, which onPostExecute writes.
        setContentView(R.layout.main_activity);
        
        tvName = (TextView) findViewById(R.id.txtviewuname);
		tvBalance = (TextView) findViewById(R.id.textViewBalance);
		credit = tvBalance;
		tvName.setText(nam);
		// The alias comes from the private "default_pref_value" file, not from the default
		// preferences used for the name and credit.
		user_alias = getSharedPreferences("default_pref_value", MODE_PRIVATE).getString("Login_Username", "");
		// The task starts whether or not the connectivity check below passes.
		new BackgroundTask().execute();
				
		if (!isNetworkAvailable()) 
		{
		
			// The screen still loads without a network.
			Toast.makeText(ctx, "No internet connection", Toast.LENGTH_SHORT).show();
		}

		Display display = getWindowManager().getDefaultDisplay();
		display.getWidth();
		
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Credit bought on the payment page: fetch the balance again
		GlobalClass gc = GlobalClass.getInstance();
		if (gc.getIsBalanceApiUpdate(ctx))
		{
			gc.setIsBalanceApiUpdate(false, ctx);
			new BackgroundTask().execute();
		}
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first back event finishes the activity; repeats from a held key fall through to
		// the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * GETs the address and returns the body with line breaks dropped. A non-200 status or any
	 * protocol or I/O error returns an empty string.
	 */
	public String readUrl(String address)
	{
		Log.e("data ", "Url "+address);
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(address);
		try 
		{
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statuscode = statusLine.getStatusCode();
			if (statuscode == 200)
			{
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(content));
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

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// if no network is available networkInfo will be null, otherwise check
		// if we are connected
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
	
	
	TextView tvName, tvBalance;
	/**
	 * A cancelable progress dialog covers the request; doInBackground runs off the UI thread, and
	 * onPostExecute dismisses the dialog and sets the text on the UI thread.
	 */
	private class BackgroundTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(Welcome.this);
			dialog.setMessage("Sending Request, please wait.");
			dialog.setCancelable(true);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				// Both timeouts are 30000 ms, so a server that does not respond can keep the
				// dialog open for about 30 seconds to connect and again to read.
				int timeoutSocket = 30000;
				int timeoutConnection = 30000;
				HttpParams httpParameters = new BasicHttpParams();
				httpParameters.setParameter(
						CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
				httpParameters.setParameter("http.connection.timeout",
						Integer.valueOf(timeoutConnection * 1));
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
						timeoutConnection);

				// The alias goes into the query string without encoding, and the POST carries no
				// body.
				HttpPost httppost = new HttpPost(String.format(URLCollection.SHOW_CREDIT_URL + "?useralias=%s",user_alias));

				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
			} catch (Exception e) {
				backgroung_flag = 1;
			}
			if (is != null) {
				try {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "UTF-8"));
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						// Each line keeps a trailing newline, unlike readUrl, which drops
						// them.
						sb.append(line + "\n");
					}
					is.close();
					result = sb.toString();
				} catch (Exception e) {
					Log.e("log_tag888", "Error converting result " + e.toString());
				}
				try {

					// The body must be a JSON array. Each element's credit overwrites balance and
					// is saved, so the last element is the one shown.
					JSONArray jArray = new JSONArray(result);
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject json_data = jArray.getJSONObject(i);
						String cre = json_data.getString("credit");
						// keep at most two decimal places
						int dot = cre.indexOf(".");
						if (dot >= 0) {
							cre = cre.substring(0, Math.min(cre.length(), dot + 3));
						}
						balance = cre;
						edit = PreferenceManager.getDefaultSharedPreferences(
								ctx).edit();
						edit.putString("credit", balance);
						edit.commit();
						edit.apply();
					}
					euro="\u20ac" ;

				} catch (JSONException e) {
					Log.e("log_tag999", "Error parsing data " + e.toString());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			dialog.dismiss();
			// When the flag is set, the saved credit ("0.00" if none) replaces balance. Otherwise
			// the value parsed in doInBackground is shown.
			if (backgroung_flag == 1) {
				balance = PreferenceManager.getDefaultSharedPreferences(ctx).getString("credit", "0.00");
				euro="\u20ac" ;
				credit.setText(euro+balance);
			} else {
				euro="\u20ac" ;
				credit.setText(euro+balance);
			}
			super.onPostExecute(v);
		}
	}
}
