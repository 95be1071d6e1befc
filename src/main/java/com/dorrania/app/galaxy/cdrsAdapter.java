package com.dorrania.app.galaxy;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrania.app.R;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists call records from a JSON array. Each element is read through cdrs.feilds: index 0 is the
 * date-time, 1 the caller, 2 the text shown in brackets, 3 the duration in seconds, 4 the debit,
 * 5 the disposition and 6 the call type.
 */
public class cdrsAdapter extends BaseAdapter {

	private JSONArray jsonMainNode;

	private static final String POUND = "\u00a3";
	private static final String INCOMING_CALL = "INCOMING_CALL";
	private static final String MISSED_CALL = "MISSED_CALL";
	private static final String OUTGOING_CALL = "OUTGOING_CALL";
	private static final String ORIG_CALCEL = "ORIGINATOR_CANCEL";
	private LayoutInflater mInflater;
	Context context;
	DatabaseHelper dbhelp;

	String dynamic_table;
	private static final String[] MONTHS_NAME = { "Jan", "Feb", "Mar", "Apr",
			"May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	private static final String[] MONTHS_NO = { "01", "02", "03", "04", "05",
			"06", "07", "08", "09", "10", "11", "12" };

	public cdrsAdapter(Context c, JSONArray jsonArr) {
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = LayoutInflater.from(c);
		this.jsonMainNode = jsonArr;
		this.context = c;
		dbhelp = new DatabaseHelper(c);
	}

	@Override
	public int getCount() {
		// Return the count of the jsonMainNode
		return jsonMainNode.length();
	}

	@Override
	public Object getItem(int index) {

		return null;
	}

