package com.dorrania.app.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What the SIP service offers to the screens bound to it. The service runs in the app's process,
 * so its binder is the {@link Stub} itself and no proxy is needed.
 */
public interface ISipService extends IInterface {

	void makeCallWithOptions(String callee, int accountId, Bundle options) throws RemoteException;

	void makeCall(String callee, int accountId) throws RemoteException;

	void ignoreNextOutgoingCallFor(String number) throws RemoteException;

	abstract class Stub extends Binder implements ISipService {
		private static final String DESCRIPTOR = "com.dorrania.app.api.ISipService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * @return the service behind the binder that the in-process service handed out, null for
		 *         null or for a binder that is not such a service
		 */
		public static ISipService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof ISipService) {
				return (ISipService) local;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
