package com.dorrania.app.api;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where an account stands with the SIP stack, as stored in the provider's accounts_status table
 * (one row per account, keyed by the account id). The SIP service sends a list of them in its
 * account status broadcast.
 */
public class SipProfileState implements Parcelable {

	private long id = -1L;
	private boolean active;
	private String wizard;
	private String regUri;
	/** -1 not added to the SIP stack, 0 added. */
	private int addedStatus = -1;
	/** Last SIP answer to the registration, -1 for none. */
	private int statusCode = -1;
	private String statusText = "";
	/** Seconds the registration holds. */
	private int expires;

	/**
	 * The state of an account not added to the stack yet.
	 */
	public SipProfileState(SipProfile account) {
		id = account.id;
		active = account.active;
		wizard = account.wizard;
		regUri = account.reg_uri;
	}

	/**
	 * Reads the current row of an accounts_status cursor.
	 */
	public SipProfileState(Cursor c) {
		createFromDb(c);
	}

	private SipProfileState(Parcel in) {
		id = in.readLong();
		active = in.readInt() != 0;
		wizard = in.readString();
		regUri = in.readString();
		addedStatus = in.readInt();
		statusCode = in.readInt();
		statusText = in.readString();
		expires = in.readInt();
	}

	/**
	 * Fills this state from the current row of an accounts_status cursor; columns the cursor does
	 * not hold leave their field as it is.
	 */
	public void createFromDb(Cursor c) {
		int i;
		if ((i = c.getColumnIndex("id")) >= 0) {
			id = c.getLong(i);
		}
		if ((i = c.getColumnIndex("active")) >= 0) {
			active = c.getInt(i) != 0;
		}
		if ((i = c.getColumnIndex("wizard")) >= 0) {
			wizard = c.getString(i);
		}
		if ((i = c.getColumnIndex("reg_uri")) >= 0) {
			regUri = c.getString(i);
		}
		if ((i = c.getColumnIndex("added_status")) >= 0) {
			addedStatus = c.getInt(i);
		}
		if ((i = c.getColumnIndex("status_code")) >= 0) {
			statusCode = c.getInt(i);
		}
		if ((i = c.getColumnIndex("status_text")) >= 0) {
			statusText = c.getString(i);
		}
		if ((i = c.getColumnIndex("expires")) >= 0) {
			expires = c.getInt(i);
		}
	}

	public boolean isActive() {
		return active;
	}

	public int getAddedStatus() {
		return addedStatus;
	}

	public boolean isAddedToStack() {
		return addedStatus >= 0;
	}

	public String getRegUri() {
		return regUri;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusText() {
		return statusText;
	}

	public int getExpires() {
		return expires;
	}

	public String getWizard() {
		return wizard;
	}

	@Override
	public String toString() {
		return "SipProfileState[account " + id + ", wizard " + wizard + ", " + (active ? "active" : "inactive")
				+ ", reg " + regUri + ", " + (isAddedToStack() ? "added" : "not added") + ", status " + statusCode
				+ " " + statusText + ", expires " + expires + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeInt(active ? 1 : 0);
		out.writeString(wizard);
		out.writeString(regUri);
		out.writeInt(addedStatus);
		out.writeInt(statusCode);
		out.writeString(statusText);
		out.writeInt(expires);
	}

	public static final Parcelable.Creator<SipProfileState> CREATOR = new Parcelable.Creator<SipProfileState>() {
		@Override
		public SipProfileState createFromParcel(Parcel in) {
			return new SipProfileState(in);
		}

		@Override
		public SipProfileState[] newArray(int size) {
			return new SipProfileState[size];
		}
	};
}
