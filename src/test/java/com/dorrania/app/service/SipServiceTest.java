/*
 * Runs SipService against a local SipServer with one stored account, 1001 with password secret1,
 * and records every account status broadcast. Registration is started with startCommand and counts
 * as done at the first broadcast; the account's status row is then read back by id. Calls go
 * through the service's AIDL binder, and the wait ends once a call is confirmed or ended. The
 * cases are success (200, YES), a refused password (403, NO), an answered and logged call, an
 * unknown number (404) and a call with no codec enabled (488).
 */
package com.dorrania.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.dorrania.app.api.ISipService;
import com.dorrania.app.api.SipCallSession.InvState;
import com.dorrania.app.api.SipManager;
import com.dorrania.app.api.SipProfile;
import com.dorrania.app.api.SipProfileState;
import com.dorrania.stubs.Host;
import com.dorrania.stubs.SipServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SipServiceTest {
	private final SipServer server = new SipServer();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled by the receiver registered in setUp; register() waits for its first entry.
	 */
	private final List<Intent> broadcasts = new ArrayList<Intent>();
	private ServiceController<SipService> controller;
	private long accountId;

	@Before
	public void setUp() throws Exception {
		server.start();
		// Registered before any start command, so the first status broadcast cannot be missed.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, new IntentFilter(SipService.ACTION_ACCOUNT_STATUS));
		controller = Robolectric.buildService(SipService.class).create();
		accountId = SipServer.storeAccount(app, "1001", "secret1");
	}

	@After
	public void tearDown() {
		// controller is still null if setUp failed before building it.
		if (controller != null) {
			controller.destroy();
		}
		server.stop();
	}

	/**
	 * Asserts that a row exists and leaves the cursor on it for the caller to read.
	 */
	private Cursor first(Uri uri) {
		Cursor c = app.getContentResolver().query(uri, null, null, null, null);
		assertTrue(c.moveToFirst());
		return c;
	}

	private SipProfileState register() {
		controller.startCommand(0, 1);
		assertTrue(Host.runUntil(() -> !broadcasts.isEmpty(), 10000));
		return new SipProfileState(first(ContentUris.withAppendedId(SipProfile.ACCOUNT_STATUS_ID_URI_BASE, accountId)));
	}

	@Test
	public void rightPasswordRegisters() {
		SipProfileState state = register();
		assertEquals("YES", broadcasts.get(0).getStringExtra("status"));
		// The message extra is a parcelable list with exactly one entry.
		assertEquals(1, broadcasts.get(0).getParcelableArrayListExtra("message").size());
		assertEquals(200, state.getStatusCode());
		assertTrue(state.getExpires() > 0);
	}

	@Test
	public void wrongPasswordIsRefused() {
		ContentValues wrong = new ContentValues();
		wrong.put("data", "wrong");
		// Overwrites the stored account's data column with wrong before registering, which the
		// server answers with 403.
		app.getContentResolver().update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, accountId), wrong, null, null);
		assertEquals(403, register().getStatusCode());
		assertEquals("NO", broadcasts.get(0).getStringExtra("status"));
	}

	/** Calls the number with the codecs given switched on; returns the call once answered or ended. */
	private SipService.Call call(String number, String... codecs) throws Exception {
		for (String codec : codecs) {
			// Each codec is switched on through its codec_<name> preference before dialing; with
			// none switched on, the call is refused with 488.
			PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("codec_" + codec, true).commit();
		}
		ISipService.Stub.asInterface(controller.get().onBind(new Intent())).makeCall(number, (int) accountId);
		List<SipService.Call> calls = controller.get().calls;
		// The call list is read live from the service. Any state at or past CONFIRMED ends the
		// wait, so calls that end with an error also return here.
		assertTrue(Host.runUntil(() -> !calls.isEmpty() && calls.get(0).getCallState() >= InvState.CONFIRMED, 10000));
		return calls.get(0);
	}

	@Test
	public void callToUserIsConfirmedAndLogged() throws Exception {
		SipService.Call call = call("1002", "PCMA");
		assertEquals(InvState.CONFIRMED, call.getCallState());
		Cursor row = first(SipManager.CALLLOG_URI);
		assertEquals("1002", row.getString(row.getColumnIndex("number")));
		assertEquals(200, row.getInt(row.getColumnIndex("status_code")));
	}

	@Test
	public void callToUnknownNumberEndsWith404() throws Exception {
		SipService.Call call = call("999", "PCMU");
		assertEquals(InvState.DISCONNECTED, call.getCallState());
		assertEquals(404, call.getLastStatusCode());
		Cursor row = first(SipManager.CALLLOG_URI);
		assertEquals(404, row.getInt(row.getColumnIndex("status_code")));
	}

	@Test
	public void callWithNoCodecIsRefused() throws Exception {
		assertEquals(488, call("1002").getLastStatusCode());
	}
}
