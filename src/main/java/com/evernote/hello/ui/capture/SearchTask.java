package com.evernote.hello.ui.capture;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.text.format.DateFormat;
import android.util.Log;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.contact.ContactRecord;
import com.evernote.sdk.EncounterService;
import com.evernote.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Searches the encounters and the address book for the query.
 */
class SearchTask extends AsyncTask<String, Void, List> {
	/**
	 * Raw search term as passed to execute, before lower-casing.
	 */
	String query;
	final SearchFragment fragment;

	SearchTask(SearchFragment searchFragment) {
		super();
		this.fragment = searchFragment;
	}

	/**
	 * Runs off the main thread. Returns null when there is no term or the term is null. Otherwise
	 * returns a possibly empty list in which each block's TextSearchItem header precedes its
	 * SearchPersonItem rows.
	 */
	@Override
	protected List doInBackground(String... queryParam) {
		ArrayList arrayList;

		if (queryParam.length <= 0) {
			// We didn't have any query to use
			arrayList = null;
		} else {

			this.query = queryParam[0];
			if (this.query == null) {
				arrayList = null;
			} else {
				// Make the query lower case
				String lowerCaseQueryString = this.query.toLowerCase();

				// The array list holds the search results we're going to return
				arrayList = new ArrayList();

				/**
				 * BEGIN SEARCH BLOCK 1 Searching is done with static methods in
				 * com.evernote.sdk.EncounterService
				 */

				try {
					// Each source is queried in its own try block. An exception discards the rest
					// of that block's results, but the following blocks still run.
					List searchMatches = EncounterService.searchLiveByDisplayName(lowerCaseQueryString);

					// Proceed only if we got search results
					if (searchMatches != null && !searchMatches.isEmpty()) {

						// Iterate over list of search matches
						Iterator iter = searchMatches.iterator();

						// Set to check for duplicates
						HashSet hashSet = new HashSet();
						// hashSet is shared by the first-name, title and company checks, so a
						// phonetic first name is listed once among those three. Last names are
						// deduplicated separately in hashSet2.
						HashSet hashSet2 = new HashSet();

						// In the beginning, we need to add a category
						boolean appendCategory = true;

						// Iterate over the list of matches
						while (iter.hasNext()) {
							ContactRecord contactRecord = (ContactRecord) iter.next();

							// Get various fields, see if the query is in them
							String phoneticLastName = contactRecord.getPhoneticLastName();
							String firstName = contactRecord.getFirstName();
							String company = contactRecord.getCompany();
							// The word-start test below gates the record. The per-field tests
							// inside use a plain substring match, so a record that passes on one
							// field can add rows for another.
							String title = contactRecord.getJobTitle();

							// Only proceed if we have some match
							if (SearchFragment.containsWord(lower(phoneticLastName), lowerCaseQueryString)
									|| SearchFragment.containsWord(lower(company), lowerCaseQueryString)
									|| SearchFragment.containsWord(lower(title), lowerCaseQueryString)
									|| SearchFragment.containsWord(lower(firstName), lowerCaseQueryString)) {

								// Get data from the contact record
								long rowId = contactRecord.getRowId();
								String phoneticFirstName = contactRecord.getPhoneticFirstName();
								String lastName = contactRecord.getLastName();

								// Add to search results only where applicable
								Object item;
								// The set is updated last, so a name is recorded only when this
								// field actually matched.
								if (phoneticFirstName != null
										&& phoneticFirstName.toLowerCase().contains(lowerCaseQueryString)
										&& hashSet.add(phoneticFirstName)) {

									// The updated time is formatted into the met string using the
									// fragment's shared calendar and time format.
									long lastSeenTime = contactRecord.getUpdatedTime();

									// Generate the time string for display
									fragment.calendar.setTimeInMillis(lastSeenTime);
									String viewTimeDate = fragment.activity.getString(R.string.met,
											DateFormat.format(fragment.timeFormat, fragment.calendar).toString());

									// Append the category if we need to
									if (appendCategory) {
										// appendCategory is shared by all four branches, so this
										// block gets a single header before its first row.
										item = new TextSearchItem(fragment.activity.getString(R.string.search_category_name));
										arrayList.add(item);
										appendCategory = false;
									}

									// Add the description
									item = new SearchPersonItem(rowId, 1, phoneticFirstName, viewTimeDate);
									// Type 1 marks rows from this block; the title, place and
									// address book blocks use 3, 4 and 2.
									arrayList.add(item);
								}

								if (title != null && title.toLowerCase().contains(lowerCaseQueryString)
										&& hashSet.add(phoneticFirstName)) {

									if (appendCategory) {
										item = new TextSearchItem(fragment.activity.getString(R.string.search_category_name));
										arrayList.add(item);
										appendCategory = false;
									}

									item = new SearchPersonItem(rowId, 1, phoneticFirstName, title);
									arrayList.add(item);
								}

								if (company != null && company.toLowerCase().contains(lowerCaseQueryString)
										&& hashSet.add(phoneticFirstName)) {

									if (appendCategory) {
										item = new TextSearchItem(fragment.activity.getString(R.string.search_category_name));
										arrayList.add(item);
										appendCategory = false;
									}

									item = new SearchPersonItem(rowId, 1, phoneticFirstName, company);
									arrayList.add(item);
								}

								// A record already listed by phonetic first name can appear again
								// here, because last names use their own set.
								if (lastName != null && lastName.toLowerCase().contains(lowerCaseQueryString)
										&& hashSet2.add(lastName)) {

									if (appendCategory) {
										item = new TextSearchItem(fragment.activity.getString(R.string.search_category_name));
										arrayList.add(item);
										appendCategory = false;
									}

									item = new SearchPersonItem(rowId, 1, phoneticFirstName, lastName);
									arrayList.add(item);
								}
							}
						}
					}
				} catch (Exception exception) {

				}

				/**
				 * END SEARCH BLOCK 1
				 */

				try {
					// Get search matches
					List searchMatches = EncounterService.searchLiveByTitle(lowerCaseQueryString);

					// Same procedure as above
					if (searchMatches != null && !searchMatches.isEmpty()) {
						Iterator iter = searchMatches.iterator();
						// Each block keeps its own flag, so each non-empty block gets its own
						// header.
						boolean appendCategory = true;

						while (iter.hasNext()) {
							ContactRecord contactRecord = (ContactRecord) iter.next();

							String notes = contactRecord.getNotes();

							if (SearchFragment.containsWord(lower(notes), lowerCaseQueryString)) {
								// Add to list only if we found some match

								if (appendCategory) {
									arrayList.add(new TextSearchItem(fragment.activity.getString(R.string.search_category_title)));
									appendCategory = false;
								}

								Object item = new SearchPersonItem(contactRecord.getRowId(), 3,
										contactRecord.getPhoneticFirstName(), contactRecord.getWebsite());
								arrayList.add(item);
							}
						}
					}
				} catch (Exception exception) {

				}

				try {
					// Get search matches
					List searchMatches = EncounterService.searchLiveByPlace(lowerCaseQueryString);

					// Same procedure as above
					if (searchMatches != null && !searchMatches.isEmpty()) {
						Iterator iter = searchMatches.iterator();
						boolean appendCategory = true;

						// Both the email test and the title test may add a row, so one record can
						// appear twice in this block.
						while (iter.hasNext()) {
							ContactRecord contactRecord = (ContactRecord) iter.next();

							long rowId = contactRecord.getRowId();
							String phoneticFirstName = contactRecord.getPhoneticFirstName();

							String email = contactRecord.getEmail();

							if (SearchFragment.containsWord(lower(email), lowerCaseQueryString)) {
								// Add to list only if we found some match

								if (appendCategory) {
									arrayList.add(new TextSearchItem(fragment.activity.getString(R.string.search_category_place)));
									appendCategory = false;
								}

								Object item = new SearchPersonItem(rowId, 4, phoneticFirstName,
										contactRecord.getDepartment());
								arrayList.add(item);
							}

							String title = contactRecord.getTitle();

							if (SearchFragment.containsWord(lower(title), lowerCaseQueryString)) {
								// Add to list only if we found some match

								if (appendCategory) {
									arrayList.add(new TextSearchItem(fragment.activity.getString(R.string.search_category_place)));
									appendCategory = false;
								}

								Object item = new SearchPersonItem(rowId, 4, phoneticFirstName, contactRecord.getGuid());
								arrayList.add(item);
							}
						}
					}
				} catch (Exception exception) {

				}

				// Search the device address book by display name
				String searchTerms[] = { BaseColumns._ID, // Field 0
						Contacts.DISPLAY_NAME, // Field 1
				};

				// '!', '%' and underscores in the raw term are escaped with '!' so LIKE treats them literally.
				// sqlEscapeString quotes the whole pattern. Example: "a_b" becomes '%a!_b%' ESCAPE
				// '!'.
				String searchSelection = Contacts.DISPLAY_NAME + " like " +
						DatabaseUtils.sqlEscapeString("%" + StringUtils.escapeLike(queryParam[0]) + "%")
						+ " ESCAPE '!'";

				// This block has no catch, so a query failure propagates out of doInBackground.
				// The finally block still closes the cursor.
				Cursor cursor = null;
				try {
					cursor = PeopleApp.getAppContext().getContentResolver().query(
							ContactsContract.Contacts.CONTENT_URI, searchTerms, searchSelection, null, null);

					if (cursor != null) {
						if (cursor.moveToFirst()) {
							int rowIdIndex = cursor.getColumnIndex(BaseColumns._ID);
							int displayNameIndex = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
							boolean appendCategory = true;

							// Same procedure as above
							do {
								String displayName = cursor.getString(displayNameIndex);
								if (displayName != null) {
									String lowerCaseDisplayName = displayName.toLowerCase();
									// LIKE selects substring matches; this check narrows them to
									// names where the query starts a word.
									if (SearchFragment.containsWord(lowerCaseDisplayName, lowerCaseQueryString)) {

										long rowId = cursor.getLong(rowIdIndex);

										if (appendCategory) {
											Object item = new TextSearchItem(
													fragment.activity.getString(R.string.search_category_address_book));
											arrayList.add(item);
											appendCategory = false;
										}

										// Type 2 marks address book rows, which carry no secondary
										// text.
										Object item = new SearchPersonItem(rowId, 2, displayName, null);
										arrayList.add(item);
									}
								}
							} while (cursor.moveToNext());
						}
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}

		return arrayList;
	}

	private static String lower(String s) {
		return s == null ? null : s.toLowerCase();
	}

	@Override
	protected void onPostExecute(List list) {
		// Runs on the main thread, as AsyncTask guarantees for onPostExecute.
		Log.e(SearchFragment.TAG, "THREAD ID: " + Thread.currentThread().getId());

		// With no activity the results are dropped. On the main thread, runOnUiThread runs the
		// update at once.
		if (fragment.activity != null) {
			fragment.activity
					.runOnUiThread(new SearchResultsUpdateTask(this, list));
		}
	}

}
