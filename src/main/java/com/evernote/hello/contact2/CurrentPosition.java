/*
 * Holds the title and company that SocialContact.getCurrentPosition copies, plus the contact they
 * came from.
 */
package com.evernote.hello.contact2;

public final class CurrentPosition {

	final SocialContact owner;
	
	public String title;
	public String company;

	public CurrentPosition(SocialContact profile) {
		this.owner = profile;
	}
}
