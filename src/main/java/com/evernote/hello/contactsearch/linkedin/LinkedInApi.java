/*
 * LinkedIn people lookups, by e-mail list or by public profile URL, offered both synchronously and
 * as tasks on the shared app executor. Each path builds a ProfileQuery and turns it into a
 * /v1/people URL with the fixed field selector. That URL is sent through the superclass's
 * sendGetRequest, and the body is parsed with ProfileXmlParser. Results are pairs of a profile
 * list and an error response.
 */
package com.evernote.hello.contactsearch.linkedin;

import android.content.Context;
import android.util.Pair;

import org.scribe.model.Response;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.contact2.ProfilesCallback;
import com.evernote.hello.contactsearch.LinkedInContactSearch;
import com.evernote.hello.contactsearch.linkedin.response.ProfileXmlParser;

import java.io.InputStream;
import java.util.List;

public class LinkedInApi extends LinkedInContactSearch {
	private static final String TAG = LinkedInApi.class.getSimpleName();

	// Lets the background tasks of this package run a query.
	static Pair executeQuery(LinkedInApi api, ProfileQuery query) {
		return api.fetchProfiles(query);
	}

	public LinkedInApi(Context context) {
		super(context);
	}

	/**
	 * Fetches the LinkedIn profiles for the given e-mail addresses in the
	 * background.
	 * 
	 * @param emails
	 *            e-mail addresses to look up
	 * @param profilesCallback
	 *            callback that will receive fetched values
	 */
	public final void fetchByEmailsAsync(List emails,
			ProfilesCallback profilesCallback) {
		// With a null callback nothing is queued, since the task would have nowhere to deliver its
		// results.
		if (profilesCallback != null)
			PeopleApp.getExecutor().execute(
					new FetchByEmailsTask(this, emails,
							profilesCallback));
	}

	public final Pair fetchByEmails(List emails) {
		ProfileQuery query = new ProfileQuery();
		query.setEmails(emails);
		Pair result = fetchProfiles(query);
		return result;
	}

	public final void searchInBackground(String url,
			ProfilesCallback callback) {
		if (callback != null)
			PeopleApp.getExecutor().execute(
					new FetchByUrlTask(this, url, callback));
	}

	/**
	 * Synchronous lookup by profile URL; the result has the same shape as fetchProfiles.
	 */
	public final Pair searchByName(String url) {
		ProfileQuery query = new ProfileQuery();
		query.setUrl(url);
		Pair result = fetchProfiles(query);
		return result;
	}

	/**
	 * Only a response without an error is parsed, and the stream is closed in finally even if
	 * parsing throws. A missing stream gives a null list, and an error response yields a null list
	 * paired with that error.
	 */
	private Pair fetchProfiles(ProfileQuery profileQuery) {
		InputStream inputStream = null;
		Pair response = sendGetRequest(buildUrl(profileQuery));
		Pair result;
		if ((response.first != null) && (response.second == null)) {
			List profiles = null;
			try {
				inputStream = ((Response) response.first).getStream();
				if (inputStream != null) {
					new ProfileXmlParser();
					profiles = ProfileXmlParser.parseProfiles(inputStream);
				}
			} finally {
				closeQuietly(inputStream);
			}
			result = Pair.create(profiles, response.second);
		} else
			result = Pair.create(null, response.second);
		return result;
	}

	private static String buildUrl(ProfileQuery query) {
		String result = null;
		try {
			result = API_URL + "/v1/people"
					+ query.toQueryString() + ":" + LinkedInFields.buildFieldsParam(); 
		} catch (Exception e) {
			result = null;
		}
		
		return result;
	}
}
