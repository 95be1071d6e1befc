package com.dorrania.app.contactsync.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * One contact of the phone book: its id, its name split in first and last name, and its phones.
 */
public class PhoneBookRecord {

	public long contactId;
	private String firstName;
	private String lastName;
	private final List<PhonePojo> phones = new ArrayList<PhonePojo>();

	public long getContactId() {
		return contactId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/** The contact's phones, in the order they were added; empty for a new record. */
	public List<PhonePojo> getPhones() {
		return phones;
	}
}
