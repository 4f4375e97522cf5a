/*
 * Finds Android address-book contacts that match Evernote guids, a name, emails or phone numbers,
 * and builds a SocialContact from each match's data rows. findContacts picks one finder chain by
 * which inputs are present, and each finder falls through to a looser one whenever its query finds
 * no rows. The raw contact ids found are mapped to contact ids, first limited to the sync account
 * type and then without that limit. Each contact id is then expanded back to its raw contacts,
 * whose data rows are read into one SocialContact. findByLookupKey takes a lookup key straight to
 * a contact id and joins the same loading path.
 */
package com.evernote.hello.contacts2;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.hello.contact2.LinkedInPosition;
import com.evernote.hello.contact2.TwitterProfile;
import com.evernote.hello.contact2.PictureType;
import com.evernote.hello.contact2.SocialContact;
import com.evernote.hello.contact2.Url;
import com.evernote.hello.contact2.LinkedInPhone;
import com.evernote.hello.contact2.ProfilePhoto;
import com.evernote.hello.contact2.SocialNetworkCompany;
import com.evernote.hello.contact2.ContactSource;
import com.evernote.sdk.SettingsStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds only the resolver and fixed URIs, so every lookup issues its own queries and instances
 * keep no results between calls.
 */
class ContactFinder {

	private static final String TAG = ContactFinder.class.getName();

	/**
	 * Each projection has exactly one column because queryIds reads only the column named by its
	 * first entry.
	 */
	private static final String[] PHONE_PROJECTION = new String[]{ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID};
	private static final String[] EMAIL_PROJECTION = new String[]{ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID};
	/**
	 * Used against the raw contacts table, where the shared "_id" column name is the raw contact
	 * id.
	 */
	private static final String[] RAW_ID_PROJECTION = new String[]{ContactsContract.CommonDataKinds.Phone._ID};
	private static final String[] CONTACT_ID_PROJECTION = new String[]{ContactsContract.RawContacts.CONTACT_ID};
	private static final String[] LOOKUP_KEY_PROJECTION = new String[]{ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY};
	private static final String[] ID_PROJECTION = new String[]{ContactsContract.Contacts._ID};
	private static final String[] DATA_RAW_CONTACT_PROJECTION = new String[]{ContactsContract.Data.RAW_CONTACT_ID};

	private final ContentResolver contentResolver;
	private final Uri PHONE_URI;
	private final Uri EMAIL_URI;
	private final Uri RAW_CONTACTS_URI;
	private final Uri DATA_URI;

	/**
	 * Read on each call, so a changed setting affects the next account-filtered lookup.
	 */
	private static String getAccountType() {
		return SettingsStore.getSyncToAccountType();
	}

	public ContactFinder(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
		PHONE_URI = CommonDataKinds.Phone.CONTENT_URI;
		EMAIL_URI = CommonDataKinds.Email.CONTENT_URI;
		RAW_CONTACTS_URI = ContactsContract.RawContacts.CONTENT_URI;
		DATA_URI = ContactsContract.Data.CONTENT_URI;
	}

	/**
	 * getContactIdByLookupKey signals "not found or failed" with -1, which becomes a null result
	 * here.
	 */
	public final SocialContact findByLookupKey(final String contactLookupKey) {
		final long contactId = getContactIdByLookupKey(contactLookupKey);
		return contactId != -1 ? loadContact(Long.valueOf(contactId)) : null;
	}

	/**
	 * Never returns null: with no inputs, no matches or no buildable contacts the collection is
	 * just empty. Contacts whose raw contacts yield no data rows are dropped.
	 */
	public final Collection<SocialContact> findContacts(final List<String> evernoteGuids, final String name, final List<String> emails, final List<String> phones) {
		final Collection<SocialContact> result = new ArrayList<SocialContact>();
		final Collection<Long> ids = resolveContactIds(evernoteGuids, name, emails, phones);
		if (ids != null) {
			for (Long id : ids) {
				final SocialContact sc = loadContact(id);
				if (sc != null) {
					result.add(sc);
				}
			}
		}

		return result;
	}

