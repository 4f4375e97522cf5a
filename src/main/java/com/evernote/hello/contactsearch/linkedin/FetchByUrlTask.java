/*
 * Runnable queued by LinkedInApi.searchInBackground. It builds a ProfileQuery keyed by public
 * profile URL, runs it through LinkedInApi.executeQuery on the executor thread, and passes the
 * profiles and any error to the callback.
 */
package com.evernote.hello.contactsearch.linkedin;

import android.util.Pair;

import com.evernote.hello.contact2.ProfilesCallback;
import com.evernote.hello.contactsearch.linkedin.response.LinkedInResponse;

import java.util.Collection;

final class FetchByUrlTask implements Runnable {
	final LinkedInApi owner;
	final String url;
	final ProfilesCallback callback;

	FetchByUrlTask(LinkedInApi api, String url,
			ProfilesCallback profilesCallback) {
		this.owner = api;
		this.url = url;
		this.callback = profilesCallback;
	}

	@Override
	public final void run() {
		ProfileQuery query = new ProfileQuery();
		query.setUrl(url);
		Pair result = LinkedInApi.executeQuery(this.owner, query);
		// A non-null second slot becomes an Exception with the LinkedIn error message, and the
		// profile collection is then null.
		callback.onResult((Collection) result.first,
				result.second != null ? 
				((LinkedInResponse) result.second).toException() 
				: null);
	}

}
