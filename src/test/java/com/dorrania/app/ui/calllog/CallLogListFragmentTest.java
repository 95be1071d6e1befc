/*
 * Seeds two call log rows through the content provider, opens the cdrs screen and reads its
 * CallLogListFragment. Rows come newest first by date. A tap calls the row's number back through
 * the service with the row's account id. Deleting all after confirming empties both the list and
 * the provider, and after the screen is destroyed its service binding must be released.
 */
package com.dorrania.app.ui.calllog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListAdapter;

import com.dorrania.app.api.ISipService;
import com.dorrania.app.api.SipManager;
import com.dorrania.app.galaxy.cdrs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CallLogListFragmentTest {

    /**
     * Set by makeCall as number@account, so one assertion checks both values.
     */
    private String called;

    @Test
    public void listsNewestFirstCallsBackAndDeletesAllAfterOk() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        insert(resolver, "1001", 1000L, 1);
        // Date 2000 is later than 1000, so 1002 is expected in row 0.
        insert(resolver, "1002", 2000L, 2);

        ActivityController<cdrs> controller = Robolectric.buildActivity(cdrs.class).setup();
        cdrs screen = controller.get();
        CallLogListFragment log = (CallLogListFragment) screen.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        ListAdapter rows = log.getListAdapter();
        assertEquals(2, rows.getCount());
        Cursor newest = (Cursor) rows.getItem(0);
        assertEquals("1002", newest.getString(newest.getColumnIndex("number")));

        // Gives the fragment an ISipService.Stub that records the callee; the other two methods do
        // nothing.
        log.setServiceObject(new ISipService.Stub() {
            public void makeCall(String callee, int accountId) {
                called = callee + "@" + accountId;
            }
            public void makeCallWithOptions(String callee, int accountId, Bundle options) {
            }
            public void ignoreNextOutgoingCallFor(String number) {
            }
        });
        // A null view is enough here. Position 0 is the 1002 row on account 2, which gives 1002@2.
        log.getListView().performItemClick(null, 0, rows.getItemId(0));
        assertEquals("1002@2", called);

        screen.deleteAllCalla();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion and the list refresh are checked only after the main looper has run its
        // queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows.getCount());
        Cursor left = resolver.query(SipManager.CALLLOG_URI, null, null, null, null);
        assertEquals(0, left.getCount());
        left.close();

        controller.pause().stop().destroy();
        // One connection unbound on destroy means the screen had bound to a service and released
        // it.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    private static void insert(ContentResolver resolver, String number, long date, int accountId) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("date", date);
        values.put("duration", 30);
        values.put("account_id", accountId);
        resolver.insert(SipManager.CALLLOG_URI, values);
    }
}