	/**
	 * Expands the contact id to its raw contacts and merges them into one object. The contact id
	 * and lookup key are then carried through the last-name and email setters, and the lookup key
	 * references both the thumbnail and the display photo. When buildContact gives null, no
	 * lookup-key query is made.
	 */
	private SocialContact loadContact(final Long contactId) {
		final SocialContact contact = buildContact(getRawContactIds(contactId));
		if (contact != null) {
			final String lookupKey = getLookupKey(contactId);
			contact.setLastName(contactId.toString());
			contact.setEmail(lookupKey);
			contact.setBackgroundPhoto(new ProfilePhoto(lookupKey, false, ContactSource.ADDRESSBOOK, PictureType.ADDRESSBOOK_THUMBNAIL));
			contact.setPhoto(new ProfilePhoto(lookupKey, false, ContactSource.ADDRESSBOOK, PictureType.ADDRESSBOOK_DISPLAYPHOTO));
		}

		return contact;
	}

	/**
	 * Inputs are tried in a fixed precedence: guids, then emails, then phones, then name alone. A
	 * name only narrows a match when emails or phones are also given. Returns null when nothing
	 * matched.
	 */
	private Collection<Long> resolveContactIds(final List<String> evernoteGuids, final String name, final List<String> emails, final List<String> phones) {
		Collection<Long> ids = null;
		Collection<Long> result = null;

		if (evernoteGuids != null && !evernoteGuids.isEmpty()) {
			ids = findByGuids(evernoteGuids, name, emails, phones);
		} else if (emails != null && !emails.isEmpty()) {
			if (!TextUtils.isEmpty(name)) {
				ids = findByEmailsAndName(name, emails, phones);
			} else {
				ids = findByEmails(name, emails, phones);
			}
		} else if (phones != null && !phones.isEmpty()) {
			if (!TextUtils.isEmpty(name)) {
				ids = findByPhonesAndName(name, phones);
			} else {
				ids = findByPhones(name, phones);
			}
		} else if (!TextUtils.isEmpty(name)) {
			ids = findByDisplayName(name);
		}

		// The finders yield raw contact ids; these become contact ids of non-deleted raw contacts.
		// The sync account type is preferred, and any account is accepted only when that filtered
		// pass finds nothing.
		if (ids != null && !ids.isEmpty()) {
			logRawContactNames(ids);
			result = toRawContactIds(ids, true);
			if (result == null || result.isEmpty()) {
				result = toRawContactIds(ids, false);
			}
		}

		return result;
	}

	/**
	 * Unlike the other finders, this one does not stop at a hit. It always also runs the
	 * email-and-name chain and returns the union of both, or whichever of the two is non-null.
	 */
	private Collection<Long> findByGuids(final List<String> evernoteGuids, final String name, final List<String> emails, final List<String> phones) {
		Log.i(TAG, "findByGuid");
		Collection<Long> ids = null;
		if (evernoteGuids != null && !evernoteGuids.isEmpty()) {
			final StringBuilder selection = new StringBuilder();
			boolean addDelimiter = false;

			for (String egid : evernoteGuids) {
				if (addDelimiter) {
					selection.append(" OR ");
				} else {
					addDelimiter = true;
				}

				// The leading % makes the LIKE match any DATA1 that ends with the fixed
				// contact-link text followed by the guid, and sqlEscapeString quotes the whole
				// pattern. Two guids give "data1 LIKE '...a' OR data1 LIKE '...b'".
				final String pattern = DatabaseUtils.sqlEscapeString("%" + String.format("helloapp:///contact_link?gid=%s", egid));
				selection.append(String.format("%s LIKE %s", ContactsContract.Data.DATA1, pattern));
			}

			ids = queryIds(DATA_URI, DATA_RAW_CONTACT_PROJECTION, selection.toString());
			logRawContactNames(ids);
		}

		final Collection<Long> ids2 = findByEmailsAndName(name, emails, phones);
		if (ids == null) {
			ids = ids2;
		} else if (ids2 != null) {
			// Copied into a fresh set so raw ids found by both searches appear once.
			ids = new HashSet<Long>(ids);
			ids.addAll(ids2);
		}

		return ids;
	}

