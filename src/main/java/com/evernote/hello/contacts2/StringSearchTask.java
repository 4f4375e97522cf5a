/*
 * Runnable used by ContactProviderImpl.loadByEmail that looks up the text as a contact key through
 * loadByName on the provider's worker thread. It reports the profiles and error to the callback,
 * if there is one.
 */
package com.evernote.hello.contacts2;

import com.evernote.hello.contact2.ProfileResult;
import com.evernote.hello.contact2.ProfilesCallback;

final class StringSearchTask implements Runnable {
	final ContactProviderImpl owner;
	final String text;
	final ProfilesCallback callback;
	
	StringSearchTask(ContactProviderImpl owner, String text, 
			ProfilesCallback callback) {
		this.owner = owner;
		this.text = text;
		this.callback = callback;
	}

	@Override
	public void run() {
		// loadByName catches its own exceptions, so result is never null.
		final ProfileResult result = owner.loadByName(text);
		if (callback != null) {
			callback.onResult(result.getProfiles(), result.getError());
		}
	}
	
}
