/*
 * Runnable submitted by ContactProviderImpl.loadAll that runs the collection search on the
 * provider's worker thread and passes the profiles and error to the callback.
 */
package com.evernote.hello.contacts2;

import com.evernote.hello.contact2.ProfileResult;
import com.evernote.hello.contact2.ProfilesCallback;

import java.util.Collection;

final class CollectionSearchTask implements Runnable {
	final ContactProviderImpl owner;
	final Collection<String> items;
	final ProfilesCallback callback;
	
	CollectionSearchTask(ContactProviderImpl owner, Collection<String> items, 
			ProfilesCallback callback) {
		this.owner = owner;
		this.items = items;
		this.callback = callback;
	}

	@Override
	public void run() {
		// loadForContacts catches its own exceptions, so result is never null here.
		final ProfileResult result = owner.loadForContacts(items);
		// The search still runs without a callback; its result is dropped.
		if (callback != null) {
			callback.onResult(result.getProfiles(), result.getError());
		}
	}
	
}
