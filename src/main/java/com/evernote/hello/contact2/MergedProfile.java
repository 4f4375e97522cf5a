/*
 * Collects the fields that ProfileTasks.mergeProfile gathers from several SocialContact objects
 * into one view of a person. Fields start null or as empty containers and are filled by setters
 * and add methods. The getters hand back the live collections, not copies. Primary and secondary
 * each pair a text with the source it came from.
 */
package com.evernote.hello.contact2;

import android.util.Pair;

import com.evernote.hello.social.EmailAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class MergedProfile {

    private String id;
    private String name;
    /**
     * mergeProfile stores a company or work affiliation name here and a job title in secondary,
     * each tagged with its source.
     */
    private Pair<ContactSource, String> primary;
    private Pair<ContactSource, String> secondary;
    /**
     * Both photos start as empty ProfilePhoto objects with blank urls, so mergeProfile can call
     * isUrlBlank without a null check.
     */
    private ProfilePhoto photo = new ProfilePhoto();
    private ProfilePhoto backgroundPhoto = new ProfilePhoto();
    /**
     * Neither LinkedInPhone nor Url overrides equals, so these sets drop a duplicate only when the
     * same instance is added twice.
     */
    private Set<LinkedInPhone> phones = new HashSet<>();
    private Set<Url> urls = new HashSet<>();
    private Collection<EmailAddress> emails = new ArrayList<>();
    private String headline;
    /**
     * Each entry pairs a source with the email of a contact from that source.
     */
    private Collection<Pair<ContactSource, String>> addresses = new ArrayList<>();
    private String title;
    private String location;

    public final String getId() {
		return id;
	}

	public final void setId(String id) {
		this.id = id;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final Pair<ContactSource, String> getPrimary() {
		return primary;
	}

	public final void setPrimary(ContactSource source, String text) {
		this.primary = new Pair<ContactSource, String>(source, text);
	}

	public final Pair<ContactSource, String> getSecondary() {
		return secondary;
	}

	public final void setSecondary(ContactSource source, String text) {
		this.secondary = new Pair<ContactSource, String>(source, text);
	}

	public final ProfilePhoto getPhoto() {
		return photo;
	}

	public final void setPhoto(ProfilePhoto photo) {
		this.photo = photo;
	}

	public final ProfilePhoto getBackgroundPhoto() {
		return backgroundPhoto;
	}

	public final void setBackgroundPhoto(ProfilePhoto backgroundPhoto) {
		this.backgroundPhoto = backgroundPhoto;
	}

	public final Collection<LinkedInPhone> getPhones() {
		return phones;
	}

	public final void addPhone(LinkedInPhone phone) {
		this.phones.add(phone);
	}

	/**
	 * Returns the live list of e-mail addresses; callers' changes affect this profile.
	 */
	public final Collection<EmailAddress> getEmails() {
		return emails;
	}

	public final Collection<Url> getUrls() {
		return urls;
	}

	public final void addUrl(Url url) {
		this.urls.add(url);
	}

	public final String getHeadline() {
		return headline;
	}

	public final void setHeadline(String headline) {
		this.headline = headline;
	}

	public final Collection<Pair<ContactSource, String>> getAddresses() {
		return addresses;
	}

	public final void addAddress(Pair<ContactSource, String> address) {
		this.addresses.add(address);
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns true until mergeProfile adds the first address pair.
	 */
	public final boolean hasNoAddresses() {
		return addresses.isEmpty();
	}

	public final String getLocation() {
		return location;
	}

	public final void setLocation(String location) {
		this.location = location;
	}

}
