package com.dorrania.app.api;

import android.net.Uri;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for SIP uris (RFC 3261).
 */
public final class SipUri {

	/** Characters a SIP user part may hold as they are: unreserved and user-unreserved. */
	private static final String USER_CHARS = "-_.!~*'()&=+$,;?/";

	/**
	 * Optional display name (quoted or not), then the uri, in angle brackets or not; group 1 is
	 * the user.
	 */
	private static final Pattern SIP_CONTACT = Pattern.compile(
			"^\\s*(?:\"?[^\"<]*?\"?\\s*(?=<))?<?sips?:(?:([^@>]+)@)?[^>;?]+");

	private SipUri() {
	}

	/**
	 * What a contact such as {@code "Name" <sip:user@host:port>} holds.
	 */
	public static class ParsedSipContactInfos {
		public String userName = "";
	}

	/**
	 * Percent-escapes, as UTF-8 bytes, every character that a SIP user part may not hold.
	 */
	public static String encodeUser(String user) {
		StringBuilder out = new StringBuilder();
		for (byte b : user.getBytes(StandardCharsets.UTF_8)) {
			char ch = (char) (b & 0xFF);
			if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
					|| USER_CHARS.indexOf(ch) >= 0) {
				out.append(ch);
			} else {
				out.append('%').append(String.format("%02X", b & 0xFF));
			}
		}
		return out.toString();
	}

	/**
	 * Reads the user (unescaped) of a SIP contact; it stays empty when the text holds none.
	 */
	public static ParsedSipContactInfos parseSipContact(String sipContact) {
		ParsedSipContactInfos infos = new ParsedSipContactInfos();
		if (sipContact == null) {
			return infos;
		}
		Matcher m = SIP_CONTACT.matcher(sipContact);
		if (m.find() && m.group(1) != null) {
			infos.userName = Uri.decode(m.group(1));
		}
		return infos;
	}
}
