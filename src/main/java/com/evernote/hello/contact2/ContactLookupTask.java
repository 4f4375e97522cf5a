/*
 * Callable that fetches contacts for one profile screen from one source. When caching is on and
 * the profile already has an account for that source, it looks up that account's stored value by
 * key; otherwise it searches with the whole profile.
 */
package com.evernote.hello.contact2;

import com.evernote.hello.ui.social.profilescreen.SocialProfileData;
import com.evernote.hello.ui.social.profilescreen.SocialProfileItem;

import java.util.concurrent.Callable;

final class ContactLookupTask implements Callable<ProfileResult> {
	private final ContactSource source;
	private final SocialProfileData profile;
	private final boolean useCache;
	
	ContactLookupTask(SocialProfileData profile, ContactSource source, boolean useCache) {
		this.profile = profile;
		this.source = source;
		this.useCache = useCache;
	}

	@Override
	public ProfileResult call() {
		return(lookup());
	}
	
	private ProfileResult lookup() {
		ProfileResult result;
		
		if (useCache 
				&& profile.getAccounts().containsKey(source)) {
			// The accounts map is keyed by source, and the item's value goes to loadByName, which
			// ContactProviderImpl treats as a contact lookup key.
			String key = ((SocialProfileItem) profile.getAccounts().get(source)).getValue();
			result = source.getLoader().loadByName(key);;
		}
		else {
			result = source.getLoader().loadForScreen(profile);
		}
		
		return(result);
	}
}
