/*
 * Looks up people in the device address book through a ContactFinder built on the app's content
 * resolver. loadAll and loadByEmail run their search on a single-thread executor shared by all
 * instances, and each new request cancels this instance's previous one if it is still pending. The
 * synchronous loaders sort or extract emails, phones, guids and a name, pass them to the finder,
 * and wrap either the matches or any thrown exception in a ProfileResult, so callers check
 * getError instead of catching.
 */
package com.evernote.hello.contacts2;

import android.content.Context;
import android.util.Patterns;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.contact2.ProfileLoader;
import com.evernote.hello.contact2.ProfileResult;
import com.evernote.hello.contact2.ProfilesCallback;
import com.evernote.hello.contact2.SocialContact;
import com.evernote.hello.ui.social.profilescreen.SocialProfileData;
import com.evernote.hello.ui.social.profilescreen.SocialProfileItem;
import com.evernote.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

public final class ContactProviderImpl implements ProfileLoader {
	/**
	 * Static and single-threaded, so tasks from every instance run one at a time in submission
	 * order.
	 */
	private final static ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Matches the hexadecimal 8-4-4-4-12 UUID form in either letter case.
	 */
	private final static Pattern uuidPattern = Pattern.compile(
			"(([0-9a-fA-F]){8}-([0-9a-fA-F]){4}-([0-9a-fA-F]){4}-([0-9a-fA-F]){4}-([0-9a-fA-F]){12})");
	private ContactFinder resolver;
	/**
	 * Only the latest submission is tracked; cancelPending acts on it alone.
	 */
	private Future pendingTask;
	
	public ContactProviderImpl() {
		Context context = PeopleApp.getAppContext();
		resolver = new ContactFinder(context.getContentResolver());
	}
	
	@Override
	public boolean loadAll(Collection<String> contacts, ProfilesCallback callback) {
		if (contacts != null && !contacts.isEmpty()) {
			// cancel(true) interrupts a running task, but it only stops early if the search reacts
			// to interruption.
			cancelPending();
			pendingTask = executor.submit(new CollectionSearchTask(this, contacts, callback));
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public boolean loadByEmail(String contact, ProfilesCallback callback) {
		if (!StringUtils.isBlank(contact)) {
			// cancel the pending task, if there is one
			cancelPending();
			// The text reaches loadByName through StringSearchTask and is looked up as a key.
			pendingTask = executor.submit(new StringSearchTask(this, contact, callback));
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * A task that already finished or was cancelled is left alone.
	 */
	private void cancelPending() {
		if (pendingTask != null 
				&& !pendingTask.isCancelled()
				&& !pendingTask.isDone()) {
			pendingTask.cancel(true);
		}
	}

	@Override
	public ProfileResult loadForContacts(Collection<String> contacts) {
		ProfileResult result;
		List<String> emails = new ArrayList<String>();
		List<String> phones = new ArrayList<String>();
		List<String> guids = new ArrayList<String>();
		String name = null;
		
		try {
			Iterator<String> iter = contacts.iterator();
			while (iter.hasNext()) {
				String contact = iter.next();
				if (Patterns.EMAIL_ADDRESS.matcher(contact).matches()) {
					emails.add(contact);
				}
				else if (Patterns.PHONE.matcher(contact).matches()) {
					phones.add(contact);
				}
				else if (uuidPattern.matcher(contact).matches()) {
					guids.add(contact);
				}
				else {
					name = contact;
				}
			}
			
			// Lists with no entries are passed empty, not null, and name is null when every entry
			// was classified.
			Collection<SocialContact> matches = 
					resolver.findContacts(guids, name, emails, phones);
			result = new ProfileResult(matches, null);
		}
		catch (Exception ex) {
			// return the exception to the caller 
			result = new ProfileResult(null, ex);
		}
		
		return(result);
	}

	/**
	 * Collects the values of the profile's email and phone items, skipping a null list, and
	 * searches by the profile's name unless the name itself looks like an email or phone. A null
	 * name makes the matcher throw, which returns an error result.
	 */
	@Override
	public ProfileResult loadForScreen(SocialProfileData p) {
		ProfileResult result;
		
		try {
			List<String> emails = new ArrayList<String>();
			Collection<SocialProfileItem> emailItems = p.getEmails();
			if (emailItems != null) for (SocialProfileItem item: emailItems) {
				emails.add(item.getValue());
			}
			
			List<String> phones = new ArrayList<String>();
			Collection<SocialProfileItem> phoneItems = p.getPhones();
			if (phoneItems != null) {
				for (SocialProfileItem item: phoneItems) {
					phones.add(item.getValue());
				}
			}

			// The screens' profile data holds no guid, so guids stays null, whereas emails and
			// phones are always non-null lists.
			List<String> guids = null;
			
			// a name that is really an e-mail address or phone number is not searched as a name
			String name = p.getName();
			if (Patterns.EMAIL_ADDRESS.matcher(name).matches()
					|| Patterns.PHONE.matcher(name).matches()) {
				name = null;
			}
			
			Collection<SocialContact> matches = 
					resolver.findContacts(guids, name, emails, phones);
			result = new ProfileResult(matches, null);
		}
		catch (Exception ex) {
			// return the exception to the caller 
			result = new ProfileResult(null, ex);
		}
		
		return(result);
	}

	/**
	 * Resolves at most one contact by lookup key. No match gives a result with null profiles and
	 * null error, not an empty collection.
	 */
	@Override
	public ProfileResult loadByName(String key) {
		ProfileResult result;
		
		try {
			SocialContact match = resolver.findByLookupKey(key);
			Collection<SocialContact> matches = null;
			
			if (match != null) {
				// A match is wrapped as a one-element list, which passes SearchRequest's
				// single-result filter.
				matches = new ArrayList<SocialContact>();
				matches.add(match);
			}

			result = new ProfileResult(matches, null);
		}
		catch (Exception ex) {
			// return the exception to the caller 
			result = new ProfileResult(null, ex);
		}
		
		return(result);
	}
}
