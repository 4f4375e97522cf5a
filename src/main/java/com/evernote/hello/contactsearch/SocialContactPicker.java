/*
 * Gathers social data for one e-mail address. LinkedInCompanyTask finds a company for the
 * address's domain and FacebookTask searches users by the address, each on a background thread.
 * Both set a finished flag, and whichever finishes second triggers SocialNetworkRequest from
 * onPostExecute. That request combines their results with the fallback names into one
 * SearchParams. The tasks share state only through the outer fields email, companyDomain, contact
 * and the two flags.
 */
package com.evernote.hello.contactsearch;

import android.content.Context;
import android.os.AsyncTask;

import com.evernote.sdk.util.StringUtils;

import java.util.List;

public class SocialContactPicker {
	private static final String TAG = SocialContactPicker.class.getSimpleName();

	String fallbackFirstName;
	String fallbackLastName;

	Context context;
	String companyDomain;

	boolean facebookFinished;
	boolean linkedInFinished;
	String email;

	SearchParams contact;

	SocialContactPickerListener listener;

	/**
	 * Fills each null string or non-positive number in c1 from c2 and returns c1 itself, so c1 is
	 * changed in place; for example, c1 with maxResults 0 and c2 with 10 ends with 10. If either
	 * argument is null, c1 is returned untouched.
	 */
	public static SearchParams mergeContacts(SearchParams c1, SearchParams c2) {
		if ((c1 != null) && (c2 != null)) {
			if (c1.getQuery() == null) {
				c1.setQuery(c2.getQuery());
			}
			if (c1.getLocale() == null) {
				c1.setLocale(c2.getLocale());
			}
			if (c1.getNameFilter() == null) {
				c1.setNameFilter(c2.getNameFilter());
			}
			if (c1.getPhone() == null) {
				c1.setPhone(c2.getPhone());
			}
			if (c1.getEmail() == null) {
				c1.setEmail(c2.getEmail());
			}
			if (c1.getMaxDistance() <= 0) {
				c1.setMaxDistance(c2.getMaxDistance());
			}
			if (c1.getMaxResults() <= 0) {
				c1.setMaxResults(c2.getMaxResults());
			}
			if (c1.getPageSize() <= 0) {
				c1.setPageSize(c2.getPageSize());
			}
		}
		return c1;
	}

	/**
	 * Looks up the company for the domain of the e-mail address.
	 */
	private class LinkedInCompanyTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			String domain = getEmailDomain(email);

			LinkedInContactSearch helper = new LinkedInContactSearch(context);

			companyDomain = helper.lookupCompanyName(domain);
			linkedInFinished = true;

