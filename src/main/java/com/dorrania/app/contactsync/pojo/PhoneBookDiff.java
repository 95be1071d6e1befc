package com.dorrania.app.contactsync.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * The changes between two phone books: contacts added, removed and updated.
 */
public class PhoneBookDiff {

	private final List<PhoneBookRecord> addedContacts = new ArrayList<PhoneBookRecord>();
	private final List<PhoneBookRecord> removedContacts = new ArrayList<PhoneBookRecord>();
	private final List<UpdatedRecord> updatedContacts = new ArrayList<UpdatedRecord>();

	public List<PhoneBookRecord> getAddedContacts() {
		return addedContacts;
	}

	public List<PhoneBookRecord> getRemovedContacts() {
		return removedContacts;
	}

	public List<UpdatedRecord> getUpdatedContacts() {
		return updatedContacts;
	}

	/** True when no contact was added, removed or updated. */
	public boolean isEmpty() {
		return addedContacts.isEmpty() && removedContacts.isEmpty() && updatedContacts.isEmpty();
	}
}
