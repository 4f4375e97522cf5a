/*
 * Holds one person for the people lists, with every field set once in the constructor. Several
 * getters are aliases that return the same field: the display, given and family names and the
 * avatar check each have two of them. The avatar string itself has no getter, so only its presence
 * is exposed.
 */
package com.evernote.hello.ui.adapters;

/**
 * A person met around the same time as an encounter, as the people lists show them.
 */
public final class Person {

    private final long id;
    private final String avatar;
    private final String displayName;
    private final String givenName;
    private final String familyName;
    private final String location;
    private final String jobTitle;
    private final String company;

    public Person(long id, String avatar, String displayName, String givenName, String familyName,
            String location, String jobTitle, String company) {
        this.id = id;
        this.avatar = avatar;
        this.displayName = displayName;
        this.givenName = givenName;
        this.familyName = familyName;
        this.location = location;
        this.jobTitle = jobTitle;
        this.company = company;
    }

    public final long getId() {
        return id;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final String getName() {
        return displayName;
    }

    public final String getGivenName() {
        return givenName;
    }

    public final String getFirstName() {
        return givenName;
    }

    public final String getFamilyName() {
        return familyName;
    }

    public final String getLastName() {
        return familyName;
    }

    public final String getLocation() {
        return location;
    }

    public final String getJobTitle() {
        return jobTitle;
    }

    public final String getCompany() {
        return company;
    }

    /**
     * Only null counts as no avatar, so an empty string still returns true.
     */
    public final boolean hasAvatar() {
        return avatar != null;
    }

    public final boolean hasPhoto() {
        return avatar != null;
    }
}
