/*
 * Shows the rows of SipManager.CALLLOG_URI, newest date first, with the number on the first line
 * and the date plus duration on the second. The cursor is queried again on every onResume and
 * after a delete, and released in onDestroyView. A tap calls the row's number with its account_id,
 * but only after setServiceObject has supplied a service. deleteAllCalls asks for confirmation,
 * then deletes every row.
 */
package com.dorrania.app.ui.calllog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.ListFragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dorrania.app.R;
import com.dorrania.app.api.ISipService;
import com.dorrania.app.api.SipManager;

import java.text.DateFormat;
import java.util.Date;

/**
 * The call log, newest first. A tap calls the number back through the SIP service.
 */
public class CallLogListFragment extends ListFragment {

	private static final String THIS_FILE = "CallLogListFragment";

	/**
	 * Null until setServiceObject is called; while null, taps do nothing.
	 */
	private ISipService service;
	private SimpleCursorAdapter adapter;

	public void setServiceObject(ISipService service) {
		this.service = service;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts with no cursor and flag 0 (no automatic requery); refresh supplies the data.
		adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
				new String[] { "number", "date" }, new int[] { android.R.id.text1, android.R.id.text2 }, 0);
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			public boolean setViewValue(View view, Cursor cursor, int column) {
				// Returning false lets the adapter bind the view itself, which is how text1 shows
				// the raw number.
				if (view.getId() != android.R.id.text2) {
					return false;
				}
				// formatElapsedTime takes seconds, so a duration of 125 shows as "02:05". The date
				// column is passed to new Date as milliseconds.
				long duration = cursor.getLong(cursor.getColumnIndex("duration"));
				((TextView) view).setText(DateFormat.getDateTimeInstance().format(new Date(cursor.getLong(column)))
						+ "  " + DateUtils.formatElapsedTime(duration));
				return true;
			}
		});
		setListAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Querying on each resume makes calls logged while the screen was away appear.
		refresh();
	}

	@Override
	public void onDestroyView() {
		// changeCursor closes the old cursor, so this releases the query when the view goes.
		adapter.changeCursor(null);
		super.onDestroyView();
	}

	private void refresh() {
		// changeCursor also closes the previous cursor, so repeated refreshes leave no cursor
		// open.
		adapter.changeCursor(getActivity().getContentResolver().query(SipManager.CALLLOG_URI, null, null, null,
				"date DESC"));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (service == null) {
			return;
		}
		// The adapter's item is its cursor, moved to the tapped row.
		Cursor c = (Cursor) getListAdapter().getItem(position);
		String number = c.getString(c.getColumnIndex("number"));
		try {
			// A RemoteException means the call did not go through; it is only logged, not retried.
			service.makeCall(number, c.getInt(c.getColumnIndex("account_id")));
		} catch (RemoteException e) {
			Log.e(THIS_FILE, "Can't call back " + number, e);
		}
	}

	/** Asks, then empties the call log. */
	public void deleteAllCalls() {
		// Uses getActivity, so this works only while the fragment is attached.
		final Activity activity = getActivity();
		// Inside a tab the dialog needs the tab host's window.
		new AlertDialog.Builder(activity.getParent() != null ? activity.getParent() : activity)
				.setTitle("Delete all calls")
				.setMessage("Delete every call from the call log?")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// A null selection deletes all rows; refresh then queries again so the
						// list empties.
						activity.getContentResolver().delete(SipManager.CALLLOG_URI, null, null);
						refresh();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}
}
