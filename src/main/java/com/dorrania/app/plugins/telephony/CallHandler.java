package com.dorrania.app.plugins.telephony;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dorrania.app.utils.CallHandlerPlugin;

/**
 * The phone network as a call handler: asked for a number (CallHandlerPlugin's
 * ACTION_GET_CALL_HANDLER), it answers the intent that dials it through the phone (ACTION_CALL
 * tel:number), and the number itself, which the SIP service must let go to the phone network.
 */
public class CallHandler extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!CallHandlerPlugin.ACTION_GET_CALL_HANDLER.equals(intent.getAction())) {
			return;
		}
		String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		Intent dial = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
		dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Bundle answer = getResultExtras(true);
		answer.putParcelable(CallHandlerPlugin.EXTRA_CALL_INTENT, PendingIntent.getActivity(context, 0, dial,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		answer.putString(CallHandlerPlugin.EXTRA_EXCLUDE_NUMBER, number);
	}
}
