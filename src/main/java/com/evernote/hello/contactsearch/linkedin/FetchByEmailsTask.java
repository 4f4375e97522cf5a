/*
 * Runnable queued by LinkedInApi.fetchByEmailsAsync. It builds an e-mail ProfileQuery, runs it on
 * the executor thread through the package hook LinkedInApi.executeQuery, and reports the outcome
 * to the callback.
 */
package com.evernote.hello.contactsearch.linkedin;

import android.util.Pair;

import com.evernote.hello.contact2.ProfilesCallback;
import com.evernote.hello.contactsearch.linkedin.response.LinkedInResponse;

import java.util.Collection;
import java.util.List;

final class FetchByEmailsTask implements Runnable {
	final LinkedInApi owner;
	final List emails;
	final ProfilesCallback callback;

	FetchByEmailsTask(LinkedInApi api, List emails,
			ProfilesCallback profilesCallback) {
		this.owner = api;
		this.emails = emails;
		this.callback = profilesCallback;
	}

	@Override
	public final void run() {
		ProfileQuery query = new ProfileQuery();
		query.setEmails(emails);
		Pair result = LinkedInApi.executeQuery(owner, query);
		// The pair's second slot holds a LinkedInResponse only on failure, and it becomes an
		// Exception carrying the parsed error text; whenever an error is passed, the profile
		// collection is null.
		callback.onResult((Collection) result.first,
				result.second != null ? 
						((LinkedInResponse) result.second).toException() : null
				);
	}

}
