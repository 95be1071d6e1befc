/*
 * Uses the account content provider through the app's ContentResolver under Robolectric. One test
 * writes a SipProfile and reads it back by id; it also updates a single column through the by-id
 * uri and looks up an id that has no row. The other test inserts twice into the account-status uri
 * with the same id and expects one row holding the second insert's values.
 */
package com.dorrania.app.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dorrania.app.api.SipProfile;
import com.dorrania.app.api.SipProfileState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBProviderTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = ctx.getContentResolver();

    @Test
    public void accountRoundTrip() {
        SipProfile account = new SipProfile();
        account.wizard = "BASIC";
        account.username = "1234";
        account.acc_id = "<sip:1234@sip.provider.example:48973>";
        account.reg_uri = "sip:sip.provider.example:48973";
        account.proxies = new String[] { "sip:sip.provider.example:48973", "sip:voip.provider.example" };
        account.data = "secret";
        account.transport = 1;
        // The insert returns a uri that ends in the new row's id, and parseId takes that id out
        // for the reads below.
        long id = ContentUris.parseId(resolver.insert(SipProfile.ACCOUNT_URI, account.getDbContentValues()));

        SipProfile stored = SipProfile.getProfileFromDbId(ctx, id, DBProvider.ACCOUNT_FULL_PROJECTION);
        assertEquals(id, stored.id);
        assertEquals(account.acc_id, stored.acc_id);
        // assertArrayEquals checks order as well as length, so the proxies must come back in the
        // order they were written.
        assertArrayEquals(account.proxies, stored.proxies);
        assertEquals("secret", stored.data);
        assertEquals(1, stored.transport);
        // active is not set above, yet it reads back true.
        assertTrue(stored.active);

        // Allcontacts sets the voicemail number on the by-id uri and reads that column alone.
        ContentValues vm = new ContentValues();
        vm.put("vm_nbr", "500");
        // The update goes to the by-id uri and must report exactly one row changed.
        assertEquals(1, resolver.update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, id), vm, null, null));
        // A projection of the single vm_nbr column is still enough to fill that field.
        assertEquals("500", SipProfile.getProfileFromDbId(ctx, id, new String[] { "vm_nbr" }).vm_nbr);

        // An id with no row still gives a profile object, whose id is -1.
        assertEquals(-1L, SipProfile.getProfileFromDbId(ctx, id + 1, DBProvider.ACCOUNT_FULL_PROJECTION).id);
    }

    @Test
    public void statusInsertReplacesTheAccountsRow() {
        ContentValues status = new ContentValues();
        status.put("id", 7);
        status.put("active", 1);
        status.put("wizard", "BASIC");
        status.put("reg_uri", "sip:sip.provider.example:48973");
        status.put("added_status", -1);
        status.put("status_code", -1);
        resolver.insert(SipProfile.ACCOUNT_STATUS_URI, status);
        // The second insert keeps id 7 and changes only the status fields. The query below must
        // find one row for 7 with these later values: added_status 0, read as added to the stack;
        // status 200; expires 900.
        status.put("added_status", 0);
        status.put("status_code", 200);
        status.put("status_text", "OK");
        status.put("expires", 900);
        resolver.insert(SipProfile.ACCOUNT_STATUS_URI, status);

        // A null projection and selection read every column of the status row for id 7.
        Cursor c = resolver.query(ContentUris.withAppendedId(SipProfile.ACCOUNT_STATUS_ID_URI_BASE, 7), null, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // SipProfileState reads the cursor's current row, so moveToFirst must come first; the
        // asserts after close use only the state object.
        SipProfileState state = new SipProfileState(c);
        c.close();
        assertTrue(state.isActive());
        assertTrue(state.isAddedToStack());
        assertEquals(200, state.getStatusCode());
        assertEquals(900, state.getExpires());
        assertFalse(state.getRegUri().isEmpty());
    }
}
