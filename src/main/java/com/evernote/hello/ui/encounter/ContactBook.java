/*
 * Holds the profile fields being edited for an encounter: lists of email, phone, twitter and other
 * entries, one account entry per ContactSource, and single string fields such as name, job title,
 * location, company and note. Raw values enter through addValue or ready entries through addEntry,
 * and both pass through dispatch, which sorts each entry by its type and drops blank values. The
 * getters return the live lists and map, so callers share the same state. isSameAs compares two
 * books field by field, and hasContent tells the encounter handler whether there is anything to
 * save.
 */
package com.evernote.hello.ui.encounter;

import android.text.TextUtils;

import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.ui.social.profilescreen.SocialProfileData;
import com.evernote.hello.ui.social.profilescreen.SocialProfileItem;
import com.evernote.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the current state of the profile, as editted by the user.
 * 
 */
final class ContactBook implements SocialProfileData {

    /**
     * Email entries of type 0 with non-blank values, kept in insertion order; isSameAs compares
     * them index by index, so order matters.
     */
    @SuppressWarnings("unchecked")
    private List emails;

    @SuppressWarnings("unchecked")
    private List phones;

    @SuppressWarnings("unchecked")
    private List twitters;

    /**
     * Entries whose type matches no case in dispatch, such as the labelled type -2 entries, land
     * here if their value is non-blank.
     */
    @SuppressWarnings("unchecked")
    private List others;

    /**
     * One entry per ContactSource; a second entry of the same type replaces the first rather than
     * adding to it.
     */
    private Map accountsByType;

    @SuppressWarnings("unchecked")
    private String name;

    @SuppressWarnings("unchecked")
    private String jobTitle;

    @SuppressWarnings("unchecked")
    private String location;

    @SuppressWarnings("unchecked")
    private String company;

    @SuppressWarnings("unchecked")
    private String note;

    /**
     * Passed to every ContactEntry built by addValue, whose constructor takes its click listeners
     * from it.
     */
    final EncounterFragment fragment;

    public ContactBook(EncounterFragment fragment) {
        this.fragment = fragment;
        this.emails = new ArrayList();
        this.phones = new ArrayList();
        this.twitters = new ArrayList();
        this.others = new ArrayList();
        this.accountsByType = new HashMap();
    }

    /**
     * The ContactEntry constructor picks icon, hint and listener from addrType before dispatch
     * files the entry.
     */
    @SuppressWarnings("unchecked")
    public final void addValue(String value, int addrType) {
        dispatch(new ContactEntry(fragment, value, addrType));
    }

    @SuppressWarnings("unchecked")
	public final void addEntry(ContactEntry entry) {
        dispatch(entry);
    }

    /**
     * Types 0, 1 and 2 append to lists, 4 to 10 replace an account entry, and -3, -4 and -5 go to
     * setters without any blank check, so a blank or null value can overwrite the job title,
     * company or note. For example, type 7 with "abc" is stored under WEIBO, and type 2 with "" is
     * dropped.
     */
    @SuppressWarnings("unchecked")
    private void dispatch(ContactEntry entry) {
        switch (entry.type) {
            case 0:
                if (!StringUtils.isBlank(entry.value)) {
                    this.emails.add(entry);
                }
                break;
            case 1:
                if (!StringUtils.isBlank(entry.value)) {
                    this.phones.add(entry);
                }
                break;
            case 2:
                // A handle that is only "@" counts as empty and is skipped.
                if (!StringUtils.isBlank(entry.value) && !entry.value.equals("@")) {
                    this.twitters.add(entry);
                }
                break;
            // The setter's changed flag is ignored here.
            case -3:
                this.setJobTitle(entry.value);
                break;
            case -4:
                this.setCompany(entry.value);
                break;
            case -5:
                this.setNote(entry.value);
                break;
            case 4:
                if (entry != null && !StringUtils.isBlank(entry.value)) {
                    this.accountsByType.put(ContactSource.LINKEDIN, entry);
                }
                break;
            case 5:
                if (entry != null && !StringUtils.isBlank(entry.value)) {
                    this.accountsByType.put(ContactSource.FACEBOOK, entry);
                }
                break;
            case 6:
                if (entry != null && !StringUtils.isBlank(entry.value)) {
                    this.accountsByType.put(ContactSource.MIXI, entry);
                }
                break;
            case 7:
                if (entry != null && !StringUtils.isBlank(entry.value)) {
                    this.accountsByType.put(ContactSource.WEIBO, entry);
                }
                break;
            case 8:
                if (entry != null && !StringUtils.isBlank(entry.value)) {
                    this.accountsByType.put(ContactSource.RENREN, entry);
                }
                break;
            case 9:
                if (entry != null && !StringUtils.isBlank(entry.value)) {
                    this.accountsByType.put(ContactSource.WEIXIN, entry);
                }
                break;
            case 10:
                if (entry != null && !StringUtils.isBlank(entry.value)) {
                    this.accountsByType.put(ContactSource.VK, entry);
                }
                break;
            default:
                if (!StringUtils.isBlank(entry.value)) {
                    // This is something else
                    this.others.add(entry);
                }
                break;
        }
    }

