/*
 * Backs a contact list view with rows stored as string-keyed maps: the shown label sits under
 * "contactno", a digits-only number under "duration", the favourite flag under "contactfav", and
 * SIP fields under "sip" and "sip_user". getView draws each row, shows a letter header on the
 * first row of each initial, and loads the phone's contact photo by number. The star icon toggles
 * the favourite both in the app's table and in the system contacts. Background_allcontacts
 * rebuilds the rows from the table named in preferences and hands them to addData. ValueFilter
 * narrows the shown rows by label, and the section indexer maps letters to row positions.
 */
package com.dorrania.app.galaxy;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dorrania.app.R;
import com.dorrania.app.utils.contacts.ContactsWrapper;
import com.woozzu.android.util.StringMatcher;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class myListAdapter extends BaseAdapter implements SectionIndexer,
		Filterable {
	String[] sections;
	public Bitmap mIcon1, mIcon2;
	public LayoutInflater inflate;
	/**
	 * Books is the list currently shown and may be a filtered subset. mStringFilterList is the
	 * full list that filtering and favourite updates work from.
	 */
	private ArrayList<HashMap<String, Object>> Books, mStringFilterList;
	public Context ctx;
	public int i = 0, flag = 0, favflag = 0;
	String pasteData = "";
	public View view;
	public ViewHolder holder;
	String from;
	public String server_ip = "";
	private ValueFilter valueFilter;
	private LayoutInflater mInflater;
	public String favstar1[];
	public DatabaseHelper dbhelp;

	/**
	 * Both lists start as the same object, so changes made through one are seen through the other
	 * until a filter result replaces Books.
	 */
	public myListAdapter(ArrayList<HashMap<String, Object>> books,Context c, String from) {
		ctx = c;
		Books = books;
		mStringFilterList = books;
		this.from = from;
		mInflater = LayoutInflater.from(ctx);
		alphaIndexer = new HashMap<String, Integer>();
		dbhelp = new DatabaseHelper(ctx);
	}
	
	/**
	 * Points both lists at the same new object without notifying the view, so callers must call
	 * notifyDataSetChanged themselves, as onPostExecute does.
	 */
	public void addData(ArrayList<HashMap<String, Object>> books){
		Books=books;
		mStringFilterList=books;
	}

	@Override
	public int getCount() {
		return Books.size();
	}

	@Override
	public Object getItem(int position) {
		return Books.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	// Toggles the favourite flag of the clicked row and stores it in the contacts table
	public View.OnClickListener addToFavClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The position comes from the tag getView puts on the star icon. It indexes Books, so
			// after filtering it refers to the filtered list.
			int pos = (Integer) v.getTag();
			final ImageView view = (ImageView) v.findViewById(R.id.ivAddToFav);
			String contID=(String) Books.get(pos).get("contactid");
			final String getName=(String) Books.get(pos).get("contactno");
			System.out.println("getName : "+getName);
			final String phNo=(String) Books.get(pos).get("duration");
			System.out.println("getPhNo : "+phNo);
			final String sipLabel=(String) Books.get(pos).get("sip");
			final String sipUser=(String) Books.get(pos).get("sip_user");
			
			// Rows with no stored id get one from PhoneLookup by number. contID can still be null
			// when no contact matches.
			if (contID == null)
				contID = getContactIdFromNumber(ctx, phNo);
			
			// The row is replaced by a new map, not edited in place. Only these five keys plus the
			// flipped flag are carried over.
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("contactid", contID);
			hm.put("contactno", getName);
			hm.put("duration",phNo);
			hm.put("sip", sipLabel);
			hm.put("sip_user", sipUser);
			
			ContactsWrapper cw = ContactsWrapper.getInstance();
			
			final String fav=(String) Books.get(pos).get("contactfav");
			System.out.println("add click fav "+fav);
			String addToFav = "1";
			// Any value other than "1", null included, counts as not favourite. For example, fav
			// null sets addToFav to "1", and fav "1" sets it to "0".
			if("1".equals(fav)){
				addToFav = "0";
				hm.put("contactfav", "0");
			} else {
				addToFav = "1";
				hm.put("contactfav", "1");
			}
			
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
			String dynamic_tableName = pref.getString("dynamic table name", "allcontact");
			// Single quotes in the id are doubled so it stays inside its SQL string literal. The
			// table name comes from the "dynamic table name" preference and defaults to
			// "allcontact".
			dbhelp.updatedata("UPDATE '" + dynamic_tableName + "' SET fav='" + addToFav + "' where contact_id='" + String.valueOf(contID).replace("'", "''") + "'");
			// The phone's contact is starred too, so the next contact sync keeps the favourite.
			ContentValues starred = new ContentValues();
			starred.put(ContactsContract.Contacts.STARRED, addToFav);
			ctx.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, starred, ContactsContract.Contacts._ID + "=?", new String[] { String.valueOf(contID) });
			
			// replaceAll swaps every row equal by content to the old one in the full list, so the
			// change survives clearing a filter. It runs before Books.set because afterwards the
			// old row can no longer be reached by position.
			Collections.replaceAll(mStringFilterList, Books.get(pos), hm);
			Books.set(pos, hm);
			notifyDataSetChanged();
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflated row views are reused: the holder with the looked-up children is kept as the
		// view's tag.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.contact_entry, null);
			holder = new ViewHolder();
			holder.header = (LinearLayout) convertView.findViewById(R.id.section);
			holder.cont_alpha_seperator=convertView.findViewById(R.id.cont_alpha_seperator);
			holder.txtname = (TextView) convertView.findViewById(R.id.contactEntryText);
			holder.textSipUser = (TextView) convertView.findViewById(R.id.textSipUser);
			holder.txttype = (TextView) convertView.findViewById(R.id.siptype);
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.ivAddToFav = (ImageView) convertView.findViewById(R.id.ivAddToFav);

			holder.contact_image = (CircularImageView) convertView.findViewById(R.id.contact_image);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
			
		}
		
		// The tag is reset on every bind because a recycled view may carry the position of a
		// different row.
		holder.ivAddToFav.setTag(position);
		
		String fav = (String) Books.get(position).get("contactfav");
		holder.ivAddToFav.setImageResource("1".equals(fav) ? R.drawable.fav_select : R.drawable.fav_unselect);
		
		if("1".equals(fav))
			holder.ivAddToFav.setImageResource(R.drawable.fav_select);
		else holder.ivAddToFav.setImageResource(R.drawable.fav_unselect);
		
		holder.ivAddToFav.setOnClickListener(addToFavClickListener);
		
		// Header and separator are made visible first because an earlier bind of this recycled
		// view may have hidden them.
		holder.header.setVisibility(View.VISIBLE);
		holder.cont_alpha_seperator.setVisibility(View.VISIBLE);
		String label = (String) Books.get(position).get("contactno");
		// The label must be non-empty or charAt(0) throws. Comparing upper-cased initials puts
		// "adam" and "Anna" under one header: for rows adam, Anna, Bob, the header shows on adam,
		// is hidden on Anna and shows again on Bob.
		char firstChar = label.toUpperCase().charAt(0);
		// Show the letter header only on the first entry of each initial
		if (position == 0) {
			
			setSection(holder, label);
			
		} else {
			String preLabel = (String) Books.get(position - 1).get("contactno");
			char preFirstChar = preLabel.toUpperCase().charAt(0);
			if (firstChar != preFirstChar) {
				setSection(holder, label);
				
			} else {
				
				holder.header.setVisibility(View.GONE);
				holder.cont_alpha_seperator.setVisibility(View.GONE);
			}
		}

		holder.txtname.setText(label);
		// The photo is looked up and decoded on each bind, on the calling thread, from the number
		// under "duration".
		showContactPhoto((String) Books.get(position).get("duration"),holder.contact_image);
		
		// from picks the mode. "GALAXY" leaves the star's visibility as the layout or an earlier
		// bind set it, "ALL_CONTACT" shows it, and any other value hides it.
		if (!from.equals("GALAXY")) {
			if (from.equals("ALL_CONTACT")) {
				holder.ivAddToFav.setVisibility(View.VISIBLE);
				if(((String) Books.get(position).get("sip")).equals("Galaxy")){
				}
			} else {
				holder.ivAddToFav.setVisibility(View.GONE);
			}
		}
		holder.txttype.setText((String) Books.get(position).get("sip"));
		return convertView;
	}

	private void setSection(ViewHolder holder, String label) {
		// The three leading spaces indent the upper-cased first character of the label.
		holder.alpha.setText("   "+label.substring(0, 1).toUpperCase());
	}

	/**
	 * Index 0 is "#" and 1 to 26 are A to Z. getSections and getPositionForSection both index into
	 * this string.
	 */
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	HashMap<String, Integer> alphaIndexer;

	// Section 0 ("#") matches entries starting with a digit; otherwise falls back to earlier sections
	@Override
	public int getPositionForSection(int section) {

		// Scans from the requested section down toward 0 and returns the first row whose initial
		// matches that section, compared with StringMatcher.match. For example, asking for 'C'
		// with no C rows but a B row at 5 returns 5. With no match at all, the result is 0.
		for (int i = section; i >= 0; i--) {
			for (int index = 0; index < getCount(); index++) {

				String cont_no = (String) ((HashMap<String, Object>) getItem(index)).get("contactno");

				if (i == 0) {
					// Section 0 tries each digit 0 to 9 against the row's first character.
					for (int k = 0; k <= 9; k++) {
						if (StringMatcher.match(
								String.valueOf(cont_no.charAt(0)).toUpperCase(),
								String.valueOf(k).toUpperCase()))
							return index;
					}

				} else {
					if (StringMatcher.match(
							String.valueOf(cont_no.charAt(0)).toUpperCase(),
							String.valueOf(mSections.charAt(i)).toUpperCase()))
						return index;
				}

			}
		}

		return 0;
	}

	@Override
	public Object[] getSections() {
		
		// A new array of one-letter strings is built on each call, matching mSections position by
		// position.
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++)
			sections[i] = String.valueOf(mSections.charAt(i));
		
		return sections;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position maps to section 0, so the indexer reports all rows as "#".
		return 0;
	}

	class ViewHolder {
		LinearLayout header;
		TextView txtname, txttype, alpha, textSipUser;
		CircularImageView contact_image;
		ImageView ivAddToFav;
		View cont_alpha_seperator;
	}
	
	public void showContactPhoto(String number,ImageView ivProfile){
		Bitmap bm = getContactPhoto(number);
		ivProfile.setImageBitmap(bm);
	}
	
	/**
	 * Finds the first contact matching the number and decodes its photo stream. It falls back to
	 * the userdefault drawable when no contact matches or the contact has no photo. The cursor is
	 * closed on both branches.
	 */
	public Bitmap getContactPhoto(String phoneNumber) {

		Uri phoneUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));

		ContentResolver cr = ctx.getContentResolver();
		Cursor contact = cr.query(phoneUri, new String[] { ContactsContract.Contacts._ID }, null, null, null);

		Bitmap photo = null;
		if (contact.moveToFirst()) {
			long userId = contact.getLong(contact
					.getColumnIndex(ContactsContract.Contacts._ID));
			Uri photoUri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, userId);
			try {
				contact.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (photoUri != null) {
				InputStream input = ContactsContract.Contacts
						.openContactPhotoInputStream(cr, photoUri);
				if (input != null) {
					photo = BitmapFactory.decodeStream(input);
					try {
						input.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					photo = BitmapFactory.decodeResource(ctx.getResources(),
							R.drawable.userdefault);
				}
			} else {
				photo = BitmapFactory.decodeResource(ctx.getResources(),
						R.drawable.userdefault);
			}
		} else {
			contact.close();
			photo = BitmapFactory.decodeResource(ctx.getResources(),
					R.drawable.userdefault);
		}
		return photo;

	}

	/**
	 * The query runs off the UI thread in doInBackground, but the returned cursor is read and
	 * Books rebuilt in onPostExecute on the UI thread. The context must be able to show a dialog.
	 */
	public class Background_allcontacts extends AsyncTask<Void, Integer, Void> {
		public HashMap<String, Object> hm;
		Cursor cursor;
		Context context;
		ProgressDialog progressDialog;
		
		public Background_allcontacts(Context context){
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			
			// The indeterminate, cancelable dialog stays up until onPostExecute dismisses it.
			progressDialog = ProgressDialog.show(context,
					context.getString(R.string.please_wait), context.getString(R.string.retrieving), true);
			progressDialog.setCancelable(true);
			System.out.println("Inside Pre execute");
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
			String dynamic_tableName = pref.getString("dynamic table name", "allcontact");
			// Rows are ordered by upper-cased name because the letter headers and the section
			// lookup compare first characters and expect each initial grouped together.
			cursor = dbhelp.fetchcalllog("select contact_name,contact_num,fav from '" + dynamic_tableName + "' order by UPPER(contact_name)");
			return null;
		}

		@SuppressWarnings("unused")
		@Override
		protected void onPostExecute(Void result) {
			
			// Both preferences default to "0".
			String sipNumbers = PreferenceManager.getDefaultSharedPreferences(ctx).getString("siparray","0");
			String sip_user_pref = PreferenceManager.getDefaultSharedPreferences(ctx).getString("sipuserarray", "0");
			
			// Strip trailing commas from the stored comma-separated lists
			if(sipNumbers.endsWith(","))
				sipNumbers=sipNumbers.substring(0, sipNumbers.length()-1);
			if(sip_user_pref.endsWith(","))
				sip_user_pref=sip_user_pref.substring(0, sip_user_pref.length()-1);
			// The arrays are filled only when the number list has a comma. For example, "111,222,"
			// trimmed to "111,222" gives ["111","222"], and "u1,u2," gives ["u1","u2"]. A single
			// value is handled in the else branch below.
			String separated[] = null;
			String sipUser[]=null;
			if(sipNumbers.contains(","))
			{
				 separated = sipNumbers.split(",");
				 sipUser = sip_user_pref.split(",");
			}

			String singleName;
			String singleNumber;

			// Books is cleared in place. When it is the same object as mStringFilterList, this
			// empties both.
			Books.clear();
			while (cursor.moveToNext()) {
				singleName = cursor.getString(0);
				// Every non-digit is stripped, so "+1 (555) 010" becomes "1555010" before it is
				// compared with the stored numbers.
				singleNumber = cursor.getString(1)
						.replaceAll("\\D", "");
				if(sipNumbers.contains(",")){
					
					// A matching number adds one row, at the j whose entry equals it, taking
					// sip_user from the same index. sipUser needs at least as many entries as
					// separated. A non-matching number adds a row on every pass, so with two
					// stored numbers it yields two equal maps, which are merged below.
					for (int j = 0; j < separated.length; j++) {
						
						if (Arrays.asList(separated).contains(singleNumber)) {
							if (separated[j].equals(singleNumber)) {
								hm = new HashMap<String, Object>();
								hm.put("contactno", singleName);
								hm.put("duration", singleNumber);
								hm.put("contactfav", cursor.getString(2));
								hm.put("sip", "");
								hm.put("sip_user", sipUser[j]);
								Books.add(hm);
							}

						} else {
							hm = new HashMap<String, Object>();
							hm.put("contactno", singleName);
							hm.put("duration", singleNumber);
							hm.put("contactfav", cursor.getString(2));
							hm.put("sip", "");
							hm.put("sip_user", "");
							Books.add(hm);
						}
					}
					
				} else {
					
					// Without a comma, the whole preference is one entry and matching needs exact
					// equality. The default "0" matches only a cleaned number of "0".
					List<String> list = Arrays.asList(sipNumbers);
					if (list.contains(singleNumber)) {

						hm = new HashMap<String, Object>();
						hm.put("contactno", singleName);
						hm.put("duration", singleNumber);
						hm.put("contactfav", cursor.getString(2));
						hm.put("sip", "");
						hm.put("sip_user",sip_user_pref);
						Books.add(hm);
					} else {
						hm = new HashMap<String, Object>();
						hm.put("contactno", singleName);
						hm.put("duration", singleNumber);
						hm.put("contactfav", cursor.getString(2));
						hm.put("sip", "");
						hm.put("sip_user", "");
						Books.add(hm);
					}
				}
			}
			try {
				
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Remove duplicate entries while keeping their order
			Set<HashMap<String, Object>> unique = new LinkedHashSet<HashMap<String, Object>>(Books);
			// Books is now a new list, and addData points mStringFilterList at it as well.
			Books = new ArrayList<HashMap<String, Object>>(unique);
			
			addData(Books);
			notifyDataSetChanged();

			// The dialog is dismissed only if still showing, since the user may already have
			// cancelled it.
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog.setCancelable(true);
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public Filter getFilter() {
		
		// One filter is created on first request and reused afterwards.
		if (valueFilter == null) {

			valueFilter = new ValueFilter();
		}

		return valueFilter;
	}
	/**
	 * Returns the _ID of the first PhoneLookup match, or null when none; the loop returns on its
	 * first pass. The cursor is closed on both paths.
	 */
	public Long getID(String number, Context context) {
		Uri personUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		ContentResolver cr = context.getContentResolver();
		Cursor contactLookupCursor = cr.query(personUri,
				new String[] { ContactsContract.PhoneLookup._ID }, null, null, null);
		
		while (contactLookupCursor.moveToNext()) {

			Long id = contactLookupCursor.getLong(contactLookupCursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
			contactLookupCursor.close();
			return id;
		}

		contactLookupCursor.close();
		return null;
	}
	
	/**
	 * Same lookup shape as getID but reads the number's TYPE column, returning 0 when nothing
	 * matches.
	 */
	public int gettype(String number, Context context) {
		Uri personUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		ContentResolver cr = context.getContentResolver();
		Cursor contactLookupCursor = cr.query(personUri,
				new String[] { ContactsContract.PhoneLookup.TYPE }, null, null, null);
		while (contactLookupCursor.moveToNext()) {
			
			int type = contactLookupCursor.getInt(contactLookupCursor.getColumnIndex(ContactsContract.PhoneLookup.TYPE));
			contactLookupCursor.close();
			return type;
		}

		contactLookupCursor.close();
		return 0;
	}

	/**
	 * Unlike getID, this walks every match and keeps the last row's id as a string. It is null
	 * when nothing matches or the query returns null.
	 */
	public String getContactIdFromNumber(Context c, String phNo)
	{
		String contact_id = null;
		android.content.ContentResolver contentResolver = c.getContentResolver();
		android.net.Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phNo));

		String [] projection = new String [] { ContactsContract.PhoneLookup._ID };

		Cursor cursor = contentResolver.query(uri,
		                        projection,
		                        null,
		                        null,
		                        null);

		if (cursor != null) {
		    while (cursor.moveToNext()) {
		    	contact_id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
		        System.out.println("contactMatch id: " + contact_id);
		    }

		    cursor.close();
		}
		
		return contact_id;
	}
	
	private class ValueFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// A null or empty constraint returns the full list, so clearing the search restores
			// every row.
			if (constraint != null && constraint.length() > 0) {
				ArrayList<HashMap<String, Object>> filterList = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < mStringFilterList.size(); i++) {
					String contactNo = (String) mStringFilterList.get(i)
							.get("contactno");
					contactNo = contactNo.toLowerCase();
					// Both sides are lower-cased, so "an" matches "Anna" and "Dan". Every label
					// must be non-null.
					constraint = constraint.toString().toLowerCase();
					if (contactNo.contains(constraint)) {
						filterList.add(mStringFilterList.get(i));
					}
					
				}
				results.count = filterList.size();
				results.values = filterList;
			} else {
				results.count = mStringFilterList.size();
				results.values = mStringFilterList;
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Only Books is replaced, and mStringFilterList keeps the full set, so the next filter
			// starts from all rows again.
			Books = (ArrayList<HashMap<String, Object>>) results.values;
			notifyDataSetChanged();
		}

	}

}
