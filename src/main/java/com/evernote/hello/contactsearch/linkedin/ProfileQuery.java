/*
 * Describes one people lookup and renders the path segment that LinkedInApi.buildUrl places after
 * /v1/people. Exactly one key is used, chosen in priority order: member id, then public profile
 * URL, then the e-mail list.
 */
package com.evernote.hello.contactsearch.linkedin;

import com.evernote.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final class ProfileQuery {
	private String url;
	private String id;
	private List emails = new ArrayList();

	/**
	 * Replaces the list without copying it; after a null is passed here, toQueryString throws
	 * NullPointerException when it reaches the e-mail branch.
	 */
	public final void setEmails(List emails) {
		this.emails = emails;
	}

	public final String toQueryString() {
		StringBuilder builder = new StringBuilder();

		if (!StringUtils.isBlank(getId())) {
			// look up by member id
			builder.append("/");
			builder.append("id=");
			builder.append(getId());
		} else if (!StringUtils.isBlank(getUrl())) {
			// look up by public profile URL
			builder.append("/");
			builder.append("url=");
			// The URL is form-encoded, so for example a space becomes +, while the e-mail values
			// below are appended as given.
			builder.append(UrlParams.encode(getUrl()));
		} else {
			builder.append(":");
			builder.append(":");
			builder.append("(");
			for (int j = 0; j < this.emails.size(); j++) {
				builder.append("email=");
				builder.append((String) this.emails.get(j));
				if (isNotLast(j)) {
					builder.append(",");
				}
			}
			builder.append(")");
		}

		return builder.toString();
	}

	private boolean isNotLast(int index) {
		return index < this.emails.size() - 1;
	}

	private String getId() {
		return this.id;
	}

	private String getUrl() {
		return this.url;
	}

	public final void setUrl(String url) {
		this.url = url;
	}
}
