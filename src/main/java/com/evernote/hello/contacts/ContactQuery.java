/*
 * Finds raw contact ids in the device contacts provider, limited to one account. The constructor
 * builds four provider URIs, each carrying the account name and type as query parameters. find
 * starts at the strongest key given, and each findBy method falls back to the next weaker one when
 * its query returns null: guid, then name with emails, emails, name with phones, phones, and
 * finally name. query turns one selection into a set of ids, or null when no row matches, so null
 * means "try the next key" while an empty set is a final answer.
 */
package com.evernote.hello.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.sdk.SettingsStore;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class ContactQuery {
	private static final String TAG = ContactQuery.class.getSimpleName();
	
	/**
	 * Every projection here has exactly one column, the raw contact id, which query reads through
	 * projection[0].
	 */
	private static final String[] rawContactProjection = new String[] { 
		ContactsContract.RawContacts._ID
	};
	
	private static final String[] phoneProjection = new String[] {
		CommonDataKinds.Phone.RAW_CONTACT_ID
	};
	
	private static final String[] emailProjection = new String[] {
		CommonDataKinds.Email.RAW_CONTACT_ID
	};
	
	private static final String[] dataProjection = new String[] {
		ContactsContract.Data.RAW_CONTACT_ID
	};
	
	private final ContentResolver resolver;
	
	private final Uri phoneUri;
	
	private final Uri emailUri;
	
	private final Uri rawContactUri;
	
	private final Uri dataUri;
	
	/**
	 * Read from SettingsStore on each call; the constructor calls it once per URI.
	 */
	public static String accountType() {
		return SettingsStore.getSyncToAccountType();
	}
	
	/**
	 * The account name and type go onto every URI as query parameters, so each later query sees
	 * only that account's raw contacts.
	 */
	public ContactQuery(final ContentResolver resolver, final String accountName) {
		this.resolver = resolver;
		
		this.phoneUri = CommonDataKinds.Phone.CONTENT_URI
			.buildUpon()
			.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
			.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType())
			.build();
	
		this.emailUri = CommonDataKinds.Email.CONTENT_URI
			.buildUpon()
			.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
			.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType())
			.build();
	
		this.rawContactUri = ContactsContract.RawContacts.CONTENT_URI
			.buildUpon()
			.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
			.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType())
			.build();
	
		this.dataUri = ContactsContract.Data.CONTENT_URI
			.buildUpon()
			.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
			.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType())
			.build();		
	}
	
	/**
	 * Returns null when no key is supplied or nothing matches. For example, with no guids, emails
	 * ["a@x"] and name "Ann", the search starts at findByNameAndEmails; if the same call had a
	 * blank name, it would start at findByEmails.
	 */
	public final Collection<Long> find(final List<String> guids, final String name, final List<String> emails, final List<String> phones, final boolean gidRequired) {
		Collection<Long> contactIds = null;
		
		if ((guids != null) && !guids.isEmpty()) {
			contactIds = findByGuid(guids, name, emails, phones, gidRequired);
		} else if ((emails != null) && !emails.isEmpty()) {
			if (!TextUtils.isEmpty(name)) {
				contactIds = findByNameAndEmails(name, emails, phones);
			} else {
				contactIds = findByEmails(name, emails, phones);
			}
		} else if ((phones != null) && !phones.isEmpty()) {
			if (!TextUtils.isEmpty(name)) {
				contactIds = findByNameAndPhones(name, phones);
			} else {
				contactIds = findByPhones(name, phones);
			}
		} else if (!TextUtils.isEmpty(name)) {
			contactIds = findByName(name);
		}
		
		return contactIds;
	}
	
	private Collection<Long> findByGuid(final List<String> guids, final String name, final List<String> emails, final List<String> phones, final boolean gidRequired) {
		Log.i(TAG, "findByGuid");
		
		Collection<Long> contactIds = null;
		
		if ((guids != null) && !guids.isEmpty()) {
			StringBuilder escapedGids = new StringBuilder();
			
			boolean first = true;
			
			for (String guid : guids) {
				if (first) {
					first = false;
				} else {
					escapedGids.append(" OR ");
				}
				
				escapedGids.append(String.format("data1 LIKE %s", DatabaseUtils.sqlEscapeString("%" + String.format("helloapp:///contact_link?gid=%s", guid))));
			}
						
			contactIds = query(dataUri, dataProjection, escapedGids.toString());
			
			// A guid match with gidRequired yields an empty result, so nothing gets written
			if (gidRequired && (contactIds != null)) {
				contactIds = new HashSet<Long>();
			}
		}
		
		// Reached when no guid row matched, whatever gidRequired is, so the search falls through
		// the name, email and phone keys.
		if (contactIds == null) {
			contactIds = findByNameAndEmails(name, emails, phones);
		}
		
		return contactIds;
	}
	
	
	private Collection<Long> findByNameAndEmails(final String name, final List<String> emails, final List<String> phones) {
		Collection<Long> contactIds = null;
		
		
		if (!TextUtils.isEmpty(name) && (emails != null) && !emails.isEmpty()) {
			String joinedEmails = joinValues(",", emails);
			String escapedName = DatabaseUtils.sqlEscapeString(name);
			
			// The emails are compared case-insensitively, and the name must equal display_name
			// under the LOCALIZED collation.
			contactIds = query(emailUri, emailProjection, String.format("data1 COLLATE NOCASE IN (%s) AND display_name=%s COLLATE LOCALIZED", joinedEmails, escapedName));
		}
		
		if (contactIds == null) {
			contactIds = findByEmails(name, emails, phones);
		}
		
		return contactIds;
	}
	
	private Collection<Long> findByEmails(final String name,  final List<String> emails, final List<String> phones) {
		Collection<Long> contactIds = null;
		
		if ((emails != null) && !emails.isEmpty()) {
			String joinedEmails = joinValues(",", emails);
			
			// Matches on email alone, for when there is no name or the name-plus-email query found
			// nothing.
			contactIds = query(emailUri, emailProjection, String.format("data1 COLLATE NOCASE IN (%s)", joinedEmails));
		}
		
		if (contactIds == null) {
			contactIds = findByNameAndPhones(name, phones);
		}
		
		return contactIds;
	}
	
	private Collection<Long> findByNameAndPhones(final String name, final List<String> phones) {
		Collection<Long> contactIds = null;
		
		if (!TextUtils.isEmpty(name) && (phones != null) && !phones.isEmpty()) {
			// Each phone string is reversed before it is quoted, for example "123" becomes '321',
			// and those values are compared against data4.
			String joinedPhones = joinValues(",", phones, true);
			String escapedName = DatabaseUtils.sqlEscapeString(name);
			
			contactIds = query(phoneUri, phoneProjection, String.format("data4 IN (%s) AND display_name=%s COLLATE LOCALIZED", joinedPhones, escapedName));
		}
		
		if (contactIds == null) {
			contactIds = findByPhones(name, phones);
		}
		
		return contactIds;
	}
	
	private Collection<Long> findByPhones(final String name, final List<String> phones) {
		Collection<Long> contactIds = null;
		
		if ((phones != null) && !phones.isEmpty()) {
			String joinedPhones = joinValues(",", phones, true);
			
			contactIds = query(phoneUri, phoneProjection, String.format("data4 IN (%s)", joinedPhones));
		}
		
		if (contactIds == null) {
			// This is the last fallback step, so a blank name here ends the chain with null.
			contactIds = findByName(name);
		}
		
		return contactIds;
	}
	
	private Collection<Long> findByName(final String name) {
		Collection<Long> contactIds = null;
		
		if (!TextUtils.isEmpty(name)) {
			String escapedName = DatabaseUtils.sqlEscapeString(name);
			
			// Queries the raw contacts table directly, because the name is the only key left.
			contactIds = query(rawContactUri, rawContactProjection, String.format("display_name=%s COLLATE LOCALIZED", escapedName));
		}
		
		return contactIds;
	}
	
	
	/**
	 * Collects the first projection column of every row into a HashSet, so duplicate ids collapse.
	 * The method returns null when the cursor is null or has no rows. The cursor is closed in
	 * finally, even if reading it throws.
	 */
	private Collection<Long> query(final Uri uri, final String[] projection, final String selection) {
		Collection<Long> contactIds = null;
		Cursor cursor = null;
		
		try {
			Log.i(TAG, selection);
			
			cursor = resolver.query(uri, projection, selection, null, null);
						
			if ((cursor != null) && cursor.moveToFirst()) {
				contactIds = new HashSet<Long>();
				
				int index = cursor.getColumnIndex(projection[0]);
				
				do {
					contactIds.add(cursor.getLong(index));
				} while (cursor.moveToNext());				
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		// Runs after the cursor is closed and makes one more provider query per matched id, only
		// for logging.
		logContactNames(contactIds);
		
		return contactIds;
	}
	
	private static String joinValues(String delimeter, List<String> values) {
		return joinValues(delimeter, values, false);
	}
	
	/**
	 * Quotes each value as an SQL string literal and joins them with the delimiter; for example
	 * ["a", "b"] gives 'a','b'. Every caller checks the list is non-empty first, so the IN (...)
	 * clause is never blank.
	 */
	private static String joinValues(String delimeter, List<String> values, boolean reverse) {
		StringBuilder builder = new StringBuilder();
		
		boolean first = true;
			
		for (String value : values) {
			if (first) {
				first = false;
			} else {
				builder.append(delimeter);
			}
				
			String escapedValue;
				
			if (reverse) {
				escapedValue = new StringBuffer(value).reverse().toString();
			} else {
				escapedValue = value;
			}
				
			builder.append(DatabaseUtils.sqlEscapeString(escapedValue));
		}
		
		return builder.toString();
	}
	
	private void logContactNames(final Collection<Long> contactIds) {
		if ((contactIds != null) && !contactIds.isEmpty()) {
			String[] projection = new String[] {
				CommonDataKinds.StructuredName.RAW_CONTACT_ID,
				CommonDataKinds.StructuredName.DISPLAY_NAME,
				CommonDataKinds.StructuredName.GIVEN_NAME,
				CommonDataKinds.StructuredName.FAMILY_NAME,
				CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME
			};
			
			for (long contactId : contactIds) {
				Cursor cursor = null;
			
				try {
					// Uses ? placeholders with selection arguments, so each id and the
					// structured-name mimetype are bound rather than formatted into the SQL.
					String selection = String.format("%s=? AND %s=?", CommonDataKinds.StructuredName.RAW_CONTACT_ID, CommonDataKinds.StructuredName.MIMETYPE);
					
					cursor = resolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, new String[] {
						Long.toString(contactId), 
						CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
					}, null);
					
					if ((cursor != null) && cursor.moveToFirst()) {
						// Only the first matching name row is logged for each id.
						Log.d(TAG, String.format("%s: %d; %s: %s; %s: %s; %s: %s; %s: %s;", projection[0], cursor.getLong(cursor.getColumnIndex(projection[0])), projection[1], cursor.getString(cursor.getColumnIndex(projection[1])), projection[2], cursor.getString(cursor.getColumnIndex(projection[2])), projection[3], cursor.getString(cursor.getColumnIndex(projection[3])), projection[4], cursor.getString(cursor.getColumnIndex(projection[4]))));
					} else {
						Log.d(TAG, projection[0] + ": " + contactId + "; " + "(no name found)");
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}
	}
}
