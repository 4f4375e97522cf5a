/*
 * Holds the fixed, ordered list of profile fields requested from LinkedIn. It renders the list as
 * the parenthesized field selector that LinkedInApi.buildUrl appends to each people URL.
 */
package com.evernote.hello.contactsearch.linkedin;

import java.util.ArrayList;
import java.util.List;

public final class LinkedInFields {
	private static List FIELDS = new ArrayList();

	static {
		FIELDS.add("id");
		FIELDS.add("first-name");
		FIELDS.add("last-name");
		FIELDS.add("picture-url");
		FIELDS.add("primary-twitter-account");
		FIELDS.add("phone-numbers");
		FIELDS.add("positions");
		FIELDS.add("site-standard-profile-request");
		FIELDS.add("public-profile-url");
		FIELDS.add("distance");
		FIELDS.add("api-standard-profile-request");
	}

	/**
	 * URL-encoding leaves these lowercase hyphenated names unchanged, so the result is
	 * (id,first-name,...,api-standard-profile-request) in insertion order.
	 */
	public static String buildFieldsParam() {
		StringBuilder builder = new StringBuilder();
		builder.append("(");
		for (int j = 0; j < FIELDS.size(); j++) {
			builder.append(UrlParams.encode((String) FIELDS.get(j)));
			if (isNotLast(j)) {
				builder.append(",");
			}
		}
		builder.append(")");
		String fields = builder.toString();
		return fields;
	}

	/**
	 * With 11 fields, commas follow indexes 0 to 9 only.
	 */
	private static boolean isNotLast(int index) {
		return index < FIELDS.size() - 1;
	}
}
