/*
 * Runs a SIP user agent on a JAIN-SIP stack bound to a UDP port on the loopback address. Each
 * start command queues a registration round on a single worker thread: active accounts are read
 * from DBProvider and one REGISTER is sent per account. As each final answer, timeout or send
 * failure comes in, that account's status row is written, with a broadcast once none is pending.
 * Binder calls queue INVITEs on the same worker, each carrying its Call as transaction data, so
 * answers and timeouts on the stack's thread find the call and keep its call log row. Teardown
 * ends open calls and stops the stack after any work already queued.
 */
package com.dorrania.app.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.dorrania.app.api.ISipService;
import com.dorrania.app.api.SipCallSession;
import com.dorrania.app.api.SipManager;
import com.dorrania.app.api.SipProfile;
import com.dorrania.app.api.SipProfileState;
import com.dorrania.app.db.DBProvider;
import com.dorrania.app.galaxy.ContactSyncClass;
import com.dorrania.app.galaxy.ContactsChangeObserver;
import com.dorrania.app.utils.Log;
import com.dorrania.app.utils.PreferencesProviderWrapper;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.SipException;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.address.URI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ProxyAuthorizationHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import gov.nist.javax.sip.SipStackImpl;
import gov.nist.javax.sip.address.AddressFactoryImpl;
import gov.nist.javax.sip.clientauthutils.AccountManager;
import gov.nist.javax.sip.clientauthutils.AuthenticationHelper;
import gov.nist.javax.sip.clientauthutils.UserCredentials;
import gov.nist.javax.sip.header.HeaderFactoryImpl;
import gov.nist.javax.sip.message.MessageFactoryImpl;

/**
 * The app's SIP user agent, on a JAIN-SIP stack listening on UDP. Each start registers the active
 * accounts stored in DBProvider, writes their status there and broadcasts
 * "com.dorrania.app.account.status"; its binder places calls, each written to the call log when it
 * is answered or ends. Network work runs on a worker thread and on the stack's event thread. Its
 * creation also starts the contact sync and watches the phone's contacts.
 */
public class SipService extends Service implements SipListener {
	private static final String THIS_FILE = "SipService";
	public static final String ACTION_SIP_REQUEST_RESTART = "com.dorrania.app.service.ACTION_SIP_REQUEST_RESTART";
	public static final String ACTION_ACCOUNT_STATUS = "com.dorrania.app.account.status";
	/**
	 * This is the number of seconds asked for in each REGISTER's Expires header; what is stored is
	 * the grant that expires() reads from the answer.
	 */
	private static final int REGISTRATION_EXPIRES = 900;
	/** RTP payload type and name of the codecs a call may offer, each switched on by "codec_" + name. */
	private static final String[][] CODECS = { { "0", "PCMU" }, { "8", "PCMA" } };
	/**
	 * Numbers each stack made in the process, so a service created again gets a new stack name:
	 * the package name plus ".sip.2" after ".sip.1".
	 */
	private static final AtomicInteger STACKS = new AtomicInteger();

	private SipStackImpl stack;
	private SipProvider provider;
	private ListeningPoint point;
	private AddressFactory addresses;
	private HeaderFactory headers;
	private MessageFactory messages;
	private AuthenticationHelper authentication;
	private final Random random = new Random();
	/**
	 * One thread runs registrations, calls and teardown one at a time, in the order queued, while
	 * the stack's own thread delivers the answers.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	/** Registrations sent whose final answer has not come yet; the status is broadcast at 0. */
	private final AtomicInteger pendingRegistrations = new AtomicInteger();
	/** The calls placed since the service was created. */
	final List<Call> calls = new CopyOnWriteArrayList<Call>();
	/** The number given by ignoreNextOutgoingCallFor. */
	String ignoredNumber;
	/** Keeps the contact table in step with the phone's contacts while the service runs. */
	private ContactsChangeObserver contactsObserver;

	/** A call placed by the service: its session and what the SIP dialog and the call log need. */
	static final class Call extends SipCallSession {
		final String number;
		final SipProfile account;
		/**
		 * The call log stores this as the call's date; it is taken when the Call is made, before
		 * the INVITE is built.
		 */
		final long start = System.currentTimeMillis();
		/**
		 * Set at the 2xx answer; end() counts the logged duration from it.
		 */
		long connected;
		String statusText;
		Dialog dialog;
		/** The call's row in the call log, once written. */
		Uri row;

		Call(String number, SipProfile account) {
			this.number = number;
			this.account = account;
		}

