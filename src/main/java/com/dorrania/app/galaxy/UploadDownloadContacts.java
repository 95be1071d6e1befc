/*
 * Posts one contact string to a remote endpoint and saves what the server returns in the default
 * shared preferences. The constructor stores the context and contact and then starts
 * UploadContacts at once. That task calls postContacts on its background thread and parses the
 * reply as JSON. When status is "1", it builds digit-only lists and writes them; otherwise it
 * writes the previously saved values back.
 */
package com.dorrania.app.galaxy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadDownloadContacts {

	public static final String TAG = UploadDownloadContacts.class.getName();
	Context context;
	String contactNo;

	/**
	 * contact must be non-null, because the task calls length() on it when status is "1".
	 */
	public UploadDownloadContacts(Context context, String contact)
	{
		this.context=context;
		this.contactNo=contact;
		new UploadContacts().execute();
	}

	/**
	 * Sends a single "contact" form field, using a new client for each call, and joins the
	 * response lines with their line breaks dropped. A status other than 200, or a protocol or I/O
	 * error, leaves the builder empty, so the caller gets "" and not an exception.
	 */
	public String postContacts(String address) {
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(address);
		List<BasicNameValuePair> param=new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("contact",contactNo));
		try 
		{
			httpPost.setEntity(new UrlEncodedFormEntity(param));
			HttpResponse response = client.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
			int statuscode = statusLine.getStatusCode();
			if (statuscode == 200) 
			{ // 200 represents OK
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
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

	protected class UploadContacts extends AsyncTask<Void, Void, Void> 
	{
		SharedPreferences.Editor edit ;
		String response="";
		String sip_user="";
		String sip_contacts="";
		String sipNumbers="";
		String sip_user_pref="";
		int backgroung_flag=0;
		@Override
		protected Void doInBackground(Void... params) 
		{
			try 
			{
				String uri= "http://sip.voip-provider.example:48973/API/get_sip_contact.php";
				System.out.println(uri);			
				
				response = postContacts(uri.trim());
				System.out.println("response "+response);
				// An empty reply from postContacts is not valid JSON. The JSONException it raises
				// is caught below, so no preference is written.
				JSONObject jsonObject = new JSONObject(response);
				String status=jsonObject.getString("status");
				if (status.equals("1"))
				{
					jsonObject.getString("message");
					JSONObject requestObj=jsonObject.getJSONObject("request");
					sip_user=requestObj.getString("sipuser");
					sip_contacts=requestObj.getString("contacts");
					System.out.println(sip_contacts);
					// A one-number list is split too. Entries are paired by index; contacts beyond
					// the last sipuser entry are left out.
					if(sip_contacts != null && sip_contacts.length() > 0)
					{
						String [] contacts = sip_contacts.split(",");
						String [] sipUsers = sip_user.split(",");
						for(int i=0; i < contacts.length && i < sipUsers.length; i++)
						{
							// Non-digit characters are stripped and each pair gets a trailing
							// comma. For example, contacts "+1 555,777" with users "9-01,902" give
							// siparray "1555,777," and sipuserarray "901,902,".
							String cc = contacts[i].replaceAll("[^0-9]", "");
							String su = sipUsers[i].replaceAll("[^0-9]", "");
							sipNumbers=sipNumbers+cc+",";
							sip_user_pref=sip_user_pref+su+",";
						}
					}
					edit =PreferenceManager.getDefaultSharedPreferences(
							context).edit();
					edit.putString("siparray",sipNumbers);
					edit.putString("sipuserarray",sip_user_pref);
					edit.putString("synccontacts","");
					edit.putString("syncpending", "No");
					edit.commit();
					edit.apply();
				}
				else
				{
					backgroung_flag=1;
				}
				// Storing In SharedPref

				if(backgroung_flag==1)
				{
					Log.v("backgroung_flag", "backgroung_flag==1");
					sipNumbers = PreferenceManager.getDefaultSharedPreferences(context)
							.getString("siparray", "0");
					sip_user_pref = PreferenceManager.getDefaultSharedPreferences(context)
							.getString("sipuserarray", "0");
					edit =PreferenceManager.getDefaultSharedPreferences(
							context).edit();
					edit.putString("siparray",sipNumbers);
					edit.putString("all contact for get sipbuddies", contactNo);
					edit.putString("check service start or not","1");
					edit.commit();
					edit.apply();
				}
				else
				{
					edit =PreferenceManager.getDefaultSharedPreferences(context).edit();
					edit.putString("check service start or not","1");
					// A length above 1 is required. So an empty contacts field keeps the arrays
					// saved earlier, and the same test guards the contact below.
					if(sipNumbers.length()>1)
					{
						edit.putString("siparray",sipNumbers);
						edit.putString("sipuserarray", sip_user_pref);
					}
					System.out.println("Store contact " + contactNo);
					if(contactNo.length()>1)
					{
						edit.putString("all contact for get sipbuddies", contactNo);
					}
					edit.commit();
					edit.apply();
				}
				Log.v("Final test", sipNumbers);
			} catch (JSONException e)
			{
				Log.e(TAG, "Error parsing data " + e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
		}
	}


}
