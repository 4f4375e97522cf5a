/*
 * Saves people met and the owner's profile through EncounterDao and reads them back. setUp signs
 * in a new numbered user before each test and takes the DAO from that user's EncounterDatabase.
 * person and item build the inputs to save. The first test saves two meetings under one name and
 * checks the stored fields, the attributes, the headshot file, the linking between the meetings
 * and the mosaic data. The second saves only a profile and reads it back as the active profile.
 */
package com.evernote.hello.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.evernote.client.dao.DaoFactory;
import com.evernote.hello.PeopleStorage;
import com.evernote.client.dao2.AccountStore;
import com.evernote.client.dao2.ClientNotebook;
import com.evernote.client.session.LoginInfo;
import com.evernote.hello.PeopleApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** Saves people met and the owner's profile through EncounterDao, as EncounterService does, and reads them back. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evernote.sdk.people")
public class EncounterStoreTest {
    /**
     * Static, so the count survives the new instance JUnit creates for each test; each setUp signs
     * in "store-user1", "store-user2" and so on.
     */
    private static int users;
    private EncounterDatabase db;
    private EncounterDao dao;

    @Before
    public void setUp() throws Exception {
        LoginInfo login = PeopleStorage.signIn("store-user" + ++users);
        db = (EncounterDatabase) DaoFactory.createDao(login);
        dao = db.getNoteResourceDao();
    }

    private static Contact person(String name, String place, long met) {
        Contact c = new Contact();
        c.setCreated(met);
        c.setDisplayAs(name);
        // The given name is the first word of the name, so "Ada Lovelace" gives "Ada", and a
        // one-word name gives itself.
        c.setGivenName(name.split(" ")[0]);
        c.setPlace(place);
        return c;
    }

    private static AttachmentItem item(int type, String value) {
        AttachmentItem item = new AttachmentItem();
        item.setType(type);
        item.setValue(value);
        return item;
    }

    @Test
    public void meetingsOfOnePersonAreStoredAndLinked() throws Exception {
        List<AttachmentItem> items = new ArrayList<AttachmentItem>();
        // Two attachment items, of types 0 and 1, which the attribute table count below must both
        // reflect.
        items.add(item(0, "ada@example.com"));
        items.add(item(1, "+1 555 0100"));
        // The returned id is the key used below to read the note, its attributes and its headshot
        // paths.
        long first = dao.saveEncounter(person("Ada Lovelace", "Cafe", 1600000000000L), items, "image/jpeg",
                Collections.singletonList(new byte[] { 1, 2, 3 }));

        Contact read = (Contact) dao.getEncounterNote(first);
        assertEquals("Ada", read.getGivenName());
        assertEquals("Cafe", read.getPlace());
        assertFalse(read.getOwner());
        assertEquals("evernote.hello.encounter.2", read.getAttributes().getContentClass());
        assertEquals(2, db.getAttributeTable().getAttributes(first).size());
        // The single three-byte image must have been written to a file on disk.
        assertTrue(new File(dao.getHeadshotPaths(first, false).get(0)).isFile());

        // A second meeting with the same name joins the first one's group.
        long second = dao.saveEncounter(person("Ada Lovelace", "Library", 1700000000000L), null, null, null);
        List<Contact> linked = dao.getLinkedEncounters(second);
        assertEquals(2, linked.size());
        // The list puts the later meeting, at the Library, first.
        assertEquals("Library", linked.get(0).getPlace());
        // Each meeting is a separate mosaic entry, so there are two.
        assertEquals(2, dao.queryMosaicData().size());
    }

    @Test
    public void ownerProfileIsTheActiveOne() throws Exception {
        HelloContact me = new HelloContact();
        me.setDisplayAs("Grace Hopper");
        me.setGreeting("Nice to meet you");
        dao.saveProfile(me, null, null, null);

        HelloContact active = dao.getActiveProfile();
        assertEquals("Grace Hopper", active.getDisplayAs());
        assertEquals("Nice to meet you", active.getGreeting());
        // With only the owner profile saved, the mosaic query returns null rather than an empty
        // list.
        assertNull(dao.queryMosaicData());
    }
}
