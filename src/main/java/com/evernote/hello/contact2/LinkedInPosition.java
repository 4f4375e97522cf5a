/*
 * Holds one job position: an id, a title, a company and a current flag.
 * SocialContact.getCurrentPosition returns the first position whose flag is set.
 */
package com.evernote.hello.contact2;

public final class LinkedInPosition {
	private String id;
	private String title;
	private boolean current = false;
	private SocialNetworkCompany company;
	
	public final void setId(String id) {
		this.id = id;
	}
	
	public final String getTitle() {
		return title;
	}
	
	public final void setTitle(String title) {
		this.title = title;
	}
	
	public final boolean isCurrent() {
		return current;
	}

	/**
	 * The flag can only be raised; no method clears it once it is set.
	 */
	public final void markCurrent() {
		this.current = true;
	}

	public final SocialNetworkCompany getCompany() {
		return company;
	}

	public final void setCompany(SocialNetworkCompany company) {
		this.company = company;
	}
	
	@Override
	public final String toString() {
		return "LinkedInPosition [id=" + id + ", title=" + title + ", isCurrent=" + current + ", company=" + company + "]";
	}

}
