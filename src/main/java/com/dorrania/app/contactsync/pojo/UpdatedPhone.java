package com.dorrania.app.contactsync.pojo;

/**
 * A phone kept by a contact (same phone id) whose number changed.
 */
public class UpdatedPhone {

	private final long phoneId;
	private final String oldPhone;
	private final String newPhone;

	public UpdatedPhone(long phoneId, String oldPhone, String newPhone) {
		this.phoneId = phoneId;
		this.oldPhone = oldPhone;
		this.newPhone = newPhone;
	}

	public long getPhoneId() {
		return phoneId;
	}

	public String getOldPhone() {
		return oldPhone;
	}

	public String getNewPhone() {
		return newPhone;
	}
}
