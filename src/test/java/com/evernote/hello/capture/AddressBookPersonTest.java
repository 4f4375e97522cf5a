/*
 * Follows the add-from-address-book path to the end. A test contacts provider gets one contact
 * with a structured name and an email. The capture menu's address-book entry lists that contact,
 * and picking it opens the related-meeting screen with the name filled in. Done must lead to the
 * person screen and leave a meeting that EncounterService finds by the email, carrying the
 * contact's display name and a title built from the meeting's own time. addData writes the Data
 * rows that hold the contact's fields.
 */
package com.evernote.hello.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.hello.PeopleActivity;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.PeopleStorage;
import com.evernote.hello.R;
import com.evernote.hello.Screens;
import com.evernote.hello.contact.Contact;
import com.evernote.hello.contact2.TestContactsProvider;
import com.evernote.hello.ui.capture.AddFromAddressBookFragment;
import com.evernote.hello.ui.capture.CaptureMenuFragment;
import com.evernote.hello.ui.capture.CaptureRelatedEncounterFragment;
import com.evernote.hello.ui.encounter.EncounterFragment;
import com.evernote.sdk.EncounterService;
import com.evernote.sdk.SettingsStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * instrumentedPackages has Robolectric also instrument classes from the named package, besides its
 * defaults.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evernote.sdk.people")
public class AddressBookPersonTest {

    @After
    public void tearDown() throws Exception {
        PeopleStorage.settle();
    }

    @Test
    public void contactPickedFromTheAddressBookIsSaved() throws Exception {
        // The profile flag is set before the activity is built, so it is already in place when the
        // activity starts.
        PeopleStorage.signIn("addressbook-user");
        SettingsStore.setProfileFilled(PeopleApp.getAppContext(), true);
        // Registers TestContactsProvider under the contacts authority, so both the inserts below
        // and the app's ContactsContract queries reach it.
        Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        ContentResolver resolver = PeopleApp.getAppContext().getContentResolver();
        ContentValues row = new ContentValues();
        row.put("display_name", "Dana Kerr");
        // parseId takes the new contact's id from the returned URI; the Data rows point back to it
        // through contact_id.
        long id = ContentUris.parseId(resolver.insert(ContactsContract.Contacts.CONTENT_URI, row));
        // For a StructuredName row, data1 is the display name, data2 the given name and data3 the
        // family name; the Email row fills only data1, the address.
        addData(resolver, id, StructuredName.CONTENT_ITEM_TYPE, "Dana Kerr", "Dana", "Kerr");
        addData(resolver, id, Email.CONTENT_ITEM_TYPE, "dana@kerr.example", null, null);

        PeopleActivity activity = Robolectric.buildActivity(PeopleActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.beginTransaction().add(R.id.fragment_container, new CaptureMenuFragment(), "menu").addToBackStack(null).commit();
        ShadowLooper.idleMainLooper();
        // Each click commits a fragment transaction, which runs only when the main looper idles.
        activity.findViewById(R.id.capture_menu_address_book).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) fm.findFragmentByTag(AddFromAddressBookFragment.class.getSimpleName()).getView()
                .findViewById(R.id.search_result_list);
        // The adapter must hold two items for the one contact inserted, and the click below picks
        // position 1.
        Screens.waitFor(100, () -> list.getAdapter().getCount() == 2);
        // With a null view, performItemClick passes position 1 and id 1 to the list's item click
        // listener.
        list.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();

        View screen = fm.findFragmentByTag(CaptureRelatedEncounterFragment.TAG).getView();
        TextView name = (TextView) screen.findViewById(R.id.capture_related_encounter_display_name);
        // Waits for the display name to be filled in before pressing Done.
        Screens.waitFor(100, () -> "Dana Kerr".contentEquals(name.getText()));
        Screens.click(screen, "Done");
        Screens.waitFor(100, () -> fm.findFragmentByTag(EncounterFragment.class.getSimpleName()) != null);
        assertNotNull(fm.findFragmentByTag(EncounterFragment.class.getSimpleName()));
        // Looks up the new meeting by the inserted email and takes the first hit.
        List<Contact> saved = EncounterService.findEncountersByEmail("dana@kerr.example");
        assertEquals("Dana Kerr", saved.get(0).getDisplayAs());
        // The meeting is titled with its own time.
        Contact meeting = EncounterService.getEncounter(saved.get(0).getContactId());
        // The expected title is "Met", the display name, "at", then the time as h:mm a; a
        // timestamp at 14:05 gives "at 2:05 PM". It is built from the stored timestamp, so the
        // check does not depend on when the test runs.
        assertEquals("Met Dana Kerr at " + new SimpleDateFormat("h:mm a").format(new Date(meeting.getTimestamp())), meeting.getTitle());
    }

    /**
     * Inserts one ContactsContract.Data row for the contact; a null column is stored as null.
     */
    private static void addData(ContentResolver resolver, long contactId, String mimetype, String data1, String data2, String data3) {
        ContentValues data = new ContentValues();
        data.put("contact_id", contactId);
        data.put("mimetype", mimetype);
        data.put("data1", data1);
        data.put("data2", data2);
        data.put("data3", data3);
        resolver.insert(ContactsContract.Data.CONTENT_URI, data);
    }
}
