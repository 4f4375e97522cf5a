/*
 * Holds one contact's details in public mutable fields, with the list fields starting empty. The
 * has* methods each test one field or pair of fields for a non-empty value, and isEmpty combines
 * those tests to say whether nothing at all was filled in. toString renders the fields and two of
 * the flags for logging.
 */
package com.evernote.hello.contacts;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class ContactInfo {
	public String firstName;
	public String lastName;
	public String guidUrl;
	/**
	 * Each entry pairs a URL string with an integer; only the list's emptiness is checked, through
	 * hasContactUrls in isEmpty.
	 */
	public List<Pair<String, Integer>> contactUrls = new ArrayList<Pair<String, Integer>>();
	public String contactTitle;
	public String contactOrg;
	public List<String> phones = new ArrayList<String>();
	public List<String> emails = new ArrayList<String>();
	public String avatarUrl;
	
	/**
	 * Protected, so instances can be created only inside this package or by subclasses.
	 */
	protected ContactInfo() {
	}
	
	/**
	 * TextUtils.isEmpty treats null and "" alike, so a contact with just a last name still counts
	 * as named.
	 */
	public final boolean hasName() {
		return (!TextUtils.isEmpty(firstName) || !TextUtils.isEmpty(lastName));
	}
	
	public final boolean hasTitle() {
		return !TextUtils.isEmpty(contactTitle);
	}
	
	public final boolean hasOrg() {
		return !TextUtils.isEmpty(contactOrg);
	}
	
	private boolean hasContactUrls() {
		return !contactUrls.isEmpty();
	}
	
	public final boolean hasPhones() {
		return ((phones != null) && !phones.isEmpty());
	}
	
	public final boolean hasEmails() {
		return ((emails != null) && !emails.isEmpty());
	}
	
	public final boolean hasAvatar() {
		return !TextUtils.isEmpty(avatarUrl);
	}
	
	public final boolean hasGuid() {
		return !TextUtils.isEmpty(guidUrl);
	}
	
	/**
	 * True only when every field is unset; for example, a contact holding nothing but an org is
	 * not empty.
	 */
	public final boolean isEmpty() {
		return !hasName() && ((phones == null) || phones.isEmpty()) && ((emails == null) || emails.isEmpty()) && !hasAvatar() && !hasGuid() && !hasOrg() && !hasTitle() && !hasContactUrls();
	}
	
	@Override
	public final String toString() {
		return String.format("firstName: %s; lastName: %s; contactTitle: %s; contactOrg: %s; contactUrl: %s; phones: %s; emails: %s; hasName: %b; hasAvatar: %b; guidUrl: %s", this.firstName, this.lastName, this.contactTitle, this.contactOrg, this.contactUrls, this.phones, this.emails, this.hasName(), this.hasAvatar(), this.guidUrl);
	}
}
