package com.dorrania.app.utils.contacts;

/**
 * Access to the phone's contacts, shared by the app. The screens only take the instance.
 */
public class ContactsWrapper {

	private static ContactsWrapper instance;

	private ContactsWrapper() {
	}

	public static synchronized ContactsWrapper getInstance() {
		if (instance == null) {
			instance = new ContactsWrapper();
		}
		return instance;
	}
}
