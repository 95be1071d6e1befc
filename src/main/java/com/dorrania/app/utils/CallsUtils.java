/*
 * Turns a call session's invite state into a user-facing label, read from the app's string
 * resources through the given context.
 */
package com.dorrania.app.utils;

import android.content.Context;

import com.dorrania.app.R;
import com.dorrania.app.api.SipCallSession;

public class CallsUtils {
	
	
	/**
	 * The call must not be null, since its state is read directly; each of the seven listed
	 * InvState values maps to its own string resource.
	 */
	public static final String getStringCallState(SipCallSession call, Context context) {
		// Stays empty and is returned as is when the state matches no case, so callers get "" for
		// an unlisted state.
		String callStateLabel = "";
		int callState = call.getCallState();
		switch (callState) {
		case SipCallSession.InvState.NULL: {
			callStateLabel = context.getString(R.string.call_state_null);
			break;
		}
		case SipCallSession.InvState.CALLING: {
			callStateLabel = context.getString(R.string.call_state_calling);
			break;
		}
		case SipCallSession.InvState.INCOMING: {
			callStateLabel =context.getString(R.string.call_state_incoming);
			break;
		}
		case SipCallSession.InvState.EARLY: {
			callStateLabel =context.getString(R.string.call_state_early);
			break;
		}
		case SipCallSession.InvState.CONNECTING: {
			callStateLabel = context.getString(R.string.call_state_connecting);
			break;
		}
		case SipCallSession.InvState.CONFIRMED: {
			callStateLabel = context.getString(R.string.call_state_confirmed);
			break;
		}
		case SipCallSession.InvState.DISCONNECTED: {
			callStateLabel = context.getString(R.string.call_state_disconnected);
			break;
		}
		
		}
		
		return callStateLabel;
		
	}

}
