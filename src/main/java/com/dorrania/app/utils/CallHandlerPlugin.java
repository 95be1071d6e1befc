package com.dorrania.app.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

/**
 * A call handler other than a SIP account, such as the phone network
 * (plugins.telephony.CallHandler). Handlers are the app's receivers of ACTION_GET_CALL_HANDLER;
 * each stands as an account whose id is negative and derived from the handler's component name.
 * Asked for a number with an ordered broadcast, a handler answers in the result extras the intent
 * that places the call and the number the SIP service must then let through.
 */
public class CallHandlerPlugin {

	private static final String THIS_FILE = "CallHandlerPlugin";

	/** Asks a handler for a number (Intent.EXTRA_PHONE_NUMBER) how it calls it. */
	public static final String ACTION_GET_CALL_HANDLER = "com.dorrania.app.phone.action.GET_CALL_HANDLER";
	/** Result extra: the PendingIntent that places the call. */
	public static final String EXTRA_CALL_INTENT = "call_intent";
	/** Result extra: the number the next outgoing call goes to, which the app must not take over. */
	public static final String EXTRA_EXCLUDE_NUMBER = "exclude_number";

	public interface OnLoadListener {
		void onLoad(CallHandlerPlugin ch);
	}

	private final Context context;
	private PendingIntent callIntent;
	private String nextExcludeTelNumber;

	public CallHandlerPlugin(Context context) {
		this.context = context;
	}

	/**
	 * Finds the handler standing as account accountId, asks it how to call number and, once it
	 * has answered, calls the listener back.
	 */
	public void loadFrom(Long accountId, String number, final OnLoadListener listener) {
		Intent query = new Intent(ACTION_GET_CALL_HANDLER);
		query.setPackage(context.getPackageName());
		for (ResolveInfo ri : context.getPackageManager().queryBroadcastReceivers(query, 0)) {
			ComponentName handler = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
			if (getAccountIdForCallHandler(context, handler.flattenToString()) != accountId.longValue()) {
				continue;
			}
			Intent ask = new Intent(ACTION_GET_CALL_HANDLER);
			ask.setComponent(handler);
			ask.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
			context.sendOrderedBroadcast(ask, null, new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent intent) {
					Bundle answer = getResultExtras(true);
					callIntent = answer.getParcelable(EXTRA_CALL_INTENT);
					nextExcludeTelNumber = answer.getString(EXTRA_EXCLUDE_NUMBER);
					if (callIntent != null) {
						listener.onLoad(CallHandlerPlugin.this);
					} else {
						Log.w(THIS_FILE, "The call handler gave no intent");
					}
				}
			}, null, Activity.RESULT_OK, null, null);
			return;
		}
		Log.w(THIS_FILE, "No call handler for account " + accountId);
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
