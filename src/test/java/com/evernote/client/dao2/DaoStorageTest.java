/*
 * Each test starts the console storage, adds a new account through AccountStore and gets that
 * account's AndroidClientDao from DaoFactory. The tests check account lookup and duplicate
 * refusal, unique notebook and tag names, note content and resource files with refusal of a
 * duplicate body, and the upgrade of a database rewritten to the version-3 layout.
 */
package com.evernote.client.dao2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.evernote.client.dao.DaoFactory;
import com.evernote.client.dao.EntityValueException;
import com.evernote.client.dao.ResourceHashException;
import com.evernote.client.session.LoginInfo;

import java.io.ByteArrayInputStream;
import java.io.BufferedReader;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Writes and reads back an account, a notebook, a tag, a note and a resource through the DAOs. */
@RunWith(RobolectricTestRunner.class)
public class DaoStorageTest {
    /**
     * Static and incremented before use, so each setUp in the JVM gets its own username:
     * dao-user1, dao-user2 and so on.
     */
    private static int users;
    private LoginInfo login;
    private AndroidClientDao dao;

    @Before
    public void setUp() throws Exception {
        ConsoleStorage.start();
        LoginInfo info = new LoginInfo(true, "dao-user" + ++users, null, "localhost", null, null, 8443);
        info.setPassword("secret");
        login = AccountStore.getInstance().addAccount(info).getLoginInfo();
        dao = (AndroidClientDao) DaoFactory.createDao(login);
    }

    @Test
    public void accountIsStoredOnce() throws Exception {
        AccountInfo stored = AccountStore.getInstance().getAccount(login.getUsername(), "localhost");
        assertEquals("secret", stored.getLoginInfo().getPassword());
        // An unknown username gives null rather than an exception.
        assertNull(AccountStore.getInstance().getAccount("nobody", "localhost"));
        assertEquals(login.getUsername(), AccountStore.getInstance().getDefaultAccount().getLoginInfo().getUsername());
        try {
            // The same username and host a second time throws EntityValueException.
            AccountStore.getInstance().addAccount(new LoginInfo(true, login.getUsername(), null, "localhost", null, null, 8443));
            fail("duplicate account");
        } catch (EntityValueException expected) {
        }
        // The refused add leaves the default account as it was.
        assertEquals(login.getUsername(), AccountStore.getInstance().getDefaultAccount().getLoginInfo().getUsername());
    }

    @Test
    public void notebookAndTagNamesAreUnique() throws Exception {
        ClientNotebook notebook = new ClientNotebook();
        notebook.setName("Work");
        dao.getNotebookDao().insertNewNotebook(notebook);
        ClientNotebook read = dao.getNotebookDao().getById(notebook.getLocalId());
        assertEquals("Work", read.getName());
        read.setStack("Jobs");
        dao.getNotebookDao().updateNotebook(read);
        assertEquals("Jobs", dao.getNotebookDao().getByName("Work").getStack());
        // An id that was never stored gives null.
        assertNull(dao.getNotebookDao().getById(999));

        ClientTag tag = new ClientTag();
        tag.setName("urgent");
        dao.getTagDao().createTag(tag);
        assertEquals(tag.getLocalId(), dao.getTagDao().findByName("urgent").getLocalId());
        ClientTag again = new ClientTag();
        // "URGENT" differs from "urgent" only by case and is still refused with an SQLException,
        // so tag names are unique whatever their case.
        again.setName("URGENT");
        try {
            dao.getTagDao().createTag(again);
            fail("duplicate tag name");
        } catch (android.database.SQLException expected) {
        }
    }

