package com.dorrania.app.contactsync.pojo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact found in both phone books, old and new. Phones are matched by phone id: ids only in
 * the new record are added, ids only in the old record are removed, and ids in both whose number
 * differs are updated.
 */
public class UpdatedRecord {

	private final PhoneBookRecord oldRecord;
	private final PhoneBookRecord newRecord;
	private final List<PhonePojo> addedPhones = new ArrayList<PhonePojo>();
	private final List<PhonePojo> removedPhones = new ArrayList<PhonePojo>();
	private final List<UpdatedPhone> updatedPhones = new ArrayList<UpdatedPhone>();

	public UpdatedRecord(PhoneBookRecord oldRecord, PhoneBookRecord newRecord) {
		this.oldRecord = oldRecord;
		this.newRecord = newRecord;

		for (PhonePojo newPhone : newRecord.getPhones()) {
			PhonePojo oldPhone = findPhone(oldRecord.getPhones(), newPhone.getId());
			if (oldPhone == null) {
				addedPhones.add(newPhone);
			} else if (!TextUtils.equals(oldPhone.getNumber(), newPhone.getNumber())) {
				updatedPhones.add(new UpdatedPhone(newPhone.getId(), oldPhone.getNumber(), newPhone.getNumber()));
			}
		}
		for (PhonePojo oldPhone : oldRecord.getPhones()) {
			if (findPhone(newRecord.getPhones(), oldPhone.getId()) == null) {
				removedPhones.add(oldPhone);
			}
		}
	}

	private static PhonePojo findPhone(List<PhonePojo> phones, long id) {
		for (PhonePojo phone : phones) {
			if (phone.getId() == id) {
				return phone;
			}
		}
		return null;
	}

	public PhoneBookRecord getOldRecord() {
		return oldRecord;
	}

	public PhoneBookRecord getNewRecord() {
		return newRecord;
	}

	/** True when the first or the last name differs between the old and the new record. */
	public boolean isChangedName() {
		return !TextUtils.equals(oldRecord.getFirstName(), newRecord.getFirstName())
				|| !TextUtils.equals(oldRecord.getLastName(), newRecord.getLastName());
	}

	/** Phones of the new record whose id the old record lacks, in the new record's order. */
	public List<PhonePojo> getAddedPhones() {
		return addedPhones;
	}

	/** Phones of the old record whose id the new record lacks. */
	public List<PhonePojo> getRemovedPhones() {
		return removedPhones;
	}

	/** Phones in both records whose number changed. */
	public List<UpdatedPhone> getUpdatedPhones() {
		return updatedPhones;
	}
}
