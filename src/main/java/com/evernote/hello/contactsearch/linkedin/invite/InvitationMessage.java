/*
 * Builds the XML body of a LinkedIn connection invitation for one SocialContact, with a fixed
 * subject, body and connect-type. toXml picks one of two shapes: addressed by the key held in
 * displayName with first and last names, or addressed by member id with an optional authorization
 * pair. It reads the slots ProfileXmlParser fills: the key attribute into displayName, id into
 * lastName, last-name into headline, and the API request header value into location.
 */
package com.evernote.hello.contactsearch.linkedin.invite;

import android.text.TextUtils;

import com.evernote.hello.contact2.SocialContact;
import com.evernote.sdk.util.StringUtils;

public final class InvitationMessage {
	private String subject = "Invitation to connect";
	private String body = "Please join my professional network on LinkedIn.";
	private SocialContact profile;

	private InvitationMessage(SocialContact profile, byte unused) {
		this.profile = profile;
		// A null profile is rejected here, since every builder method dereferences it.
		if (profile == null) {
			throw new RuntimeException("Profile is empty");
		}
	}

	public InvitationMessage(SocialContact profile) {
		this(profile, (byte) 0);
	}

	public final String toXml() {
		// A blank display name, as when the person element had no key attribute, selects the
		// id-addressed form.
		return StringUtils.isBlank(this.profile.getDisplayName()) ? buildIdXml()
				: build();
	}

	// Escapes a value for the XML body; null stays null.
	private static String escape(String value) {
		// htmlEncode escapes markup characters such as <, & and quotes so contact text stays
		// character data; subject and body are constants and are written unescaped.
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	private String build() {
		StringBuilder builder = new StringBuilder();
		builder
				.append("<?xml version='1.0' encoding='UTF-8'?><mailbox-item><recipients><recipient>");
		builder
				.append(String.format("<person path=\"/people/%s\">",
						new Object[] { escape(this.profile.getDisplayName()) }));
		builder.append("<first-name>");
		builder.append(escape(this.profile.getFirstName()));
		builder.append("</first-name>");
		builder.append("<last-name>");
		// The last-name element takes headline, which ProfileXmlParser fills from the profile's
		// last-name element.
		builder.append(escape(this.profile.getHeadline()));
		builder.append("</last-name>");
		builder.append("</person></recipient></recipients>");
		builder.append("<subject>");
		builder.append(this.subject);
		builder.append("</subject>");
		builder.append("<body>");
		builder.append(this.body);
		builder.append("</body>");
		builder.append("<item-content>");
		builder.append("<invitation-request>");
		builder.append("<connect-type>");
		builder.append("friend");
		builder.append("</connect-type>");
		builder
				.append("</invitation-request></item-content></mailbox-item>");
		String xml = builder.toString();
		return xml;
	}

	private String buildIdXml() {
		StringBuilder builder = new StringBuilder();
		builder.append("<?xml version='1.0' encoding='UTF-8'?>");
		builder.append("<mailbox-item>");
		builder.append("<recipients>");
		builder.append("<recipient>");
		builder
				.append(String.format("<person path=\"/people/id=%s\"/>",
						new Object[] { escape(this.profile.getLastName()) }));
		builder.append("</recipient>");
		builder.append("</recipients>");
		builder.append("<subject>");
		builder.append(this.subject);
		builder.append("</subject>");
		builder.append("<body>");
		builder.append(this.body);
		builder.append("</body>");
		builder.append("<item-content>");
		builder.append("<invitation-request>");
		builder.append("<connect-type>");
		builder.append("friend");
		builder.append("</connect-type>");
		if (this.profile.getLocation() != null) {
			// Location holds the header value from the profile's API request. Only a value that
			// splits into exactly two parts, like name:value, adds an authorization element;
			// a:b:c, a trailing "a:" or a value without a colon adds none.
			String[] authParts = this.profile.getLocation().split(":");
			if (authParts.length == 2) {
				builder.append("<authorization>");
				builder.append("<name>");
				builder.append(escape(authParts[0]));
				builder.append("</name>");
				builder.append("<value>");
				builder.append(escape(authParts[1]));
				builder.append("</value>");
				builder.append("</authorization>");
			}
		}
		builder
				.append("</invitation-request></item-content></mailbox-item>");
		String xml = builder.toString();
		return xml;
	}
}