    /**
     * Only the collections are emptied; name, job title, location, company and note keep their
     * values, so hasContent can still return true afterwards.
     */
    @SuppressWarnings("unchecked")
    public final void clear() {
        this.emails.clear();
        this.phones.clear();
        this.twitters.clear();
        this.others.clear();
        this.accountsByType.clear();
    }

    /**
     * Returns the map itself, so changes made by callers and by removeAccount are seen on both
     * sides.
     */
    @Override
	public final Map getAccounts() {
        return this.accountsByType;
    }

    @SuppressWarnings("unchecked")
	@Override
	public final List getEmails() {
        return this.emails;
    }

    @SuppressWarnings("unchecked")
	@Override
	public final List getPhones() {
        return this.phones;
    }

    @SuppressWarnings("unchecked")
    public final List getTwitters() {
        return this.twitters;
    }

    /**
     * Builds a new list of plain values in entry order; entries with null values add null.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public final List getEmailValues() {
        List values = new ArrayList();
        for (SocialProfileItem item : (List<SocialProfileItem>) this.emails) {
            values.add(item.getValue());
        }
        return values;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public final List getPhoneValues() {
        List values = new ArrayList();
        for (SocialProfileItem item : (List<SocialProfileItem>) this.phones) {
            values.add(item.getValue());
        }
        return values;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public final List getTwitterValues() {
        List values = new ArrayList();
        for (SocialProfileItem item : (List<SocialProfileItem>) this.twitters) {
            values.add(item.getValue());
        }
        return values;
    }

    /**
     * Case-insensitive match against each email; a blank argument returns false and entries with
     * null values are skipped.
     */
    @SuppressWarnings("unchecked")
    public final boolean hasEmail(String addr) {
        if (StringUtils.isBlank(addr)) {
            return false;
        }

        for (SocialProfileItem entry : (List<SocialProfileItem>) this.emails) {
            if (entry.getValue() == null) {
                continue;
            }
            if (addr.equalsIgnoreCase(entry.getValue())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses StringUtils.phoneNumbersEqual instead of plain string equality, the same rule
     * valuesMatch applies to type 1 entries.
     */
    @SuppressWarnings("unchecked")
    public final boolean hasPhone(String phone) {
        if (StringUtils.isBlank(phone)) {
            return false;
        }

        for (SocialProfileItem entry : (List<SocialProfileItem>) this.phones) {
            if (entry.getValue() == null) {
                continue;
            }
            if (StringUtils.phoneNumbersEqual(phone, entry.getValue())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same rule as hasEmail: blank input is false and the match ignores case.
     */
    @SuppressWarnings("unchecked")
    public final boolean hasTwitter(String handle) {
        if (StringUtils.isBlank(handle)) {
            return false;
        }

        for (SocialProfileItem entry : (List<SocialProfileItem>) this.twitters) {
            if (entry.getValue() == null) {
                continue;
            }
            if (handle.equalsIgnoreCase(entry.getValue())) {
                return true;
            }
        }

        return false;
    }

    public final boolean hasAccount(ContactSource accountType) {
        return this.accountsByType.containsKey(accountType);
    }

    /**
     * True only when an entry was mapped to that source; the entry is removed either way.
     */
    public final boolean removeAccount(ContactSource accountType) {
        return this.accountsByType.remove(accountType) != null;
    }

    /**
     * A null argument throws IllegalArgumentException. Equal list sizes are required first, then
     * entries are paired by index, so [a, b] against [b, a] returns false. After the lists,
     * location, company and note are compared trimmed and case-sensitive. Name, job title, others
     * and accounts are not compared.
     */
    @SuppressWarnings("unchecked")
    public final boolean isSameAs(ContactBook profileState) {

        if (profileState == null) {
            throw new IllegalArgumentException();
        }

        if (profileState.emails.size() != this.emails.size()
                || profileState.phones.size() != this.phones.size()
                || profileState.twitters.size() != this.twitters.size()) {
            return false;
        }

        int count = this.emails.size();
        for (int i = 0; i < count; ++i) {
            if (!valuesMatch((SocialProfileItem)this.emails.get(i),
                    (SocialProfileItem)profileState.emails.get(i))) {
                return false;
            }
        }

        count = this.phones.size();
        for (int i = 0; i < count; ++i) {
            if (!valuesMatch((SocialProfileItem)this.phones.get(i),
                    (SocialProfileItem)profileState.phones.get(i))) {
                return false;
            }
        }

        count = this.twitters.size();
        for (int i = 0; i < count; ++i) {
            if (!valuesMatch((SocialProfileItem)this.twitters.get(i),
                    (SocialProfileItem)profileState.twitters.get(i))) {
                return false;
            }
        }

        // Reads the other book's location through its getter and this book's from the field;
        // company and note follow the same pattern.
        if (!StringUtils.equalsTrimmedCaseSensitive(profileState.getLocation(),
                this.location)) {
            return false;
        }

        if (!StringUtils.equalsTrimmedCaseSensitive(profileState.getCompany(),
                this.company)) {
            return false;
        }

        return StringUtils.equalsTrimmedCaseSensitive(profileState.getNote(),
                this.note);
    }

    /**
     * True if any collection is non-empty or the name or job title is non-blank; location, company
     * or note alone do not count as content.
     */
    @SuppressWarnings("unchecked")
    public final boolean hasContent() {
        return !this.emails.isEmpty() || !this.phones.isEmpty()
                || !this.twitters.isEmpty() || !this.others.isEmpty()
                || !this.accountsByType.isEmpty()
                || !StringUtils.isBlank(this.name)
                || !StringUtils.isBlank(this.jobTitle);
    }

    /**
     * Decides equality for one pair of entries at the same index in isSameAs.
     */
    private static boolean valuesMatch(SocialProfileItem first,
            SocialProfileItem second) {
        // Holds when exactly one side is null, which is a mismatch; two nulls pass on to the next
        // check and match.
        if ((first != null || second != null)
                && (first == null || second == null)) {
            return false;
        }

        if (first == null) {
            return true;
        }

        // phone entries are compared as phone numbers
        if (first.getType() == 1) {
            return StringUtils.phoneNumbersEqual(first.getValue(),
                    second.getValue());
        }

        return equalsNullSafe(first.getValue(),
                second.getValue());
    }

    private static boolean equalsNullSafe(String first, String second) {
        if (first == null && second == null) {
            return true;
        }

        if (first == null || second == null) {
            return false;
        }

        return first.equalsIgnoreCase(second);
    }

    /**
     * Unlike the other setters, this one assigns unconditionally and reports nothing.
     */
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Returns true only on a change per TextUtils.equals, which treats two nulls as equal: setting
     * "CEO" over "CEO" returns false and leaves the field alone.
     */
    public final boolean setJobTitle(String title) {
        if (!TextUtils.equals(this.jobTitle, title)) {
            this.jobTitle = title;
            return true;
        }

        return false;
    }

    @Override
	public final String getName() {
        return this.name;
    }

    @Override
	public final String getJobTitle() {
        return this.jobTitle;
    }

    public final boolean setLocation(String value) {
        if (!TextUtils.equals(this.location, value)) {
            this.location = value;
            return true;
        }

        return false;
    }

    public final boolean setCompany(String value) {
        if (!TextUtils.equals(this.company, value)) {
            this.company = value;
            return true;
        }

        return false;
    }

    public final boolean setNote(String value) {
        if (!TextUtils.equals(this.note, value)) {
            this.note = value;
            return true;
        }

        return false;
    }

    @Override
    public final String getLocation() {
        return this.location;
    }

    @Override
	public final String getCompany() {
        return this.company;
    }

    /**
     * Private, but isSameAs calls it on the other book because it is the same class.
     */
    private String getNote() {
        return this.note;
    }
}