	/**
	 * Needs both a name and emails. Emails compare case-insensitively, while the display name uses
	 * the localized collation.
	 */
	private Collection<Long> findByEmailsAndName(final String name, final List<String> emails, final List<String> phones) {
		Collection<Long> ids = null;

		if (!TextUtils.isEmpty(name) && emails != null && !emails.isEmpty()) {
			final String selection = String.format("%s COLLATE NOCASE IN (%s) AND %s=%s COLLATE LOCALIZED",
					CommonDataKinds.Email.DATA,
					joinValues(",", emails),
					CommonDataKinds.Email.DISPLAY_NAME,
					DatabaseUtils.sqlEscapeString(name)
			);

			ids = queryIds(EMAIL_URI, EMAIL_PROJECTION, selection);
			logRawContactNames(ids);
		}

		// queryIds returns null rather than an empty set when no row matches. So a miss here, or a
		// missing name, falls through to email-only, then phone-and-name, then phone-only
		// matching.
		if (ids == null) {
			ids = findByEmails(name, emails, phones);
		}
		return ids;
	}

	private Collection<Long> findByEmails(final String name, final List<String> emails, final List<String> phones) {
		Collection<Long> ids = null;

		if (emails != null && !emails.isEmpty()) {
			final String emailSelection = String.format("%s COLLATE NOCASE IN (%s)",
					CommonDataKinds.Email.DATA,
					joinValues(",", emails)
			);

			ids = queryIds(EMAIL_URI, EMAIL_PROJECTION, emailSelection);
			logRawContactNames(ids);
		}

		if (ids == null) {
			ids = findByPhonesAndName(name, phones);
		}

		return ids;
	}

	/**
	 * The phone list is reversed per number by joinEscapedValues before it is compared with the
	 * normalized-number column.
	 */
	private Collection<Long> findByPhonesAndName(final String name, final List<String> phones) {
		Collection<Long> ids = null;
		if (!TextUtils.isEmpty(name) && phones != null && !phones.isEmpty()) {
			final String nameSelection = String.format("%s IN (%s) AND %s=%s COLLATE LOCALIZED",
					CommonDataKinds.Phone.NORMALIZED_NUMBER,
					joinEscapedValues(",", phones, true),
					CommonDataKinds.Phone.DISPLAY_NAME,
					DatabaseUtils.sqlEscapeString(name)
			);
			ids = queryIds(PHONE_URI, PHONE_PROJECTION, nameSelection);
			logRawContactNames(ids);
		}

		if (ids == null) {
			ids = findByPhones(name, phones);
		}

		return ids;
	}

	/**
	 * Tries three things in order: a direct normalized-number match, then the platform phone
	 * lookup, then the display name alone. Each later step runs only when the earlier result is
	 * null.
	 */
	private Collection<Long> findByPhones(String name, List<String> phones) {
		Collection<Long> ids = null;

		if (phones != null && !phones.isEmpty()) {
			final String phoneSelection = String.format("%s IN (%s)",
					CommonDataKinds.Phone.NORMALIZED_NUMBER,
					joinEscapedValues(",", phones, true)
			);
			ids = queryIds(PHONE_URI, PHONE_PROJECTION, phoneSelection);
			logRawContactNames(ids);
		}
		if (ids == null) {
			//Search raw_contact_id corresponding to Phone Numbers
			ids = findRawContactIdsByPhoneNumbers(phones);
		}

		if (ids == null) {
			//Search raw_contact_id corresponding to display name
			ids = findByDisplayName(name);
		}
		return ids;
	}


	/**
	 * Runs in two stages: each number goes through the platform phone lookup to collect contact
	 * ids, and those are expanded to raw contact ids. Null phones, or no contact found, give null.
	 * Found contacts whose raw contacts are all filtered out give an empty non-null set, and that
	 * stops the display-name fallback in findByPhones.
	 */
	private Collection<Long> findRawContactIdsByPhoneNumbers(Collection<String> phones) {
		Collection<Long> contactIds = null;

		//Search contact ids corresponding to each Phone
		if (phones != null) {
			contactIds = new HashSet<Long>();
			for (String phone : phones) {
				if (findContactIdsByPhoneNumber(phone) != null) {
					contactIds.addAll(findContactIdsByPhoneNumber(phone));
				}
			}
		}

		//Search raw_contact_id of those contacts
		Collection<Long> ids = null;
		if (contactIds != null && !contactIds.isEmpty()) {
			ids = new HashSet<Long>();
			for (Long contactId : contactIds) {
				final Collection<Long> rawContactIds = getRawContactIds(contactId);
				if (rawContactIds != null) {
					ids.addAll(rawContactIds);
				}
			}
		}
		return ids;
	}

