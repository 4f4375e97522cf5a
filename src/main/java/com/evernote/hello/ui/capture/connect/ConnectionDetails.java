/*
 * Holds one person's profile values plus a kind code, an active flag and a last-seen time, each
 * read and written through plain accessors. Equality and hashing look only at the first and last
 * name and ignore case, so two instances with different phones, photos or kinds are equal and hash
 * alike. Every field starts null except kind, active (true) and lastSeen (-1). Setters store the
 * given String, List and array references as they are, without copying or checking them.
 */
package com.evernote.hello.ui.capture.connect;

import java.util.List;
import java.util.Locale;

public final class ConnectionDetails {

    /**
     * Set by the constructor (0 through the no-argument one) and by setKind; no range is checked
     * here.
     */
    private int kind;
    /**
     * True from construction; deactivate is the only code that changes it, and only to false.
     */
    private boolean active;
    /**
     * Holds -1 until setLastSeen is called; no unit or range is enforced on the stored value.
     */
    private long lastSeen;
    
    // Contact info
    private String firstName;
    private String lastName;
    private String phoneNumber;
    private String company;
    private String jobTitle;
    private String photoUrl;
    /**
     * getAvatar and setAvatar hand over the array itself, so a caller's later writes to it show up
     * in this object.
     */
    private byte[] avatar;
    private String address;
    private String city;
    private String region;
    private String country;
    private String zipCode;
    private String timeZone;
    
    /**
     * Raw lists with no element type fixed here; they are stored and returned by reference, so
     * changes made by a holder are shared.
     */
    private List interests;
    private List skills;
    private List links;
    private List hobbies;
    
    private String bio;
    
    /**
     * The explicit null assignments match Java's defaults; the state that differs from them is
     * active = true, lastSeen = -1 and the given kind.
     */
    public ConnectionDetails(int kind) {
        firstName = null;
        lastName = null;
        phoneNumber = null;
        
        company = null;
        jobTitle = null;
        
        interests = null;
        photoUrl = null;
        skills = null;
        bio = null;
        links = null;
        hobbies = null;
        
        city = null;
        region = null;
        country = null;
        address = null;
        zipCode = null;
        timeZone = null;
        
        avatar = null;
        
        this.active = true;
        this.lastSeen = -1;
        this.kind = kind;
    }
    
    /**
     * Delegates with kind 0, so both constructors give the same start state apart from kind.
     */
    public ConnectionDetails() {
        this(0);
    }
    
    /**
     * Accepts any value, including the -1 the constructor uses before a time is known.
     */
    public final void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }
    
    public final long getLastSeen() {
        return this.lastSeen;
    }
    
    public final void setKind(int kind) {
        this.kind = kind;
    }

    public final int getKind() {
        return kind;
    }

    /**
     * One-way: no method in this class sets active back to true.
     */
    public final void deactivate() {
        this.active = false;
    }

    public final boolean isActive() {
        return active;
    }

    public final void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public final String getFirstName() {
        return firstName;
    }

    public final void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public final String getLastName() {
        return lastName;
    }

    public final void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public final String getPhoneNumber() {
        return phoneNumber;
    }

    public final void setCompany(String company) {
        this.company = company;
    }

    public final String getCompany() {
        return company;
    }

    public final void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public final String getJobTitle() {
        return jobTitle;
    }

    public final void setInterests(List interests) {
        this.interests = interests;
    }

    public final List getInterests() {
        return interests;
    }

    public final void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public final String getPhotoUrl() {
        return photoUrl;
    }

    public final void setSkills(List skills) {
        this.skills = skills;
    }

    public final List getSkills() {
        return skills;
    }

    public final void setBio(String bio) {
        this.bio = bio;
    }

    public final String getBio() {
        return bio;
    }

    public final void setLinks(List links) {
        this.links = links;
    }

    public final List getLinks() {
        return links;
    }

    public final void setHobbies(List hobbies) {
        this.hobbies = hobbies;
    }

    public final List getHobbies() {
        return hobbies;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final String getCity() {
        return city;
    }

    public final void setRegion(String region) {
        this.region = region;
    }

    public final String getRegion() {
        return region;
    }

    public final void setCountry(String country) {
        this.country = country;
    }

    public final String getCountry() {
        return country;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final String getAddress() {
        return address;
    }

    public final void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public final String getZipCode() {
        return zipCode;
    }

    public final void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public final String getTimeZone() {
        return timeZone;
    }

    public final byte[] getAvatar() {
        return avatar;
    }

    public final void setAvatar(byte[] avatar) {
        this.avatar = avatar;
    }
    
    /**
     * Starts at 17 and folds in the first and last name, lower-cased as equals compares them,
     * with factor 31; a null name adds 0. No other field is included.
     */
    @Override
    public final int hashCode() {
        int result = 17;
        result = 31 * result + (firstName == null ? 0 : firstName.toLowerCase(Locale.ROOT).hashCode());
        result = 31 * result + (lastName == null ? 0 : lastName.toLowerCase(Locale.ROOT).hashCode());
        return result;
    }
    
    /**
     * The same object is equal at once; null or any object that is not a ConnectionDetails is
     * unequal, because instanceof is false for both.
     */
    @Override
    public final boolean equals(Object other)
    {
        if (this == other)
            return true;
        else if (!(other instanceof ConnectionDetails))
            return false;
        else
        {
            ConnectionDetails info = (ConnectionDetails)other;
            // Each name must be null on both sides or match ignoring case, so "Ann"/"Lee" equals
            // "ANN"/"lee", while "Ann" with no last name differs from "Ann"/"Lee"; phone, kind and
            // every other field are ignored.
            return (firstName == null ? info.getFirstName() == null : firstName.equalsIgnoreCase(info.getFirstName()))
                    && (lastName == null ? info.getLastName() == null : lastName.equalsIgnoreCase(info.getLastName()));
        }
    }
    
    @Override
    public final String toString() {
        // A null name prints as the text "null", e.g. first name "Ann" with no last name gives
        // "Ann null".
        return firstName + " " + lastName;
    }
}