		void setState(int state) {
			callState = state;
		}

		void setStatus(int code, String text) {
			lastStatusCode = code;
			statusText = text;
		}
	}

	/**
	 * Start commands and the restart broadcast share this task; each run is a full registration
	 * round.
	 */
	private final Runnable registration = new Runnable() {
		@Override
		public void run() {
			registerAccounts();
		}
	};

	private final BroadcastReceiver restartReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			worker.execute(registration);
		}
	};

	/** Any realm when the account's realm is "*", else only its own. */
	private final AccountManager accountManager = new AccountManager() {
		@Override
		public UserCredentials getCredentials(ClientTransaction challenged, final String realm) {
			// The challenged transaction carries a Call for an INVITE or a SipProfile for a
			// REGISTER, as set in call() and registerAccounts() and copied onto retries in
			// processResponse.
			Object owner = challenged.getApplicationData();
			final SipProfile account = owner instanceof Call ? ((Call) owner).account : (SipProfile) owner;
			// Returning null gives no credentials: an account with realm "a" that is challenged
			// for realm "b" gets none, while realm "*" answers every challenge.
			if (!"*".equals(account.realm) && !realm.equals(account.realm)) {
				return null;
			}
			return new UserCredentials() {
				public String getUserName() {
					return account.username;
				}

				public String getPassword() {
					return account.data;
				}

				public String getSipDomain() {
					return realm;
				}
			};
		}
	};

	private final ISipService.Stub binder = new ISipService.Stub() {
		@Override
		public void makeCallWithOptions(final String callee, final int accountId, Bundle options) {
			// Queued on the worker so the binder call returns at once. Options are not read, so
			// makeCall and makeCallWithOptions act alike.
			worker.execute(new Runnable() {
				@Override
				public void run() {
					call(callee, accountId);
				}
			});
		}

		@Override
		public void makeCall(String callee, int accountId) {
			makeCallWithOptions(callee, accountId, null);
		}

		@Override
		public void ignoreNextOutgoingCallFor(String number) {
			ignoredNumber = number;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// The reference implementation's classes, made directly (as SipFactory would for "gov.nist").
			Properties properties = new Properties();
			properties.setProperty("javax.sip.STACK_NAME", getPackageName() + ".sip." + STACKS.incrementAndGet());
			properties.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
			stack = new SipStackImpl(properties);
			addresses = new AddressFactoryImpl();
			headers = new HeaderFactoryImpl();
			messages = new MessageFactoryImpl();
			InetAddress local = InetAddress.getLoopbackAddress();
			// Binding a socket to port 0 lets the system pick a free port. The socket is closed so
			// that the listening point can bind that same port.
			DatagramSocket free = new DatagramSocket(0, local);
			int port = free.getLocalPort();
			free.close();
			point = stack.createListeningPoint(local.getHostAddress(), port, ListeningPoint.UDP);
			provider = stack.createSipProvider(point);
			provider.addSipListener(this);
			// Answers 401 and 407 challenges with the credentials from accountManager, and needs
			// the header factory made above.
			authentication = stack.getAuthenticationHelper(accountManager, headers);
			stack.start();
		} catch (Exception e) {
			// Any failure makes creation throw, so the receiver and contact observer below are
			// never registered.
			throw new IllegalStateException("SIP stack not started", e);
		}
		registerReceiver(restartReceiver, new IntentFilter(ACTION_SIP_REQUEST_RESTART));
		new ContactSyncClass(this);
		contactsObserver = new ContactsChangeObserver(new Handler(), this);
		getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start queues another registration round; START_STICKY has the system restart the
		// service after it is killed.
		worker.execute(registration);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(restartReceiver);
		getContentResolver().unregisterContentObserver(contactsObserver);
		// Ends the calls still up (a BYE for the answered ones), then stops the stack, off the main thread.
		worker.execute(new Runnable() {
			@Override
			public void run() {
				for (Call call : calls) {
					// Only answered calls have a dialog to send BYE on; earlier calls are just
					// logged as ended with their last status.
					if (call.getCallState() == SipCallSession.InvState.CONFIRMED) {
						try {
							call.dialog.sendRequest(provider.getNewClientTransaction(call.dialog.createRequest(Request.BYE)));
						} catch (SipException e) {
							Log.e(THIS_FILE, "BYE not sent", e);
						}
					}
					// Calls already ended keep their row as it is; every other call gets its row
					// written or its duration filled in.
					if (call.getCallState() != SipCallSession.InvState.DISCONNECTED) {
						end(call, call.getLastStatusCode(), call.statusText);
					}
				}
				// Runs after the loop so the BYEs reach the stack before it stops.
				stack.stop();
			}
		});
		// shutdown() still runs every task already queued, the teardown task last, and then lets
		// the thread end.
		worker.shutdown();
		super.onDestroy();
	}

	private void registerAccounts() {
		List<SipProfile> accounts = new ArrayList<SipProfile>();
		Cursor c = getContentResolver().query(SipProfile.ACCOUNT_URI, DBProvider.ACCOUNT_FULL_PROJECTION, null, null, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					SipProfile account = new SipProfile(c);
					if (account.active) {
						accounts.add(account);
					}
				}
			} finally {
				c.close();
			}
		}
		// With no REGISTER, no answer will come to trigger the broadcast, so it is sent here.
		if (accounts.isEmpty()) {
			broadcastStatus();
			return;
		}
		// The whole batch is counted before any REGISTER goes out. Counting one at a time would
		// let a fast answer on the stack thread bring the count to 0 and broadcast while accounts
		// were still unsent.
		pendingRegistrations.addAndGet(accounts.size());
		for (SipProfile account : accounts) {
			try {
				Request register = request(Request.REGISTER, addresses.createURI(account.reg_uri), account);
				register.addHeader(headers.createExpiresHeader(REGISTRATION_EXPIRES));
				ClientTransaction transaction = provider.getNewClientTransaction(register);
				// Lets the answer, the timeout and any challenge retry find the account.
				transaction.setApplicationData(account);
				transaction.sendRequest();
			} catch (Exception e) {
				// A request that cannot be sent counts as a 503 (RFC 3261, 8.1.3.1).
				Log.e(THIS_FILE, "REGISTER not sent", e);
				// The failed account still gets a status row and still counts down the pending
				// registrations.
				registered(account, Response.SERVICE_UNAVAILABLE, "Service Unavailable", 0);
			}
		}
	}

	private void registered(SipProfile account, int code, String text, int expires) {
		ContentValues cv = new ContentValues();
		cv.put("active", account.active ? 1 : 0);
		cv.put("wizard", account.wizard);
		cv.put("reg_uri", account.reg_uri);
		cv.put("added_status", 0);
		cv.put("status_code", code);
		cv.put("status_text", text);
		cv.put("expires", expires);
		// Goes through the by-id status uri, so DBProvider replaces the account's earlier status
		// row instead of adding one.
		getContentResolver().insert(ContentUris.withAppendedId(SipProfile.ACCOUNT_STATUS_ID_URI_BASE, account.id), cv);
		// With 2 accounts, the first answer takes the count to 1, and only the second sends the
		// broadcast.
		if (pendingRegistrations.decrementAndGet() == 0) {
			broadcastStatus();
		}
	}

	/** "YES" when an account is registered (200 with an expiry), else "NO"; "message" holds every account's state. */
	private void broadcastStatus() {
		ArrayList<SipProfileState> states = new ArrayList<SipProfileState>();
		boolean registered = false;
		// Reads every status row, so accounts outside this round still appear with their last
		// stored state.
		Cursor c = getContentResolver().query(SipProfile.ACCOUNT_STATUS_URI, null, null, null, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					SipProfileState state = new SipProfileState(c);
					states.add(state);
					// One active account stored with 200 and expires 900 makes the status YES; a
					// 408 stored with expires 0 does not.
					registered |= state.isActive() && state.getStatusCode() == Response.OK && state.getExpires() > 0;
				}
			} finally {
				c.close();
			}
		}
		Intent intent = new Intent(ACTION_ACCOUNT_STATUS);
		intent.setPackage(getPackageName());
		intent.putExtra("status", registered ? "YES" : "NO");
		intent.putParcelableArrayListExtra("message", states);
		sendBroadcast(intent);
	}

	private void call(String number, int accountId) {
		// The account is loaded by id with every column. The Call is listed before sending, so
		// teardown finds it even if sending fails.
		Call call = new Call(number, SipProfile.getProfileFromDbId(this, accountId, DBProvider.ACCOUNT_FULL_PROJECTION));
		calls.add(call);
		try {
			SipURI self = (SipURI) addresses.createAddress(call.account.acc_id).getURI();
			// The callee is the dialled number at the account's host and port: acc_id
			// sip:me@host:5070 and number 123 give sip:123@host:5070.
			SipURI callee = addresses.createSipURI(number, self.getHost());
			if (self.getPort() > 0) {
				callee.setPort(self.getPort());
			}
			Request invite = request(Request.INVITE, callee, call.account);
			invite.setContent(offer(), headers.createContentTypeHeader("application", "sdp"));
			ClientTransaction transaction = provider.getNewClientTransaction(invite);
			transaction.setApplicationData(call);
			// Set before sending, since answers come on the stack thread, and setting CALLING
			// afterwards could overwrite EARLY or CONFIRMED.
			call.setState(SipCallSession.InvState.CALLING);
			transaction.sendRequest();
		} catch (Exception e) {
			Log.e(THIS_FILE, "INVITE not sent", e);
			end(call, Response.SERVICE_UNAVAILABLE, "Service Unavailable");
		}
	}

	/** The account's request to the target, routed through the account's proxies. */
	private Request request(String method, URI target, SipProfile account) throws Exception {
		Address self = addresses.createAddress(account.acc_id);
		// A REGISTER is addressed To the account's own address; other requests are addressed To
		// the target.
		Address to = Request.REGISTER.equals(method) ? self : addresses.createAddress(target);
		// CSeq starts at 1, and the From tag is a random 64-bit value in hex. The single Via names
		// this stack's listening point.
		Request request = messages.createRequest(target, method, provider.getNewCallId(),
				headers.createCSeqHeader(1L, method), headers.createFromHeader(self, Long.toHexString(random.nextLong())),
				headers.createToHeader(to, null),
				Collections.singletonList(headers.createViaHeader(point.getIPAddress(), point.getPort(), point.getTransport(), null)),
				headers.createMaxForwardsHeader(70));
		// Contact is the account's user at the listening point's address and port.
		SipURI contact = addresses.createSipURI(((SipURI) self.getURI()).getUser(), point.getIPAddress());
		contact.setPort(point.getPort());
		request.addHeader(headers.createContactHeader(addresses.createAddress(contact)));
		if (account.proxies != null) {
			for (String proxy : account.proxies) {
				SipURI route = (SipURI) addresses.createURI(proxy);
				// lr marks each proxy as a loose router; Route headers follow the order the
				// proxies are stored in.
				route.setLrParam();
				request.addHeader(headers.createRouteHeader(addresses.createAddress(route)));
			}
		}
		return request;
	}

	/** The SDP offer of the codecs switched on in settings. The service carries no media itself. */
	private String offer() {
		PreferencesProviderWrapper prefs = new PreferencesProviderWrapper(this);
		StringBuilder formats = new StringBuilder();
		StringBuilder rtpmaps = new StringBuilder();
		for (String[] codec : CODECS) {
			// A codec is offered only when its setting, such as codec_PCMU, is on; the setting is
			// off by default.
			if (prefs.getPreferenceBooleanValue("codec_" + codec[1], false)) {
				formats.append(' ').append(codec[0]);
				rtpmaps.append("a=rtpmap:").append(codec[0]).append(' ').append(codec[1]).append("/8000\r\n");
			}
		}
		String host = point.getIPAddress();
		long version = System.currentTimeMillis();
		// With both codecs on, the m=audio line lists formats 0 8 and two rtpmap lines follow;
		// with none on, the line lists no formats. The timestamp serves as both session id and
		// version.
		return "v=0\r\no=- " + version + " " + version + " IN IP4 " + host + "\r\ns=-\r\nc=IN IP4 " + host
				+ "\r\nt=0 0\r\nm=audio " + (point.getPort() + 2) + " RTP/AVP" + formats + "\r\n" + rtpmaps;
	}

	@Override
	public void processResponse(ResponseEvent event) {
		Response response = event.getResponse();
		ClientTransaction transaction = event.getClientTransaction();
		// An answer with no client transaction has no owner to report to, so it is dropped.
		if (transaction == null) {
			return;
		}
		Object owner = transaction.getApplicationData();
		int code = response.getStatusCode();
		Request sent = transaction.getRequest();
		// One answer to a challenge; a second challenge is a failure.
		if ((code == Response.UNAUTHORIZED || code == Response.PROXY_AUTHENTICATION_REQUIRED)
				&& sent.getHeader(AuthorizationHeader.NAME) == null && sent.getHeader(ProxyAuthorizationHeader.NAME) == null) {
			try {
				// Only a request without Authorization or Proxy-Authorization is answered. The
				// retry carries one, so a second 401 or 407, or a failed answer, falls through
				// below as the final answer.
				ClientTransaction retry = authentication.handleChallenge(response, transaction, provider, 5);
				// The retry is a new transaction and needs the same owner for its answers to be
				// routed.
				retry.setApplicationData(owner);
				retry.sendRequest();
				return;
			} catch (SipException e) {
				Log.w(THIS_FILE, "Challenge not answered: " + e.getMessage());
			}
		}
		if (owner instanceof Call) {
			callAnswered((Call) owner, response, event.getDialog());
		} else if (owner instanceof SipProfile && code >= 200) {
			registered((SipProfile) owner, code, response.getReasonPhrase(), expires(response));
		}
	}

	private void callAnswered(Call call, Response response, Dialog dialog) {
		int code = response.getStatusCode();
		call.setStatus(code, response.getReasonPhrase());
		// A 100 leaves the state unchanged; 101 to 199 set EARLY; a 2xx confirms the call; 300 or
		// more ends it.
		if (code < 200) {
			if (code > 100) {
				call.setState(SipCallSession.InvState.EARLY);
			}
		} else if (code < 300) {
			try {
				// The ACK takes the INVITE's CSeq number, read from the answer.
				dialog.sendAck(dialog.createAck(((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getSeqNumber()));
			} catch (Exception e) {
				Log.e(THIS_FILE, "ACK not sent", e);
			}
			call.dialog = dialog;
			call.connected = System.currentTimeMillis();
			// The row is written at the answer with duration 0, and its uri is kept so that end()
			// can fill in the duration.
			call.row = getContentResolver().insert(SipManager.CALLLOG_URI, logValues(call, code, response.getReasonPhrase()));
			call.setState(SipCallSession.InvState.CONFIRMED);
		} else {
			end(call, code, response.getReasonPhrase());
		}
	}

	/** Writes the call's row to the call log (or its duration, once answered), then marks it disconnected. */
	private void end(Call call, int code, String text) {
		// An unanswered call has no row yet and gets one with the final code. An answered call
		// keeps its 2xx row and only gets its duration: 65 for a call ended 65.4 s after
		// connecting.
		if (call.row == null) {
			getContentResolver().insert(SipManager.CALLLOG_URI, logValues(call, code, text));
		} else {
			ContentValues cv = new ContentValues();
			cv.put("duration", (System.currentTimeMillis() - call.connected) / 1000);
			getContentResolver().update(call.row, cv, null, null);
		}
		call.setStatus(code, text);
		call.setState(SipCallSession.InvState.DISCONNECTED);
	}

	private ContentValues logValues(Call call, int code, String text) {
		ContentValues cv = new ContentValues();
		cv.put("number", call.number);
		cv.put("date", call.start);
		cv.put("duration", 0);
		cv.put("type", CallLog.Calls.OUTGOING_TYPE);
		cv.put("status_code", code);
		cv.put("status_text", text);
		cv.put("account_id", call.account.id);
		return cv;
	}

	/** The expiry the registrar granted: the contact's, else the Expires header's. */
	private static int expires(Response response) {
		ContactHeader contact = (ContactHeader) response.getHeader(ContactHeader.NAME);
		// The first Contact's expires parameter wins when present (JAIN-SIP gives -1 for none),
		// then the Expires header, then 0: contact expires=600 gives 600 whatever the header says.
		if (contact != null && contact.getExpires() >= 0) {
			return contact.getExpires();
		}
		return response.getExpires() == null ? 0 : response.getExpires().getExpires();
	}

	@Override
	public void processTimeout(TimeoutEvent event) {
		// Only client transactions carry an owner set by this service.
		if (event.isServerTransaction()) {
			return;
		}
		Object owner = event.getClientTransaction().getApplicationData();
		if (owner instanceof Call) {
			end((Call) owner, Response.REQUEST_TIMEOUT, "Request Timeout");
		} else if (owner instanceof SipProfile) {
			// A timed-out REGISTER stores 408 with expires 0 and still counts down, so the
			// broadcast is not held back.
			registered((SipProfile) owner, Response.REQUEST_TIMEOUT, "Request Timeout", 0);
		}
	}

	@Override
	public void processRequest(RequestEvent event) {
	}

	@Override
	public void processIOException(IOExceptionEvent event) {
	}

	@Override
	public void processTransactionTerminated(TransactionTerminatedEvent event) {
	}

	@Override
	public void processDialogTerminated(DialogTerminatedEvent event) {
	}
}
