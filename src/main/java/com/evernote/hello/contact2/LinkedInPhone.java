/*
 * Holds a phone number and its type label. It has no equals or hashCode of its own, so the HashSet
 * in MergedProfile keeps two instances with the same number as separate entries.
 */
package com.evernote.hello.contact2;

public final class LinkedInPhone {
	private String phoneType;
	private String phoneNumber;

	public final void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}

	public final String getPhoneNumber() {
		return this.phoneNumber;
	}

	public final void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	@Override
	public final String toString() {
		return "LinkedInProfilePhone [phoneType=" + phoneType + ", phoneNumber=" + phoneNumber + "]";
	}
}
