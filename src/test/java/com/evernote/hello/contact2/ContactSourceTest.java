/*
 * Checks contact lookup across the address book, LinkedIn and Facebook sources. setUp points both
 * social APIs at a local SocialStandIn server, stores access tokens in the settings preferences,
 * registers TestContactsProvider for the contacts authority and calls ContactSource.init, in that
 * order. addContact inserts a raw contact with an email and a structured name through the content
 * resolver. The tests search all sources and merge the results, query the address book loader
 * alone, and search the LinkedIn loader by keyword.
 */
package com.evernote.hello.contact2;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.evernote.hello.PeopleApp;
import com.evernote.sdk.SettingsStore;
import com.evernote.stub.social.SocialStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleApp.class, instrumentedPackages = "com.evernote.sdk.social") // own sandbox: the social URLs are read once per class loader
public class ContactSourceTest {
    /**
     * Static, so the server starts and the two system properties are set only once per class
     * loader, before the first init.
     */
    private static String url;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        if (url == null) {
            url = SocialStandIn.start(0);
            System.setProperty("linkedin.api.url", url);
            System.setProperty("facebook.api.url", url);
        }
        // The tokens are written before init in every test; commit writes them synchronously.
        SettingsStore.getPreferences().edit().putString("linkedInAccessToken", "t").putString("linkedInSecret", "s")
            .putString("facebook_access_token", "f").commit();
        Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        resolver = PeopleApp.getAppContext().getContentResolver();
        ContactSource.init();
    }

    private void addContact(long contactId, String accountType, String email, String given, String family) {
        ContentValues raw = new ContentValues();
        raw.put("contact_id", contactId);
        raw.put("account_type", accountType);
        // The id of the new raw contact is the last segment of the URI returned by insert.
        long rawId = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw));
        addData(rawId, Email.CONTENT_ITEM_TYPE, email, null, null);
        // For a structured name, data1 is the display name, data2 the given name and data3 the
        // family name; for an email, data1 is the address.
        addData(rawId, StructuredName.CONTENT_ITEM_TYPE, given + " " + family, given, family);
    }

    private void addData(long rawId, String mimetype, String data1, String data2, String data3) {
        ContentValues data = new ContentValues();
        data.put("raw_contact_id", rawId);
        data.put("mimetype", mimetype);
        data.put("data1", data1);
        data.put("data2", data2);
        data.put("data3", data3);
        resolver.insert(ContactsContract.Data.CONTENT_URI, data);
    }

    @Test
    public void findsAPersonByEmailInEverySourceAndMergesTheProfiles() {
        addContact(1, "com.google", "ann@acme.example", "Annie", "Lee");
        SearchRequest request = new SearchRequest();
        request.start(Collections.singletonList("ann@acme.example"));
        Collection<SocialContact> found = request.collectResults(true);

        Set<ContactSource> sources = EnumSet.noneOf(ContactSource.class);
        for (SocialContact contact : found) {
            sources.add(contact.getSource());
        }
        // EnumSet equality requires exactly these three sources: none missing and no others.
        assertEquals(EnumSet.of(ContactSource.ADDRESSBOOK, ContactSource.LINKEDIN, ContactSource.FACEBOOK), sources);
        MergedProfile merged = ProfileTasks.mergeProfiles(found);
        // The merged id is the given name "Annie" from the address book entry, while the primary
        // pair comes from LinkedIn with "Acme" and the location is "Cambridge".
        assertEquals("Annie", merged.getId());
        assertEquals(ContactSource.LINKEDIN, merged.getPrimary().first);
        assertEquals("Acme", merged.getPrimary().second);
        assertEquals("Cambridge", merged.getLocation());
    }

    @Test
    public void addressBookPrefersContactsOfTheSyncAccount() {
        addContact(1, "com.google", "bob@acme.example", "Bob", "Stone");
        // Both raw contacts share one email, but only the "com.google" contact, "Bob", must be
        // returned.
        addContact(2, "com.other", "bob@acme.example", "Robert", "Stone");
        ProfileResult result = ContactSource.ADDRESSBOOK.getLoader().loadForContacts(Collections.singletonList("bob@acme.example"));
        assertEquals(1, result.getProfiles().size());
        assertEquals("Bob", result.getProfiles().iterator().next().getFirstName());
    }

    @Test
    public void searchesLinkedInByKeyword() {
        // The keyword "acme" is sent to the LinkedIn loader, which must return two profiles.
        ProfileResult result = ContactSource.LINKEDIN.getLoader().loadForContacts(Collections.singletonList("acme"));
        assertEquals(2, result.getProfiles().size());
    }
}
