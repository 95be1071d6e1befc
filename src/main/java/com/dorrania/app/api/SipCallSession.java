package com.dorrania.app.api;

/**
 * A call as the SIP service sees it.
 */
public class SipCallSession {

	/**
	 * Invite session states.
	 */
	public static final class InvState {
		public static final int NULL = 0;
		public static final int CALLING = 1;
		public static final int INCOMING = 2;
		public static final int EARLY = 3;
		public static final int CONNECTING = 4;
		public static final int CONFIRMED = 5;
		public static final int DISCONNECTED = 6;

		private InvState() {
		}
	}

	protected int callState = InvState.NULL;
	protected int lastStatusCode;

	/**
	 * @return one of the {@link InvState} values
	 */
	public int getCallState() {
		return callState;
	}

	/**
	 * @return the last SIP status code answered to the call, 0 before any answer
	 */
	public int getLastStatusCode() {
		return lastStatusCode;
	}
}
