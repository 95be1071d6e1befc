package com.dorrania.app.plugins.telephony;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The phone network as a call handler: its intent dials a number through the phone (ACTION_CALL
 * tel:number).
 */
public class CallHandler {

	public static PendingIntent getIntent(Context context, String number) {
		Intent dial = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
		dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return PendingIntent.getActivity(context, 0, dial,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
