/*
 * Checks, on Robolectric's Android, that DatabaseHelper.updatedata logs a failing statement at
 * error level under the tag DatabaseHelper without throwing to the caller. It also checks that
 * statements after the failure still run, and that the country_code and allcontact tables already
 * exist, empty, before anything fills them.
 */
package com.dorrania.app.galaxy;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	@Test
	public void failingStatementIsLoggedAndLaterOnesRun() {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

		// The sync drops the previous run's table, which may not exist
		db.updatedata("DROP TABLE 'allcontact_12345'");
		// get(0) must be this error, so nothing may be logged under this tag before the failed
		// drop.
		assertEquals(Log.ERROR, ShadowLog.getLogsForTag("DatabaseHelper").get(0).type);

		db.updatedata("CREATE TABLE 'allcontact_23456' (contact_name TEXT, contact_num TEXT)");
		db.updatedata("INSERT INTO 'allcontact_23456' (contact_name, contact_num) values('Ann', '4155550123')");
		Cursor c = db.fetchcalllog("select contact_name from 'allcontact_23456'");
		assertEquals(1, c.getCount());
		c.close();
		// The screens read these before any sync
		for (String table : new String[] { "country_code", "allcontact" }) {
			c = db.fetchcalllog("select * from " + table);
			assertEquals(0, c.getCount());
			c.close();
		}
	}
}
