/*
 * Reads a person's contact details from the Android contacts provider, starting either from a
 * local id kept on an account's raw contact or from a gid link stored in data rows. It also
 * removes accounts of the com.evernote.hello type. Each lookup finds one contact id, collects the
 * non-deleted raw contacts under it, and then readContactInfo gathers their email, phone, IM,
 * Skype, Twitter and Facebook rows into one RawContactData. A lookup with no match yields null
 * rather than an empty result.
 */
package com.evernote.hello.rawcontact;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.hello.contact.EncounterAggregator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ContactLinkUtils {
	private static final String CLASS_NAME = ContactLinkUtils.class.getName();
	
	/**
	 * The lid is matched against SYNC2 on the raw contact under the gid's account. That raw
	 * contact is then left out, so only the other raw contacts joined to the same contact are
	 * read.
	 */
	public static RawContactData getContactInfo(Context context, long lid, String gid) {
		return readContactInfo(context, findLinkedRawContactIds(context, lid, buildAccount(gid)));
	}
	
	/**
	 * Unlike getContactInfo, this reads every non-deleted raw contact of the matched contact.
	 */
	public static RawContactData getContactInfoByGid(Context context, String gid) {
		return readContactInfo(context, findRawContactIdsByGid(context, gid));
	}
	
	public static void removeHelloAccount(Context context, String gid, AccountManagerCallback accountManagerCallback) {
		Log.i(CLASS_NAME, "removeAccount");
		// Removal runs asynchronously; with a null handler the callback is delivered on the main
		// thread.
		AccountManager.get(context).removeAccount(buildAccount(gid), accountManagerCallback, null);
	}
	
	public static void removeAllHelloAccounts(Context context) {
		AccountManager am = AccountManager.get(context);
		Account[] accounts = am.getAccountsByType("com.evernote.hello");
		for (Account account : accounts) {
			Log.i(CLASS_NAME, "removeAllHelloAccounts account: " + account.name);
			// No callback is given, so each removal's outcome is not observed.
			am.removeAccount(account, null, null);
		}
	}

	
	private static Account buildAccount(String gid) {
		return new Account(EncounterAggregator.toHelloAccountName(gid), "com.evernote.hello");
	}
	
	/**
	 * Null ids give null. The RawContactData is created only when some raw contact has a matching
	 * row, so ids without such rows also give null. Projection indices are 0 MIMETYPE, 1 DATA1, 2
	 * DATA2, 3 DATA5 and 4 DATA6.
	 */
	private static RawContactData readContactInfo(Context context, Collection ids) {

		RawContactData data = null;
		
		if (ids != null) {
			Cursor dataCursor = null;
			String[] dataProjection = {
					ContactsContract.Data.MIMETYPE,
					ContactsContract.Data.DATA1,
					ContactsContract.Data.DATA2,
					ContactsContract.Data.DATA5,
					ContactsContract.Data.DATA6
			};

			for (Iterator iter = ids.iterator(); iter.hasNext();) {
				// Both id finders fill their collections by boxing getLong results, so each
				// element unboxes as a Long.
				long rawContactId = (Long) iter.next();

				try {
					// The raw contact id goes in as a bound argument, while the MIME types are
					// inlined from constants.
					dataCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, dataProjection, 
							ContactsContract.Data.RAW_CONTACT_ID + "=? AND (" +
							ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "' OR " +
							ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "' OR " +
							ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE + "' OR " +
							ContactsContract.Data.MIMETYPE + "='vnd.android.cursor.item/com.skype.android.chat.action' OR " + 
							ContactsContract.Data.MIMETYPE + "='vnd.android.cursor.item/vnd.twitter.profile' OR " + 
							ContactsContract.Data.MIMETYPE + "='vnd.android.cursor.item/vnd.facebook.profile')",
							new String[] { String.valueOf(rawContactId) },  
							null);
					if (dataCursor != null) {
						if (dataCursor.moveToFirst()) {
							if (data == null) {
								data = new RawContactData();
							}
							do {
								String mimeType = dataCursor.getString(0);

								if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
									// For email and phone rows DATA2 holds the type and DATA1 the
									// value.
									long type = dataCursor.getLong(2);
									data.addLabeledValue(type, dataCursor.getString(1));
								} else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
									long type = dataCursor.getLong(2);
									data.addNumberedValue(type, dataCursor.getString(1));
								} else if (ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(mimeType)) {
									// For IM rows DATA5 holds the protocol, DATA6 the custom
									// protocol name and DATA1 the handle.
									int protocol = dataCursor.getInt(3);
									switch (protocol) {
									case ContactsContract.CommonDataKinds.Im.PROTOCOL_CUSTOM:
										// Custom protocol name, if present
										String customProtocol = providerName(protocol);
										if (!dataCursor.isNull(4)) {
											customProtocol = dataCursor.getString(4);
										}
										data.addStringPair(customProtocol, dataCursor.getString(1));
										break;
									default:
										data.addStringPair(providerName(protocol), dataCursor.getString(1));
									}
								} else if ("vnd.android.cursor.item/com.skype.android.chat.action".equals(mimeType)) {
									data.addStringPair("SKYPE", dataCursor.getString(1));
								} else if ("vnd.android.cursor.item/vnd.twitter.profile".equals(mimeType)) {
									// Twitter rows are stored without a label, unlike the Skype
									// and Facebook pairs.
									data.addString(dataCursor.getString(1));
								} else if ("vnd.android.cursor.item/vnd.facebook.profile".equals(mimeType)) {
									data.addStringPair("Facebook", dataCursor.getString(1));
								}

							} while (dataCursor.moveToNext());
						}
					}
				} finally {
					// Each raw contact gets its own cursor, so this closes it before the next
					// query reuses the variable.
					if (dataCursor != null) {
						dataCursor.close();
					}
				}

			}
		}
		return data;
	}

	/**
	 * The account name and type go in as URI query parameters to limit the rows to that account.
	 * Only the first raw contact with this SYNC2 value is used.
	 */
	private static Collection findLinkedRawContactIds(Context context, long lid, Account account) {
		Collection rawContactIds = null;
		Cursor accountCursor = null;
		long rawContactId = -1l;
		long contactId = -1l;
		Uri dataDirUri = ContactsContract.RawContacts.CONTENT_URI
				.buildUpon().appendQueryParameter(
						ContactsContract.RawContacts.ACCOUNT_NAME, account.name)
						.appendQueryParameter(
								ContactsContract.RawContacts.ACCOUNT_TYPE, account.type).build();
		try {
			accountCursor = context.getContentResolver().query(dataDirUri,
					new String[] { ContactsContract.RawContacts._ID, ContactsContract.RawContacts.CONTACT_ID },
					ContactsContract.RawContacts.SYNC2 + "=" + lid + " AND " +
					ContactsContract.RawContacts.DELETED + "=0",
					null, null);  
			if (accountCursor != null && accountCursor.moveToFirst()) {
				rawContactId = accountCursor.getLong(0);
				contactId = accountCursor.getLong(1);
			}
		} finally {
			if (accountCursor != null) {
				accountCursor.close();
			}
		}
		// Both ids keep the -1 sentinel when no row was found, and then no second query runs.
		if (rawContactId != -1l && contactId != -1) {
			Cursor rawContactCursor = null;
			try {
				rawContactCursor = context.getContentResolver().query(
						ContactsContract.RawContacts.CONTENT_URI,
						new String[] { ContactsContract.RawContacts._ID },
						ContactsContract.RawContacts._ID + "<>" + rawContactId + " AND " +
						ContactsContract.RawContacts.DELETED + "=0 AND " +
						ContactsContract.RawContacts.CONTACT_ID + "=" + contactId,
						null, null);  
				if (rawContactCursor != null && rawContactCursor.moveToFirst()) {
					rawContactIds = new ArrayList();
					do {
						rawContactIds.add(rawContactCursor.getLong(0));
					} while (rawContactCursor.moveToNext());
				}
			} finally {
				if (rawContactCursor != null) {
					rawContactCursor.close();
				}
			}
		}
		return rawContactIds;
	}


	/**
	 * A null or empty gid returns null without querying.
	 */
	private static Collection findRawContactIdsByGid(Context context, String gid) {
		Collection rawContactIds = null;		
		if (!TextUtils.isEmpty(gid)) {
			Cursor accountCursor = null;
			long contactId = -1l;
			try {
				accountCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
						new String[] { ContactsContract.Data.CONTACT_ID },
						ContactsContract.Data.DATA1 + " LIKE " + DatabaseUtils.sqlEscapeString("%" + String.format("helloapp:///contact_link?gid=%s", gid)),
						null, null);  
				// If several data rows match, only the first row's contact is used.
				if (accountCursor != null && accountCursor.moveToFirst()) {
					contactId = accountCursor.getLong(0);
				}
			} finally {
				if (accountCursor != null) {
					accountCursor.close();
				}
			}
			if (contactId != -1) {
				Cursor rawContactCursor = null;
				try {
					rawContactCursor = context.getContentResolver().query(
							ContactsContract.RawContacts.CONTENT_URI,
							new String[] { ContactsContract.RawContacts._ID },
							ContactsContract.RawContacts.CONTACT_ID + "=" + contactId + " AND " +
							ContactsContract.RawContacts.DELETED + "=0",
							null, null);  
					if (rawContactCursor != null && rawContactCursor.moveToFirst()) {
						rawContactIds = new ArrayList();
						do {
							rawContactIds.add(rawContactCursor.getLong(0));
						} while (rawContactCursor.moveToNext());
					}
				} finally {
					if (rawContactCursor != null) {
						rawContactCursor.close();
					}
				}
			}
		}
		return rawContactIds;
	}

	/**
	 * Maps IM protocol constants to display labels; anything unlisted, PROTOCOL_CUSTOM included,
	 * becomes "Custom".
	 */
	private static String providerName(int protocol) {
		switch (protocol) {
		case Im.PROTOCOL_AIM: return "AIM";
		case Im.PROTOCOL_MSN: return "MSN";
		case Im.PROTOCOL_YAHOO: return "Yahoo";
		case Im.PROTOCOL_SKYPE: return "SKYPE";
		case Im.PROTOCOL_QQ: return "QQ";
		case Im.PROTOCOL_GOOGLE_TALK: return "GTalk";
		case Im.PROTOCOL_ICQ: return "ICQ";
		case Im.PROTOCOL_JABBER: return "JABBER";
		default:
			return "Custom";
		}
	}
}
