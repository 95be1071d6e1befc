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
	 * Optional display name (quoted or not), then the uri, in angle brackets or not:
	 * group 1 display name, 2 scheme, 3 user, 4 host with its port.
	 */
	private static final Pattern SIP_CONTACT = Pattern.compile(
			"^\\s*(?:\"?([^\"<]*?)\"?\\s*(?=<))?<?(sips?):(?:([^@>]+)@)?([^>;?]+)");

	private SipUri() {
	}

	/**
	 * What a contact such as {@code "Name" <sip:user@host:port>} holds.
	 */
	public static class ParsedSipContactInfos {
		public String displayName = "";
		public String userName = "";
		/** Host of the uri, with its port when it has one. */
		public String domain = "";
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
	 * Reads the display name, user (unescaped) and domain of a SIP contact. Parts that the text
	 * does not hold stay empty.
	 */
	public static ParsedSipContactInfos parseSipContact(String sipContact) {
		ParsedSipContactInfos infos = new ParsedSipContactInfos();
		if (sipContact == null) {
			return infos;
		}
		Matcher m = SIP_CONTACT.matcher(sipContact);
		if (m.find()) {
			if (m.group(1) != null) {
				infos.displayName = m.group(1).trim();
			}
			if (m.group(3) != null) {
				infos.userName = Uri.decode(m.group(3));
			}
			infos.domain = m.group(4).trim();
		}
		return infos;
	}
}
