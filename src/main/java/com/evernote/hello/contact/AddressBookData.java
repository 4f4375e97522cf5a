package com.evernote.hello.contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One group of encounters as a single address book contact. The emails, phones and addresses map
 * each normalized value to the value as typed.
 */
public final class AddressBookData {
    public String displayName;
    public String givenName;
    public String familyName;
    public String title;
    public String organization;
    public String url;
    public String photoPath;
    public long encounterId;
    public final Map<String, String> emails = new HashMap<String, String>();
    public final Map<String, String> phones = new HashMap<String, String>();
    public final Map<String, String> addresses = new HashMap<String, String>();
    public final List<String> noteGuids = new ArrayList<String>();
}
