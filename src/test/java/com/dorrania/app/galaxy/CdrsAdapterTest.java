/*
 * Renders call records through cdrsAdapter and checks each row's texts and call-type icon. Records
 * are JSON objects keyed by cdrs.feilds. The caller's name comes from the app's allcontact table,
 * which is seeded through DatabaseHelper, while a contacts provider is registered under the
 * ContactsContract authority.
 */
package com.dorrania.app.galaxy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrania.app.R;
import com.dorrania.stubs.ContactsProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CdrsAdapterTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** A call record under the field names cdrs gives them. */
    private static JSONObject record(String... values) throws Exception {
        // Values are stored under cdrs.feilds in order, so the arguments must follow that field
        // order and be no more than its length.
        JSONObject record = new JSONObject();
        for (int i = 0; i < values.length; i++) {
            record.put(cdrs.feilds[i], values[i]);
        }
        return record;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rendersEachCallRecordWithTheCallerLookedUpInTheContactTable() throws Exception {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ContentValues ann = new ContentValues();
        ann.put("contact_name", "Ann");
        ann.put("contact_num", "4155550123");
        // This row matches the first call's number, so that row shows Ann. The second call's
        // number has no row, so it shows Unknown.
        new DatabaseHelper(app).getWritableDatabase().insert("allcontact", null, ann);
        JSONArray calls = new JSONArray()
                .put(record("2024-03-05 13:07:00", "\"4155550123\" <sip:4155550123@sip.provider.example>", "1001",
                        "125", "0.456", "NORMAL_CLEARING", "OUTGOING_CALL"))
                .put(record("2024-11-20 09:30:00", "\"4155550199\" <sip:4155550199@sip.provider.example>", "1001",
                        "7", "0.02", "ORIGINATOR_CANCEL", "INCOMING_CALL"));
        cdrsAdapter adapter = new cdrsAdapter(app, calls);
        ListView list = new ListView(app);

        // Row 0 gives worked values. The 125-second duration reads as 2 min 5 sec, and the 0.456
        // debit is rounded to two places after the currency sign. The time is in 12-hour form with
        // am or pm. The caller id is the quoted number from the second field followed by the third
        // field in brackets.
        View row = adapter.getView(0, null, list);
        assertEquals("Ann", text(row, R.id.txtCallerName));
        assertEquals("4155550123 (1001)", text(row, R.id.txtCallerId));
        assertEquals("05 Mar 2024", text(row, R.id.txtDate));
        assertEquals("01:07 pm", text(row, R.id.txtTime));
        assertEquals("2 min 5 sec", text(row, R.id.txtDuration));
        assertEquals("\u00a30.46", text(row, R.id.txtDebit));
        ImageView type = row.findViewById(R.id.ivCallType);
        assertEquals(R.drawable.ic_outgoing_call, shadowOf(type.getDrawable()).getCreatedFromResId());

        // The first row is passed back as convertView. The icon check then reads the ImageView
        // taken from that first row, so it passes only if the adapter fills the view it is handed.
        row = adapter.getView(1, row, list);
        assertEquals("Unknown", text(row, R.id.txtCallerName));
        assertEquals("09:30 am", text(row, R.id.txtTime));
        assertEquals(R.drawable.ic_incomming_call, shadowOf(type.getDrawable()).getCreatedFromResId());
    }
}
