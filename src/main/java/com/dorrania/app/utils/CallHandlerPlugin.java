package com.dorrania.app.utils;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;

import com.dorrania.app.plugins.telephony.CallHandler;

/**
 * A call handler other than a SIP account: the phone network (plugins.telephony.CallHandler). It
 * stands as an account whose id is negative and derived from the handler's component name.
 */
public class CallHandlerPlugin {

	private static final String THIS_FILE = "CallHandlerPlugin";

	public interface OnLoadListener {
		void onLoad(CallHandlerPlugin ch);
	}

	private final Context context;
	private PendingIntent callIntent;
	private String nextExcludeTelNumber;

	public CallHandlerPlugin(Context context) {
		this.context = context;
	}

	/** Loads how the handler standing as account accountId calls number, then calls the listener back. */
	public void loadFrom(Long accountId, String number, OnLoadListener listener) {
		String phone = new ComponentName(context, CallHandler.class).flattenToString();
		if (getAccountIdForCallHandler(context, phone) != accountId.longValue()) {
			Log.w(THIS_FILE, "No call handler for account " + accountId);
			return;
		}
		callIntent = CallHandler.getIntent(context, number);
		// The phone network's call must not be taken over by the SIP service.
		nextExcludeTelNumber = number;
		listener.onLoad(this);
	}

	/** The number the handler's call goes to, or null. */
	public String getNextExcludeTelNumber() {
		return nextExcludeTelNumber;
	}

	/** The intent that places the call, once loaded. */
	public PendingIntent getIntent() {
		return callIntent;
	}

	/**
	 * The account id standing for the handler named componentName (a flattened ComponentName):
	 * always the same for a name, below -1 so that it is neither a SIP account id nor "no account".
	 */
	public static long getAccountIdForCallHandler(Context ctxt, String componentName) {
		return -2L - (componentName.hashCode() & 0x7fffffffL);
	}
}