	private Collection<Long> findContactIdsByPhoneNumber(String phoneNumber) {
		Collection<Long> result = null;
		Cursor phoneLookupCursor = null;
		try {
			// Uri.encode keeps characters such as "+" or "#" in the number from breaking the path
			// segment.
			final Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
			final String[] projection = new String[]{
					PhoneLookup._ID,
					PhoneLookup.DISPLAY_NAME
			};
			phoneLookupCursor = contentResolver.query(uri, projection, null, null, null);
			// A cursor with no rows still yields an empty set, not null. Null comes only from a
			// null cursor or a caught exception.
			if (phoneLookupCursor != null) {
				result = new HashSet<Long>();
				final int contactIdIdx = phoneLookupCursor.getColumnIndex(PhoneLookup._ID);
				final int displayNameIdx = phoneLookupCursor.getColumnIndex(PhoneLookup.DISPLAY_NAME);
				while (phoneLookupCursor.moveToNext()) {
					final Long contactId = phoneLookupCursor.getLong(contactIdIdx);
					phoneLookupCursor.getString(displayNameIdx);
					result.add(contactId);
				}
			}
		} catch (Exception e) {
			Log.e("Error", "Error in phoneLookup : " + e.toString());
		} finally {
			if (phoneLookupCursor != null) {
				phoneLookupCursor.close();
			}
		}
		return result;
	}

	/**
	 * Matches the primary display name exactly under the localized collation. An empty or null
	 * name returns null without querying.
	 */
	private Collection<Long> findByDisplayName(String name) {
		Collection<Long> ids = null;
		if (!TextUtils.isEmpty(name)) {
			final String nameSelection = String.format("%s=%s COLLATE LOCALIZED",
					ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY,
					DatabaseUtils.sqlEscapeString(name)
			);
			ids = queryIds(RAW_CONTACTS_URI, RAW_ID_PROJECTION, nameSelection);
			logRawContactNames(ids);
		}

		return ids;
	}

	/**
	 * Despite its input being raw ids, this returns contact_id values. Raw ids {12, 40} give
	 * "deleted=0 AND _id IN ('12','40')", and with useAccount the clause gains account_type equal
	 * to the configured type.
	 */
	private Collection<Long> toRawContactIds(final Collection<Long> rawIds, final boolean useAccount) {
		Collection<Long> result = null;
		if (rawIds != null && !rawIds.isEmpty()) {
			final List<String> strings = new ArrayList<String>();
			for (Long id : rawIds) {
				strings.add(id.toString());
			}

			String selection = String.format("deleted=0 AND _id IN (%s)", joinValues(",", strings));
			if (useAccount) {
				selection += " AND " + String.format(ContactsContract.RawContacts.ACCOUNT_TYPE + "='%s'", getAccountType());
			}
			result = queryIds(ContactsContract.RawContacts.CONTENT_URI, CONTACT_ID_PROJECTION, selection);
		}
		return result;
	}

	/**
	 * Returns null when the contact row is missing or its lookup key is null.
	 */
	private String getLookupKey(long contactId) {
		String lookup = null;

		Cursor cur = null;
		try {
			String selection = String.format("%s=%s", ContactsContract.Contacts._ID, String.valueOf(contactId));
			cur = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, LOOKUP_KEY_PROJECTION, selection, null, null);
			if (cur != null && cur.moveToFirst() && !cur.isNull(0)) {
				lookup = cur.getString(0);
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return lookup;
	}

	/**
	 * Skips deleted raw contacts and those of one fixed account type, so only other accounts' data
	 * is merged.
	 */
	private Collection<Long> getRawContactIds(final long contactId) {
		final String where = String.format("%s=%s AND deleted=0 AND %s!='com.evernote.hello'",
				ContactsContract.RawContacts.CONTACT_ID, contactId,
				ContactsContract.RawContacts.ACCOUNT_TYPE);

		final Collection<Long> ids = queryIds(ContactsContract.RawContacts.CONTENT_URI, ID_PROJECTION, where);
		logRawContactNames(ids);
		return ids;
	}

	/**
	 * Any failure, including an unknown key, is logged and reported as -1 rather than thrown.
	 */
	private long getContactIdByLookupKey(final String contactLookupKey) {
		Cursor cs = null;
		long result = -1;

		Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, contactLookupKey);
		try {
			cs = contentResolver.query(uri, new String[]{ContactsContract.Contacts._ID}, null, null, null);
			if (cs != null && cs.moveToFirst()) {
				result = cs.getLong(0);
			}
		} catch (Exception e) {
			Log.e(TAG, "getContactIdByLookupKey error", e);
		} finally {
			if (cs != null) {
				cs.close();
			}
		}

		return result;
	}

