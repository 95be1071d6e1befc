/*
 * Checks the contact-sync diff types. UpdatedRecord compares an old and a new PhoneBookRecord,
 * pairing phones by id, and PhoneBookDiff counts as empty until one of its contact lists gets an
 * entry.
 */
package com.dorrania.app.contactsync.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdatedRecordTest {

	/**
	 * Every record gets contact id 7, so two records differ only in names and phones; phones go in
	 * through the list getPhones returns.
	 */
	private static PhoneBookRecord record(String first, String last, PhonePojo... phones) {
		PhoneBookRecord r = new PhoneBookRecord();
		r.setContactId(7);
		r.setFirstName(first);
		r.setLastName(last);
		for (PhonePojo p : phones) {
			r.getPhones().add(p);
		}
		return r;
	}

	@Test
	public void phonesAreMatchedById() {
		PhoneBookRecord old = record("Ann", "Lee", new PhonePojo("111", 1), new PhonePojo("222", 2));
		PhoneBookRecord now = record("Ann", "Lee", new PhonePojo("999", 2), new PhonePojo("333", 3));
		// Old phone ids are 1 and 2, new ones are 2 and 3. Id 3 appears only in the new record, so
		// it is added. Id 1 appears only in the old one, so it is removed. Id 2 is in both with
		// 222 changed to 999, so it is updated.
		UpdatedRecord diff = new UpdatedRecord(old, now);

		assertFalse(diff.isChangedName());
		assertEquals(1, diff.getAddedPhones().size());
		assertEquals(3, diff.getAddedPhones().get(0).getId());
		assertEquals(1, diff.getRemovedPhones().size());
		assertEquals("111", diff.getRemovedPhones().get(0).getNumber());
		assertEquals(1, diff.getUpdatedPhones().size());
		UpdatedPhone changed = diff.getUpdatedPhones().get(0);
		assertEquals(2, changed.getPhoneId());
		assertEquals("222", changed.getOldPhone());
		assertEquals("999", changed.getNewPhone());

		// A changed last name is enough for isChangedName.
		assertTrue(new UpdatedRecord(old, record("Ann", "Smith")).isChangedName());
	}

	@Test
	public void diffIsEmptyUntilAContactChanges() {
		PhoneBookDiff diff = new PhoneBookDiff();
		assertTrue(diff.isEmpty());
		diff.getRemovedContacts().add(record("Ann", "Lee"));
		assertFalse(diff.isEmpty());
	}
}