    @Test
    public void noteKeepsContentFileAndResource() throws Exception {
        ClientNotebook notebook = new ClientNotebook();
        notebook.setName("Notes");
        dao.getNotebookDao().insertNewNotebook(notebook);
        ClientNote note = new ClientNote();
        note.setTitle("Lunch");
        note.setNotebookId(notebook.getLocalId());
        NoteDao notes = dao.getAndroidNoteDao();
        notes.createEmptyNote(note);
        assertEquals("Lunch", notes.getNoteById(note.getLocalId()).getTitle());
        // createEmptyNote has written a content file, whose first line ends with an empty en-note.
        String content = new BufferedReader(notes.openContentReader(note.getLocalId())).readLine();
        assertEquals(true, content.endsWith("<en-note></en-note>"));
        assertNull(notes.getNoteById(999));

        ClientResource resource = new ClientResource();
        resource.setNoteId(note.getLocalId());
        resource.setMime("image/png");
        byte[] body = {1, 2, 3};
        dao.getResourceDao().createResourceFromStream(resource, new ByteArrayInputStream(body));
        ClientResource read = dao.getResourceDao().getResourceById(resource.getLocalId());
        assertEquals(3, read.getData().getSize());
        // The body is stored as a file of its own, three bytes long, beside the size kept in the
        // resource's data.
        assertEquals(3, Files.readAllBytes(dao.getResourceDao().getBodyFile(read.getLocalId()).toPath()).length);
        try {
            ClientResource copy = new ClientResource();
            copy.setNoteId(note.getLocalId());
            // The same bytes under the same note throw ResourceHashException.
            dao.getResourceDao().createResourceFromStream(copy, new ByteArrayInputStream(body));
            fail("duplicate resource body");
        } catch (ResourceHashException expected) {
        }
    }

    /**
     * A usn of 0 stores the tag as dirty with no guid; any other usn stores it clean with guid
     * "guid-" plus the name. Returns the new row id.
     */
    private static long insertTag(SQLiteDatabase db, String name, int usn) {
        ContentValues tag = new ContentValues();
        tag.put("name", name);
        tag.put("usn", usn);
        tag.put("dirty", usn == 0 ? 1 : 0);
        if (usn != 0) {
            tag.put("guid", "guid-" + name);
        }
        return db.insertOrThrow("tags", null, tag);
    }

    @Test
    public void upgradeFromVersion3MergesTagsThatDifferOnlyByCase() throws Exception {
        ClientNotebook notebook = new ClientNotebook();
        notebook.setName("Errands");
        dao.getNotebookDao().insertNewNotebook(notebook);
        ClientNote note = new ClientNote();
        note.setTitle("Chores");
        note.setNotebookId(notebook.getLocalId());
        dao.getAndroidNoteDao().createEmptyNote(note);

        // Turn the account's database into one of SDK version 3: a tag name index that minds case, none of the
        // tables that versions 5 and 6 added, and two groups of tags that differ only by case, one both synced.
        String path = dao.getWritableDb().getPath();
        // The cached helper is dropped, so the raw open below works on the file and the next
        // createDao opens it anew.
        EvernoteDbHelper.removeInstance(login);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("DROP INDEX name_idx");
        // A plain unique index on name minds case, so "Work" and "work" can be inserted side by
        // side.
        db.execSQL("CREATE UNIQUE INDEX name_idx ON tags (name)");
        db.execSQL("DROP TABLE note_classifications");
        db.execSQL("DROP TABLE thumbnails");
        // Work (usn 5) and work (usn 9) are both synced; Home and HOME are both local only.
        long work = insertTag(db, "Work", 5);
        long workToo = insertTag(db, "work", 9);
        long home = insertTag(db, "Home", 0);
        long homeToo = insertTag(db, "HOME", 0);
        ContentValues link = new ContentValues();
        link.put("note_id", note.getLocalId());
        // The note is linked to workToo, a tag the upgrade removes.
        link.put("tag_id", workToo);
        db.insertOrThrow("notes_tags", null, link);
        // This is the stored version from which the upgrade starts when the database is next
        // opened.
        db.setVersion(0x30001);
        db.close();

        // Opening the database again upgrades it.
        dao = (AndroidClientDao) DaoFactory.createDao(login);
        TagDao tags = dao.getTagDao();
        assertNotNull(tags.findById(work));
        assertNull(tags.findById(workToo));
        assertNotNull(tags.findById(home));
        assertNull(tags.findById(homeToo));
        // Of each pair, Work and Home remain, and the note's link has moved from workToo to Work.
        assertEquals(Collections.singleton(work), dao.getNoteTagsDao().getTagIds(note.getLocalId()));
        try {
            ClientTag again = new ClientTag();
            again.setName("WORK");
            // "WORK" is refused, which shows the upgrade restored a name index that ignores case.
            tags.createTag(again);
            fail("no case-insensitive name index after the upgrade");
        } catch (android.database.SQLException expected) {
        }
    }
}