	@Override
	public long getItemId(int index) {

		return 0;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {

		ViewHolder holder;
		// Rows are recycled: the view lookups are done once and kept in the holder stored in the
		// view's tag.
		if (view == null) {
			view = mInflater.inflate(R.layout.cdrs_row_item, null);
			holder = new ViewHolder();

			holder.txtTime = (TextView) view.findViewById(R.id.txtTime);
			holder.txtDate = (TextView) view.findViewById(R.id.txtDate);
			holder.txtCallerId = (TextView) view
					.findViewById(R.id.txtCallerId);
			holder.txtCallerName = (TextView) view
					.findViewById(R.id.txtCallerName);
			holder.txtDuration = (TextView) view
					.findViewById(R.id.txtDuration);
			holder.txtDebit = (TextView) view.findViewById(R.id.txtDebit);
			holder.ivCallType = (ImageView) view
					.findViewById(R.id.ivCallType);
			holder.ivCallProfile = (ImageView) view
					.findViewById(R.id.ivCallProfile);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();

		}

		try {
			JSONObject jsonChildNode = jsonMainNode.getJSONObject(index);
			// Get the date from the jsonMainNode and split it into year, month,
			// date, hour and min
			String[] date_array = jsonChildNode.getString(cdrs.feilds[0])
					.split(" ");

			String _date = date_array[0];
			String _time = date_array[1];
			String[] _date1 = _date.split("-");

			String year = _date1[0];
			String months_int = _date1[1];
			// The month must be zero-padded ("03", not "3"). Otherwise indexOf returns -1 and the
			// array lookup throws.
			String month_str = MONTHS_NAME[Arrays.asList(MONTHS_NO).indexOf(
					months_int)];
			String date_str = _date1[2];

			String[] _time1 = _time.split(":");
			int hr_full = Integer.parseInt(_time1[0]);
			int min_full = Integer.parseInt(_time1[1]);

			// Change the hour to am/pm format: hours after 12 have 12
			// subtracted, and single-digit hours get a leading zero
			String am_pm = "am";
			String hr_str;
			if (hr_full >= 12) {
				int hr_short;
				if (hr_full > 12) {
					hr_short = hr_full - 12;
				} else {
					hr_short = hr_full;
				}
				am_pm = "pm";
				hr_str = String.valueOf(hr_short);

				// Hours 13 to 21 become 1 to 9 and get a leading zero ("13" -> "01 pm"). Noon
				// stays "12 pm". Hour 0 stays "0", since it already contains a zero.
				if (hr_short < 10 && !hr_str.contains("0")) {
					hr_str = "0" + hr_str;
				}
			} else {
				hr_str = String.valueOf(hr_full);
				if (hr_full < 10 && !hr_str.contains("0")) {
					hr_str = "0" + hr_str;
				}
			}

			String time_str = hr_str + ":" + String.format("%02d", min_full) + " " + am_pm;
			// set the real date into the adapter date
			holder.txtDate.setText(date_str + " " + month_str + " "
					+ year);
			// set the real time into the adapter time
			holder.txtTime.setText(time_str);

			String call_id = jsonChildNode.getString(cdrs.feilds[1]);
			// Takes the text between the first quote and two characters before "<", so the value
			// needs a closing quote and one space before "<". For "12345" <...>, the quote is at 0
			// and "<" at 8, giving substring(1, 6) = 12345.
			String call_id_org = call_id.substring(call_id.indexOf("\"") + 1,
					call_id.indexOf("<") - 2);

			holder.ivCallProfile.setImageDrawable(null);
			String call_name = getNameFromNumber(call_id_org,
					holder.ivCallProfile);

			holder.txtCallerName.setText(call_name);

			holder.txtCallerId.setText(call_id_org + " ("
					+ jsonChildNode.getString(cdrs.feilds[2]) + ")");

			// get the long duration of the call as seconds and calculate it to
			// min and sec
			int secs = Integer.parseInt(jsonChildNode
					.getString(cdrs.feilds[3]));
			// Worked example: 125 seconds gives "2 min 5 sec".
			int min = secs / 60;
			int sec = secs % 60;
			holder.txtDuration.setText(min + " min " + sec + " sec");
			// Set the debit in pounds
			double debit_double = Double.parseDouble(jsonChildNode
					.getString(cdrs.feilds[4]));
			// Rounds to two decimals in the default locale, so 0.456 shows as £0.46.
			holder.txtDebit.setText(POUND
					+ String.format("%.2f", debit_double));

			String call_type = jsonChildNode.getString(cdrs.feilds[6]);
			if (call_type.equals(INCOMING_CALL)) {
				holder.ivCallType.setImageResource(R.drawable.ic_incomming_call);
			} else if (call_type.equals(OUTGOING_CALL)) {
				holder.ivCallType.setImageResource(R.drawable.ic_outgoing_call);
			} else {
				holder.ivCallType.setImageDrawable(null);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view;
	}

	public String getNameFromNumber(String number, ImageView ivProfile) {

		Phonenumber.PhoneNumber newPhone = null;
		// changing the dynamic table name as the respective log in user need so
		// his contact can be get
		SharedPreferences prf = PreferenceManager.getDefaultSharedPreferences(context);
		// The contacts table is chosen per logged-in user, with "allcontact" used when no name is
		// stored.
		dynamic_table = prf.getString("dynamic table name", "allcontact");
		// we create an instance of the PhoneNumberUtil so we can get more
		// options
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		// parse the number so its national part can be used as a fallback
		try {
			// The number is parsed as international ("+" plus country code) with no default
			// region. If parsing fails, newPhone stays null and the national-number fallback below
			// is skipped.
			newPhone = phoneUtil.parse("+" + number, "");

		} catch (NumberParseException e) {
			e.printStackTrace();
		}

		String name = "";
		// quote characters are doubled so values cannot break out of the SQL literals
		String safeTable = dynamic_table.replace("'", "''");
		String safeNumber = number.replace("'", "''");
		// first look the number up as it is
		String query1 = "select contact_name from '"+safeTable+"' WHERE contact_num='"
				+safeNumber+"'"; 
		Cursor cursor1 = dbhelp.fetchcalllog(query1);
		if (cursor1.getCount() > 0) {
			// Every matching row overwrites name and reloads the photo, so the last match wins.
			while (cursor1.moveToNext()) {
				name = cursor1.getString(0);
				Bitmap bm = getContactPhoto(number);
				ivProfile.setImageBitmap(bm);
			}
		} else if (newPhone == null) {
			name = "Unknown";
		} else {
			// the number may be stored as a local one, so try its national number
			String query2 = "select contact_name from '"+safeTable+"' WHERE contact_num='"
					+String.valueOf(newPhone.getNationalNumber())+"'"; 
			Cursor cursor2 = dbhelp.fetchcalllog(query2);
			if(cursor2.getCount()>0){
				while (cursor2.moveToNext()) {
					name = cursor2.getString(0);
					Bitmap bm = getContactPhoto(String.valueOf(newPhone.getNationalNumber()));
					ivProfile.setImageBitmap(bm);
				}
			}else{
			name = "Unknown";
			}
			cursor2.close();
		}
		cursor1.close();
		return name;
	}

	public Bitmap getContactPhoto(String phoneNumber) {

		Uri phoneUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		ContentResolver cr = context.getContentResolver();
		Cursor contact = cr.query(phoneUri, new String[] { Contacts._ID },
				null, null, null);
		Bitmap bitmap;
		// With no matching contact, or no photo for it, the default profile drawable is returned.
		if(contact.moveToFirst()){

			long userId = contact.getLong(contact.getColumnIndex(Contacts._ID));
			Uri photoUri = ContentUris.withAppendedId(Contacts.CONTENT_URI,
					userId);
			if (photoUri != null) {
				InputStream input = Contacts.openContactPhotoInputStream(cr,
						photoUri);
				if (input != null) {
					bitmap = BitmapFactory.decodeStream(input);
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					bitmap = BitmapFactory.decodeResource(
							context.getResources(),
							R.drawable.ic_call_profile);
				}
			} else {
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ic_call_profile);
			}
		}else{
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_call_profile);
		}
		contact.close();
		return bitmap;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is inflated.
	 */
	class ViewHolder {

		ImageView ivCallType, ivCallProfile;
		TextView txtTime, txtDate, txtCallerId, txtCallerName, txtDuration,
				txtDebit;
	}

}
