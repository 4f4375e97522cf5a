/*
 * Carries the outcome of a profile load as a pair of the found contacts and an exception. The
 * constructor accepts null for either value, so either may be null.
 */
package com.evernote.hello.contact2;

import android.util.Pair;

import java.util.Collection;

public final class ProfileResult {

	private final Pair<Collection<SocialContact>, Exception> pair;

	public ProfileResult(Collection<SocialContact> profiles, Exception exception) {
		this.pair = new Pair<>(profiles, exception);
	}

	public final Collection<SocialContact> getProfiles() {
		return this.pair.first;
	}
	
	public final Exception getError() {
		return this.pair.second;
	}
	
}
