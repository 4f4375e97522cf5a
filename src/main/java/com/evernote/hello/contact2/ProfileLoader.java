package com.evernote.hello.contact2;

import android.util.Pair;

import java.util.Collection;

import com.evernote.hello.ui.social.profilescreen.SocialProfileData;

/**
 * Loads social profiles. The callback variants return a boolean and deliver results through
 * ProfilesCallback.
 */
public interface ProfileLoader {
	
	ProfileResult loadForScreen(SocialProfileData data);

	ProfileResult loadForContacts(Collection<Pair<String, String>> contacts);

	boolean loadByEmail(String email, ProfilesCallback callback);

	boolean loadAll(Collection<Pair<String, String>> contacts, ProfilesCallback callback);

	ProfileResult loadByName(String name);
}