			return null;
		}

		private String getEmailDomain(String email) {
			String domain = null;
			if (email != null) {
				int index = email.lastIndexOf("@");
				int len = email.length();
				if (index > 0 && index + 1 < len) {
					domain = email.substring(index + 1, len);
				}
			}
			return domain;
		}

		@Override
		protected void onPostExecute(Void param) {
			SocialContactPicker.this.startRequestIfReady();
		}
	}

	private class FacebookTask extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			FacebookContactSearch helper = new FacebookContactSearch(context);

			contact = helper.searchUsers(email);
			facebookFinished = true;
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			SocialContactPicker.this.startRequestIfReady();
		}
	}

	final void startRequestIfReady() {
		// onPostExecute runs on the main thread, where the flags are checked and reset, so the
		// combined request starts once for each pair of finished tasks.
		if (facebookFinished && linkedInFinished) {
			facebookFinished = false;
			linkedInFinished = false;
			new SocialNetworkRequest().execute();
		}
	}

	/**
	 * Builds a contact out of LinkedIn and Facebook data.
	 */
	private class SocialNetworkRequest extends AsyncTask<Void, Void, SearchParams> {
		@Override
		protected SearchParams doInBackground(Void... params) {
			// The company comes from the domain lookup, or else from the Facebook result's name
			// filter.
			String company = companyDomain;

			if (company == null && contact != null) {
				company = contact.getNameFilter();
			}

			SearchParams contactLinkedIn = null;
			String firstName = null;
			String lastName = null;

			if (contact != null) {
				// In the Facebook result, getQuery holds the first name and getLocale the last
				// name; the fallback names fill either one that is still null.
				firstName = contact.getQuery();
				lastName = contact.getLocale();
			}

			if (firstName == null) {
				firstName = fallbackFirstName;
			}
			if (lastName == null) {
				lastName = fallbackLastName;
			}

			List<SearchParams> real;
			// Without both names there is no people search, and the Facebook result is returned as
			// it is.
			if (firstName != null && lastName != null) {
				LinkedInContactSearch linkedin = new LinkedInContactSearch(context);
				real = linkedin.searchPeople(firstName, lastName, company);
				if (real == null || real.size() <= 0) {
					if (contact == null) {
						contactLinkedIn = findFacebookContactByName(firstName, lastName, company);
					}
					else {
						contactLinkedIn = contact;
					}
				}
				else {
					// A single LinkedIn match is merged with the Facebook data. If it still lacks
					// an e-mail, a Facebook name search supplies a record that takes precedence
					// and is filled in from it.
					if (real.size() == 1) {
						contactLinkedIn = real.get(0);
						contactLinkedIn = mergeContacts(contactLinkedIn, contact);

						if (contactLinkedIn.getEmail() == null) {
							// Try to find extra details in Facebook if needed
							SearchParams c = findFacebookContactByName(firstName, lastName, company);
							if (c != null) {
								contactLinkedIn = mergeContacts(c, contactLinkedIn);
							}
						}
					}
					else {
						if (contact == null) {
							// This assigns the outer contact field, which getProperContact then
							// compares against.
							contact = findFacebookContactByName(firstName, lastName, company);
						}
						SearchParams c = getProperContact(real);
						if (c != null) {
							contactLinkedIn = mergeContacts(c, contact);
						}
						else {
							contactLinkedIn = contact;
						}
					}
				}
			}
			else {
				contactLinkedIn = contact;
			}

			return contactLinkedIn;
		}

		private SearchParams findFacebookContactByName(String firstName, String lastName, String company) {
			FacebookContactSearch facebook = new FacebookContactSearch(context);
			return facebook.searchUsersByNameAndCompany(firstName, lastName, company);
		}

		private SearchParams getProperContact(List<SearchParams> contacts) {
			SearchParams match = null;

			if (contact != null) {
				// match starts empty; each candidate that passes isCommonData has its gaps filled
				// from the previous match and becomes the new match. When no candidate passes, an
				// empty SearchParams comes back, so null results only when contact is null.
				match = new SearchParams();
				for (SearchParams c : contacts) {
					if (isCommonData(c, contact)) {
						match = mergeContacts(c, match);
					}
				}
			}

			return match;
		}

		private boolean isCommonData(SearchParams c1, SearchParams c2) {
			boolean equal = false;
			if (c1 != null && c2 != null) {
				// The checks run in order and the first hit wins: name-filter containment, then
				// equal positive page size and max results, then a start index of 1 or 2 on c1
				// alone, then phone containment.
				if (StringUtils.containsNormalized(c1.getNameFilter(), c2.getNameFilter())) {
					equal = true;
				}
				else {
					int pageSize1 = c1.getPageSize();
					int maxResults1 = c1.getMaxResults();
					int pageSize2 = c2.getPageSize();
					int maxResults2 = c2.getMaxResults();
					if (pageSize1 > 0 &&
							pageSize2 > 0 &&
							maxResults1 > 0 &&
							maxResults2 > 0 &&
							pageSize1 == pageSize2 &&
							maxResults1 == maxResults2) {
						equal = true;
					}
					else if (c1.getStartIndex() == 1 || c1.getStartIndex() == 2) {
						equal = true;
					}
					else if (StringUtils.containsNormalized(c1.getPhone(), c2.getPhone())) {
						equal = true;
					}
				}
			}
			return equal;
		}

		@Override
		protected void onPostExecute(SearchParams c) {
			if (listener != null) {
				if (c != null) {
				}
				else {
				}
			}
		}
	}
}