	/**
	 * Reads every data row of all given raw contacts in one query and merges them into a single
	 * object. Returns null when there are no raw ids or no matching rows.
	 */
	private SocialContact buildContact(final Collection<Long> rawIds) {
		SocialContact result = null;
		String where;
		Cursor cursor = null;
		if (rawIds != null && !rawIds.isEmpty()) {
			try {
				// Column positions matter below: 0 mimetype, 1 DATA1, 2 DATA2, 3 DATA3, 4 raw
				// contact id, 5 DATA4.
				final String[] projection = new String[]{
						Data.MIMETYPE,
						Data.DATA1, Data.DATA2, Data.DATA3,
						Data.RAW_CONTACT_ID, Data.DATA4
				};

				final String RAW_CONTACT_IDS_PALCEHOLDER_STR = "(%s)";
				final List<String> strings = new ArrayList<String>();
				for (Long id : rawIds) {
					strings.add(id.toString());
				}

				// Limits rows to the seven mimetypes listed, with the raw-id list built from
				// sqlEscapeString-quoted values.
				final String WHERE_CLAUSE =
						String.format(Data.RAW_CONTACT_ID + " IN " + RAW_CONTACT_IDS_PALCEHOLDER_STR + " AND " +
								"(" +
								"%s='%s'" + " OR " +
								"%s='%s'" + " OR " +
								"%s='%s'" + " OR " +
								"%s='%s'" + " OR " +
								"%s='%s'" + " OR " +
								"%s='%s' OR " +
								"%s='%s'" +
								")",
								joinValues(",", strings),
								Data.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE,
								Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
								Data.MIMETYPE, CommonDataKinds.Im.CONTENT_ITEM_TYPE,
								Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
								Data.MIMETYPE, CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
								Data.MIMETYPE, "vnd.android.cursor.item/vnd.twitter.profile",
								Data.MIMETYPE, "vnd.android.cursor.item/vnd.facebook.profile"
						);
				where = WHERE_CLAUSE;

				Log.i(TAG, where);
				cursor = contentResolver.query(Data.CONTENT_URI, projection, where, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					result = new SocialContact(ContactSource.ADDRESSBOOK);

					final List<LinkedInPhone> phones = new ArrayList<LinkedInPhone>();
					final List<Url> urls = new ArrayList<Url>();

					result.setPhones(phones);
					result.setUrls(urls);
					do {
						final String value = cursor.getString(1);
						// Rows with an empty DATA1 are skipped whatever their type.
						if (value != null && value.length() > 0) {
							final String mimetype = cursor.getString(0);
							if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
								urls.add(new Url(cursor.getString(1)));
							} else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
								final LinkedInPhone phone = new LinkedInPhone();
								phone.setPhoneNumber(cursor.getString(1));
								String type = "custom";
								// Phone DATA2 holds the platform type code; work, mobile and home
								// map to their names, and every other code, custom labels
								// included, becomes "custom".
								final int pt = cursor.getInt(2);
								if (pt == CommonDataKinds.Phone.TYPE_WORK) {
									type = "work";
								} else if (pt == CommonDataKinds.Phone.TYPE_MOBILE) {
									type = "mobile";
								} else if (pt == CommonDataKinds.Phone.TYPE_HOME) {
									type = "home";
								}
								phone.setPhoneType(type);
								phones.add(phone);
							} else if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
								// For the platform name row, DATA1 is the display name, DATA2 the
								// given name and DATA3 the family name. When several raw contacts
								// have name rows, the last row read wins.
								result.setId(cursor.getString(1));
								result.setFirstName(cursor.getString(2));
								result.setHeadline(cursor.getString(3));
							} else if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimetype)) {
								// A new single-entry list is set for every organization row, so
								// only the last organization read is kept. Its title comes from
								// DATA4 and its company from DATA1.
								final List<LinkedInPosition> positions = new ArrayList<LinkedInPosition>();
								final LinkedInPosition position = new LinkedInPosition();
								position.markCurrent();
								if (!cursor.isNull(5))
									position.setTitle(cursor.getString(5));
								if (!cursor.isNull(1)) {
									final SocialNetworkCompany company = new SocialNetworkCompany();
									company.setName(cursor.getString(1));
									position.setCompany(company);
								}
								positions.add(position);
								result.setPositions(positions);
							} else if ("vnd.android.cursor.item/vnd.twitter.profile".equals(mimetype)) {
								// Only the last Twitter row read is kept, with its DATA1 used as
								// the account name.
								TwitterProfile tp = new TwitterProfile();
								tp.setAccountName(cursor.getString(1));
								result.setTwitterProfile(tp);
							} else if ("vnd.android.cursor.item/vnd.facebook.profile".equals(mimetype)) {
								Log.i(TAG, "Facebook profile: " + cursor.getString(1));
							}
						}
					} while (cursor.moveToNext());
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return result;
	}

	/**
	 * Collects the first projected column of every row into a set, so duplicate ids collapse.
	 * Returns null, never an empty set, when the cursor is null or has no rows, and the finders'
	 * fallbacks depend on that.
	 */
	private Collection<Long> queryIds(Uri contentUri, String[] projection, String selection) {
		Set<Long> result = null;

		Cursor cs = null;
		try {
			Log.i(TAG, selection);
			cs = contentResolver.query(contentUri, projection, selection, null, null);

			if (cs != null && cs.moveToFirst()) {
				result = new HashSet<Long>();
				final int pos = cs.getColumnIndex(projection[0]);
				do {
					result.add(cs.getLong(pos));
				} while (cs.moveToNext());
			}
		} finally {
			if (cs != null) {
				cs.close();
			}
		}

		return result;
	}

	private static String joinValues(String delimeter, List<String> values) {
		return joinEscapedValues(delimeter, values, false);

	}

	/**
	 * Each value is quoted with sqlEscapeString, so a name such as O'Neil becomes 'O''Neil'. With
	 * isPhone, "123" is emitted as '321'.
	 */
	private static String joinEscapedValues(String delimeter, List<String> values, boolean isPhone) {
		StringBuilder sb = new StringBuilder();
		boolean addDelimiter = false;
		for (String s : values) {
			if (addDelimiter) {
				sb.append(delimeter);
			} else {
				addDelimiter = true;
			}
			// phone numbers are reversed before being matched
			if(isPhone){
				s = new StringBuffer(s).reverse().toString();
			}
			sb.append(DatabaseUtils.sqlEscapeString(s));
		}
		return sb.toString();
	}

	/**
	 * Runs one structured-name query per raw id. Each cursor is closed in the finally of its own
	 * iteration before the next query.
	 */
	private void logRawContactNames(final Collection<Long> rawIds) {
		if (rawIds != null && !rawIds.isEmpty()) {
			Cursor csr = null;
			final String[] projection = new String[]{
					Data.RAW_CONTACT_ID,
					Data.DATA1, Data.DATA2, Data.DATA3,
					Data.DATA8};
			for (long id : rawIds) {
				try {
					csr = contentResolver.query(Data.CONTENT_URI, projection,
							Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
							new String[]{Long.toString(id), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null);
					if (csr != null && csr.moveToFirst()) {
						String.format("%s: %d; %s: %s; %s: %s; %s: %s; %s: %s;",
								Data.RAW_CONTACT_ID, csr.getLong(csr.getColumnIndex(Data.RAW_CONTACT_ID)),
								Data.DATA1, csr.getString(csr.getColumnIndex(Data.DATA1)),
								Data.DATA2, csr.getString(csr.getColumnIndex(Data.DATA2)),
								Data.DATA3, csr.getString(csr.getColumnIndex(Data.DATA3)),
								Data.DATA8, csr.getString(csr.getColumnIndex(Data.DATA8)));
					}
				} finally {
					if (csr != null) {
						csr.close();
					}
				}
			}
		}
	}
}
