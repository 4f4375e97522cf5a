/*
 * Callable that runs a contact-list search on a worker thread by passing the whole collection to
 * the given source's loader and returning its ProfileResult as is.
 */
package com.evernote.hello.contact2;

import java.util.Collection;
import java.util.concurrent.Callable;

final class ContactCollectionTask implements Callable<ProfileResult> {
	private final Collection<String> contacts;
	private final ContactSource source;
	
	ContactCollectionTask(Collection<String> contacts, ContactSource source) {
		this.contacts = contacts;
		this.source = source;
	}

	@Override
	public ProfileResult call() {
		return(lookup());
	}
	
	private ProfileResult lookup() {
		return(source.getLoader().loadForContacts(contacts));
	}
}
