/*
 * Declares profile lookups. Three of them return a ProfileResult holding contacts or an error, and
 * two report through a ProfilesCallback and return a boolean.
 */
package com.evernote.hello.contact2;

import java.util.Collection;

import com.evernote.hello.ui.social.profilescreen.SocialProfileData;

public interface ProfileLoader {
	
	ProfileResult loadForScreen(SocialProfileData data);

	ProfileResult loadForContacts(Collection<String> contacts);

	boolean loadByEmail(String email, ProfilesCallback callback);

	boolean loadAll(Collection<String> contacts, ProfilesCallback callback);

	ProfileResult loadByName(String name);
}
