/*
 * Keeps one contact in the contacts provider in step with the supplied details. sync first asks
 * ContactQuery for existing raw contact ids, searching with searchEmails and searchPhones.
 * ContactsSync then writes the contact with phones and emails. The result decides what happens: no
 * match leads to an insert, a non-empty match leads to an update, and an empty set leads to no
 * write at all.
 */
package com.evernote.hello.contacts;

import android.content.ContentResolver;
import android.content.Context;

import com.evernote.hello.R;

import java.util.Collection;
import java.util.List;

public class ContactSyncer {
	@SuppressWarnings("all") private static final String TAG = ContactSyncer.class.getSimpleName();
	
	private final ContactQuery finder;
	private final ContactsSync writer;
	
	public ContactSyncer(final Context context, final String accountName) {
		ContentResolver resolver = context.getContentResolver();
		
		this.finder = new ContactQuery(resolver, accountName);
		// The app-name string resource is passed as the writer's third argument.
		this.writer = new ContactsSync(context, accountName, context.getString(R.string.app_name));
	}
	
	public final void sync(final List<String> guids, final String name, final String firstName, 
			final String lastName, final List<String> phones, final List<String> emails, 
			final List<String> searchEmails, final List<String> searchPhones, final String title, 
			final String org, final String avatarUrl, final boolean gidRequired) {
		// Check if a contact already exists
		Collection<Long> contactIds = finder.find(guids, name, searchEmails, searchPhones, gidRequired);
		
		String guidUrl = null;
		
		if ((guids != null) && !guids.isEmpty()) {
			// Only the last guid is stored on the contact; for guids [g1, g2], guidUrl becomes g2.
			guidUrl = guids.get(guids.size() - 1);
		}
		
		// Null means no key matched, so a new contact is inserted. An empty set, which comes from
		// a guid match when gidRequired is set, skips writing entirely. When updateContacts
		// returns false, sync falls back to inserting.
		if (contactIds == null) {
			writer.insertContact(guidUrl, firstName, lastName, phones, emails, title, org, avatarUrl);
		} else {
			if (!contactIds.isEmpty()) {
				if (!writer.updateContacts(contactIds, guidUrl, firstName, lastName, phones, emails, title, org, avatarUrl)) {
					// No contacts were updated, so insert a new one
					
					writer.insertContact(guidUrl, firstName, lastName, phones, emails, title, org, avatarUrl);					
				}
			}
		}
	}
}
