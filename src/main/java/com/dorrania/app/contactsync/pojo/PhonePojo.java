package com.dorrania.app.contactsync.pojo;

/**
 * One phone of a contact: its number and the id of its phone data row.
 */
public class PhonePojo {

	private final String number;
	private final long id;

	public PhonePojo(String number, long id) {
		this.number = number;
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public long getId() {
		return id;
	}
}
