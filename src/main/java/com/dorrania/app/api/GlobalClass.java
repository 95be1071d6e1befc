/*
 * Process-wide holder of app state: static fields for profile values, chat text, a call flag and a
 * list of phone entries. These are reached through a lazily created shared instance whose setters
 * write the statics. Two values are kept in the default SharedPreferences: a boolean under
 * "api_update", and a JSON string of phone records. getCurrentRecord parses that string into
 * PhoneBookRecord objects and caches them in a static array. The class also offers a connectivity
 * check and an underlining text helper.
 */
package com.dorrania.app.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;

import com.dorrania.app.contactsync.pojo.PhoneBookRecord;
import com.dorrania.app.contactsync.pojo.PhonePojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GlobalClass {

	/**
	 * Every field is static, so any GlobalClass object reads and writes the same values.
	 */
	public static GlobalClass instance;

	public static String prefName;
	public static String prefEmail;
	public static String prefMono;
	public static int prefCC;

	/**
	 * The only field with an initial value; the others stay null, zero or false until a setter
	 * runs.
	 */
	public static String chatUpdate = "";
	public static boolean isBalanceApiUpdate;
	public static PhoneBookRecord[] currentRecord;

	public static String callIsGoingOn;

	public static ArrayList<PhonePojo> newlist = new ArrayList<PhonePojo>();

	public GlobalClass() {

	}

	/**
	 * Creates the shared instance on the first call and returns that same object on later calls.
	 */
	public static GlobalClass getInstance() {
		if (instance == null) {
			instance = new GlobalClass();
		}
		return instance;
	}
	
	//is balance update check
		public boolean getIsBalanceApiUpdate(Context ctx){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			System.out.println("get profile update "+prefs.getBoolean("api_update", false));
			// Reads the stored preference rather than the static field, so the value outlives the
			// process; it is false if never set.
			return prefs.getBoolean("api_update", false);
		}
		
		/**
		 * Updates both the static field and the stored preference; commit writes synchronously
		 * before returning.
		 */
		public void setIsBalanceApiUpdate(boolean isBalanceApiUpdate, Context ctx) {
			this.isBalanceApiUpdate = isBalanceApiUpdate;
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("api_update", isBalanceApiUpdate);
			editor.commit();
		}
		
		public String getChatUpdate() {
			return chatUpdate;
		}

		public void setChatUpdate(String chatUpdate) {
			this.chatUpdate = chatUpdate;
		}
	
	/**
	 * Returns true only when an active network exists and is connected or connecting; no active
	 * network gives false.
	 */
	public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }


	public String getPrefName() {
		return prefName;
	}

	public void setPrefName(String prefName) {
		this.prefName = prefName;
	}

	public String getPrefEmail() {
		return prefEmail;
	}

	public void setPrefEmail(String prefEmail) {
		this.prefEmail = prefEmail;
	}

	public String getPrefMono() {
		return prefMono;
	}

	public void setPrefMono(String prefMono) {
		this.prefMono = prefMono;
	}

	public int getPrefCC() {
		return prefCC;
	}

	public void setPrefCC(int prefCC) {
		this.prefCC = prefCC;
	}
	public ArrayList<PhonePojo> getNewlist() {
		return newlist;
	}

	/**
	 * Appends one entry to the shared list rather than replacing it, and duplicates are kept.
	 */
	public void setNewlist(PhonePojo phonePojo) {
		newlist.add(phonePojo);
	}
	/**
	 * Reparses the stored JSON on each call, expecting {"currentPhoneRecord":[{ContactId,
	 * ContactFirstName, ContactLastName, PhoneId, PhoneNo}]}, and makes one record with exactly
	 * one phone per element. Two elements give an array of length 2. If nothing was stored or any
	 * element fails to parse, the exception is caught and the previously cached array is returned,
	 * which may be null.
	 */
	public PhoneBookRecord[] getCurrentRecord(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		try {
			System.out.println("getCurrentRecords");
			JSONObject jsonObject = new JSONObject(prefs.getString("current_phone_records", ""));
			JSONArray jArray = jsonObject.getJSONArray("currentPhoneRecord");
			ArrayList<PhoneBookRecord> records = new ArrayList<PhoneBookRecord>();
			for(int i=0;i<jArray.length();i++){
				JSONObject jObj = jArray.getJSONObject(i);
				long contId = jObj.getLong("ContactId");
				String contFName = jObj.getString("ContactFirstName");
				String contLName = jObj.getString("ContactLastName");
				long phoneId = jObj.getLong("PhoneId");
				String phoneNo = jObj.getString("PhoneNo");
				
				
				PhoneBookRecord record = new PhoneBookRecord();
				record.setContactId(contId);
				record.setFirstName(contFName);
				record.setLastName(contLName);
				record.getPhones().add(new PhonePojo(phoneNo, phoneId));
				
				records.add(record);
			}
			// The cache is replaced only after every element parsed, so a failure leaves the old
			// array in place.
			this.currentRecord= records.toArray(new PhoneBookRecord[records.size()]);
			System.out.println("getCurrentRecords :: " + currentRecord.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return currentRecord;
	}

	/**
	 * Stores the string without checking it; it is parsed later by getCurrentRecord.
	 */
	public void setCurrentRecord(Context ctx, String jObjString) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("current_phone_records", jObjString);
		System.out.println("setCurrentRecords :: "+jObjString);
		
		editor.commit();
	}

	public SpannableStringBuilder getSpannableStringBuilder(String err_msg) {
		SpannableStringBuilder ssbuilder = new SpannableStringBuilder(err_msg);
		// The span covers the whole text, from 0 to the length, e.g. 0 to 5 for "Error"; a null
		// message throws.
		ssbuilder.setSpan(new UnderlineSpan(), 0, err_msg.length(), 0);
		return ssbuilder;
	}
	
	public void setCallIsGoingOn(String callIsGoingOn) {
		this.callIsGoingOn = callIsGoingOn;
	}

	/**
	 * Static, unlike the setter, so it can be read without the shared instance.
	 */
	public static String getCallIsGoingOn() {
		return callIsGoingOn;
	}
}
