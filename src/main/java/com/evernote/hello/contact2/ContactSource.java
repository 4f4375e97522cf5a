package com.evernote.hello.contact2;

import android.graphics.Bitmap;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.actionbar.SocialProfileStore;
import com.evernote.hello.contacts2.ContactProviderImpl;
import com.evernote.hello.contacts2.NullContactSearch;
import com.evernote.hello.contacts2.NullProfileSearch;
import com.evernote.hello.contacts2.SilentSearchUi;
import com.evernote.hello.contactsearch.linkedin.LinkedInApi;
import com.evernote.hello.facebook.FacebookProfileService;
import com.evernote.hello.ui.social.LinkedInConnectHelper;
import com.evernote.hello.ui.social.profilescreen.FacebookDetailsScreen;
import com.evernote.hello.ui.social.profilescreen.FacebookProfileScreen;
import com.evernote.hello.ui.social.profilescreen.LinkedInProfileScreen;
import com.evernote.hello.ui.social.profilescreen.LinkedInAccountScreen;
import com.evernote.hello.ui.social.profilescreen.ProfileActionSection;
import com.evernote.hello.ui.social.profilescreen.SocialNetworkScreen;

/**
 * The places a person's profile can come from. Declaration order is merge precedence
 * (ProfileSourceComparator). A source is enabled once init() has given it a loader; the profile
 * found for an encounter (the "timestamp" of the screens) is kept per source in SocialProfileStore.
 */
public enum ContactSource {
	ADDRESSBOOK(0, -1),
	LINKEDIN(1, 4),
	FACEBOOK(2, 5),
	MIXI(3, 6),
	WEIBO(4, 7),
	RENREN(5, 8),
	WEIXIN(6, 9),
	VK(7, 10);

	private final int code;
	/**
	 * The contact-entry type (codes 4..10 of ContactBook), which is also the attribute type;
	 * -1 when the source has none.
	 */
	private final int fieldType;
	private ProfileLoader loader;
	private ProfileLoadListener connector;
	/** The section of a person's details (find / view / invite). */
	private ProfileActionSection actionSection;
	/** The owner's account row of the profile page. */
	private SocialNetworkScreen profileSection;

	private ContactSource(int code, int fieldType) {
		this.code = code;
		this.fieldType = fieldType;
	}

	/**
	 * Creates the loaders of the sources the app can search. Each call makes them anew, from
	 * the sign-ins saved by then.
	 */
	public static synchronized void init() {
		ADDRESSBOOK.loader = new ContactProviderImpl();
		ADDRESSBOOK.connector = new SilentSearchUi();
		ADDRESSBOOK.actionSection = new NullContactSearch();
		ADDRESSBOOK.profileSection = new NullProfileSearch();
		LINKEDIN.loader = new LinkedInApi(PeopleApp.getAppContext());
		LINKEDIN.connector = new LinkedInConnectHelper(PeopleApp.getAppContext());
		LINKEDIN.actionSection = new LinkedInProfileScreen();
		LINKEDIN.profileSection = new LinkedInAccountScreen();
		FacebookProfileService facebook = new FacebookProfileService(PeopleApp.getAppContext());
		FACEBOOK.loader = facebook;
		FACEBOOK.connector = facebook;
		FACEBOOK.actionSection = new FacebookDetailsScreen();
		FACEBOOK.profileSection = new FacebookProfileScreen();
	}

	public static ContactSource fromCode(int code) {
		for (ContactSource source : values()) {
			if (source.code == code) {
				return source;
			}
		}
		return null;
	}

	public static ContactSource fromId(int id) {
		return fromCode(id);
	}

	/**
	 * Keeps the contact as the profile of its own source for the encounter.
	 */
	public static void saveContact(long id, SocialContact contact) {
		SocialProfileStore.saveProfile(id, contact);
		SocialProfileStore.clearDeleted(contact.getSource(), id);
	}

	public static void attachContact(long id, SocialContact contact) {
		saveContact(id, contact);
	}

	public int getCode() {
		return code;
	}

	public int getId() {
		return code;
	}

	public int getKey() {
		return code;
	}

	public int getFieldType() {
		return fieldType;
	}

	public int getAttributeType() {
		return fieldType;
	}

	public boolean isEnabled() {
		return loader != null;
	}

	public ContactSource getCapabilities() {
		return this;
	}

	public boolean supportsLookup() {
		return loader != null;
	}

	public ProfileLoader getLoader() {
		return loader;
	}

	public ProfileLoader getSearchClient() {
		return loader;
	}

	/**
	 * The sign-in state of the source; null while the source has none.
	 */
	public ProfileLoadListener getConnector() {
		return connector;
	}

	public ProfileLoadListener getLoadListener() {
		return connector;
	}

	public ProfileActionSection getActionSection() {
		return actionSection;
	}

	public SocialNetworkScreen getProfileSection() {
		return profileSection;
	}

	/**
	 * A load waits while the source's sign-in has not completed.
	 */
	public boolean isLoadPending(long id) {
		return connector != null && !connector.isLoaded();
	}

	public SocialContact getContact(long id) {
		return SocialProfileStore.loadProfile(id, this);
	}

	public SocialContact getProfile(long id) {
		return getContact(id);
	}

	public SocialContact loadContact(long id) {
		return getContact(id);
	}

	public SocialContact getLookup(long id) {
		return getContact(id);
	}

	public boolean isLookupStale(long id) {
		return SocialProfileStore.isMarkedForUpdate(id, this);
	}

	public void removeContact(long id) {
		SocialProfileStore.markDeleted(id, this);
	}

	public boolean isDeleted(long id) {
		return SocialProfileStore.isDeleted(id, this);
	}

	/**
	 * The resources hold no source logos, so photos are not watermarked.
	 */
	public Bitmap getWatermark() {
		return null;
	}
}
