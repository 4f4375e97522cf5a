/*
 * Mutable holder for one contact while the lookup chain assembles it.
 * ContactSearcher.toContactRecord and the query handlers set the single-value fields, and
 * addresses are appended to the lists.
 */
package com.evernote.hello.contactsearch;

import com.evernote.hello.contact2.ProfilePhoto;

import java.util.ArrayList;
import java.util.List;

public final class ContactRecord {
    /**
     * Stays 0 until a lookup sets it; the photo queries append it to the contacts URI.
     */
    private long id;
    private String displayName;
    private String firstName;
    private String lastName;
    /**
     * The lookup chain treats a photo with a URL as replaceable, while a photo without one is kept
     * and leads straight to reporting the record.
     */
    private ProfilePhoto photo;
    private ProfilePhoto alternatePhoto;
    private String companyName;
    private String jobTitle;
    private Boolean resolved = null;
    /**
     * The three lists start empty and have no setters, so their getters never return null; callers
     * check them with contains before adding, to avoid duplicates.
     */
    private List<String> phoneNumbers = new ArrayList<String>();
    private List<String> emails = new ArrayList<String>();
    private List<String> websites = new ArrayList<String>();

    private long pendingQueryId = -1;

    public final void setId(long id) {
        this.id = id;
    }

    public final long getId() {
        return id;
    }

    public final void setDisplayName(String name) {
        displayName = name;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final void setFirstName(String name) {
        firstName = name;
    }

    public final String getFirstName() {
        return firstName;
    }

    public final void setLastName(String name) {
        lastName = name;
    }

    public final String getLastName() {
        return lastName;
    }

    public final void setPhoto(ProfilePhoto photo) {
        this.photo = photo;
    }

    public final ProfilePhoto getPhoto() {
        return photo;
    }

    public final void setAlternatePhoto(ProfilePhoto photo) {
        alternatePhoto = photo;
    }

    public final ProfilePhoto getAlternatePhoto() {
        return alternatePhoto;
    }

    public final void setCompanyName(String name) {
        companyName = name;
    }

    public final String getCompanyName() {
        return companyName;
    }

    public final void setJobTitle(String title) {
        jobTitle = title;
    }

    public final String getJobTitle() {
        return jobTitle;
    }

    public final void addPhoneNumber(String num) {
        phoneNumbers.add(num);
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes show up in the record.
     */
    public final List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public final void addEmail(String email) {
        emails.add(email);
    }

    public final List<String> getEmails() {
        return emails;
    }

    public final void addWebsite(String website) {
        websites.add(website);
    }

    public final List<String> getWebsites() {
        return websites;
    }
}
