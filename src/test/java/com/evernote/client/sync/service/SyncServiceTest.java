/*
 * Runs syncs by handing SyncService's onHandleIntent a sync intent for alice on the loopback host,
 * and watches them through a SyncReporter that writes short event strings into a list. The
 * reporter also steers the run: it cancels the sync after the metadata download when the list
 * holds the marker "cancel", and at the first Note upload it expunges a chosen notebook at the
 * service. signIn must run first, since it starts the service and sets the note store that both
 * the tests and the reporter use; each test then sets up the service instance and registers the
 * reporter before calling sync.
 */
package com.evernote.client.sync.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.evernote.api.type.Note;
import com.evernote.api.type.Notebook;
import com.evernote.api.type.SyncChunk;
import com.evernote.api.type.Tag;
import com.evernote.client.andrcli.AndrCliSyncService;
import com.evernote.client.api.http.HttpEvernoteClient;
import com.evernote.client.dao.DaoFactory;
import com.evernote.client.dao2.*;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.NoteStoreClient;
import com.evernote.client.session.SessionManager;
import com.evernote.client.sync.engine.SyncException;
import com.evernote.client.sync.engine.SyncReporter;
import com.evernote.stub.service.NoteService;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs syncs through SyncService's ACTION_SYNC intent against the local note service. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    /**
     * Event log: "created", "upload " plus the type, "uploaded " plus the upload's throwable
     * ("uploaded null" when it succeeded), and "failed " plus the failure's simple class name;
     * tests compare its text.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * Set by each test before its first sync; the reporter also sends the cancel intent through it
     * while a sync runs.
     */
    private SyncService service;
    private NoteStoreClient store;
    /** A notebook that another device removes at the service once this sync starts uploading notes. */
    private String expungeOnNoteUpload;
    private final SyncReporter reporter = new SyncReporter() {
        @Override public void entityCreated(String guid) { events.add("created"); }
        @Override public void uploadItemFinished(String guid, Throwable t) { events.add("uploaded " + t); }
        @Override public void syncFailed(LoginInfo info, Throwable t) { events.add("failed " + t.getClass().getSimpleName()); }
        // The cancel is sent from inside the running sync, and the test then expects that run to
        // end in a failure with no upload events.
        @Override public void metadataDownloadFinished(Throwable t) {
            if (events.contains("cancel")) {
                service.onHandleIntent(new Intent("com.evernote.action.CANCEL_SYNC"));
            }
        }
        @Override public void uploadStarted(String type) {
            events.add("upload " + type);
            // The field is cleared after one expunge, so only the first Note upload in a test
            // triggers it and the next sync runs undisturbed.
            if (type.equals("Note") && expungeOnNoteUpload != null) {
                store.expungeNotebook(expungeOnNoteUpload);
                expungeOnNoteUpload = null;
            }
        }
    };

    /**
     * The intent carries only the username and host, no port or password.
     */
    private void sync() {
        Intent intent = new Intent("android.intent.action.SYNC");
        intent.putExtra("com.evernote.extra.username", "alice");
        intent.putExtra("com.evernote.extra.service_host", "127.0.0.1");
        service.onHandleIntent(intent);
    }

    /** Alice's account on the local note service, added to the console's store once (a later test reuses it). */
    private LoginInfo signIn() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Each call starts a service on a new port; if alice's account is already in AccountStore
        // from an earlier test, its saved LoginInfo is used as stored, otherwise one is added for
        // this port.
        int port = NoteService.start(0);
        SessionManager.initialize(new HttpEvernoteClient("sync-test", "device-1", "test device", ctx.getCacheDir()), "key", "secret");
        ConsoleStorage.start();
        AccountInfo account = AccountStore.getInstance().getAccount("alice", "127.0.0.1");
        LoginInfo login = account != null ? account.getLoginInfo() : AccountStore.getInstance().addAccount(
                new LoginInfo(true, "alice", "secret1", "127.0.0.1", null, null, port)).getLoginInfo();
        // This note store edits the account at the service outside the sync under test, as another
        // device would.
        store = SessionManager.getInstance().getSession(login).getNoteStore();
        return login;
    }

    @Test
    public void syncBringsServiceChangesDownAndLocalNotesUp() throws Exception {
        LoginInfo login = signIn();

        Notebook notebook = new Notebook();
        notebook.setName("Trips");
        notebook = store.createNotebook(notebook);
        Tag tag = new Tag();
        tag.setName("beach");
        store.createTag(tag);
        Note note = new Note();
        note.setTitle("Packing list");
        note.setContent("<en-note>towel</en-note>");
        note.setNotebookGuid(notebook.getGuid());
        note = store.createNote(note);

        // The service must exist and the reporter be registered before sync(), since sync() calls
        // onHandleIntent on this field and the reporter reads it.
        service = Robolectric.setupService(AndrCliSyncService.class);
        SyncService.setSyncState(reporter);
        sync();
        // The local database for this login, read after the sync to see what came down.
        AndroidClientDao dao = (AndroidClientDao) DaoFactory.createDao(login);
        ClientNotebook trips = dao.getNotebookDao().getByName("Trips");
        assertNotNull(trips);
        assertNotNull(dao.getTagDao().findByName("beach"));
        // A positive local id means the note's row was stored on the device.
        assertTrue(dao.getAndroidNoteDao().getNoteIdByGuid(note.getGuid()) > 0);

        // A note made only on the device, with a three-byte resource attached, which the next sync
        // has to send up.
        ClientNote local = new ClientNote();
        local.setTitle("Written here");
        local.setNotebookId(trips.getLocalId());
        dao.getAndroidNoteDao().createEmptyNote(local);
        ClientResource picture = new ClientResource();
        picture.setNoteId(local.getLocalId());
        dao.getAndroidResourceDao().createResourceFromStream(picture, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        sync();
        // "uploaded null" means at least one upload finished without a throwable.
        assertTrue(events.toString(), events.contains("uploaded null"));
        List<String> titles = new ArrayList<String>();
        // Reading every change from update count 0 lists all the notes at the service, including
        // one just uploaded.
        for (Note n : store.getSyncChunk(0, 255, false).getNotes()) {
            titles.add(n.getTitle());
        }
        assertTrue(titles.toString(), titles.contains("Written here"));

        // A third sync with nothing new on either side must neither create local entities nor
        // upload anything.
        events.clear();
        sync();
        assertTrue(events.toString(), !events.toString().contains("created") && !events.toString().contains("uploaded"));

        events.clear();
        // The marker makes the reporter cancel this sync once its metadata is down; the list must
        // then hold only the marker and one SyncException failure.
        events.add("cancel");
        sync();
        assertEquals("[cancel, failed SyncException]", events.toString());
    }

    @Test
    public void noteWhoseCreateFailsIsKeptForTheNextSync() throws Exception {
        LoginInfo login = signIn();
        Notebook drafts = new Notebook();
        drafts.setName("Drafts");
        drafts = store.createNotebook(drafts);
        service = Robolectric.setupService(AndrCliSyncService.class);
        SyncService.setSyncState(reporter);
        sync();
        AndroidClientDao dao = (AndroidClientDao) DaoFactory.createDao(login);
        ClientNote local = new ClientNote();
        local.setTitle("Offline draft");
        local.setNotebookId(dao.getNotebookDao().getByName("Drafts").getLocalId());
        dao.getAndroidNoteDao().createEmptyNote(local);

        // Another device deletes the notebook at the service while this sync uploads, so the service refuses the note.
        expungeOnNoteUpload = drafts.getGuid();
        sync();
        // A throwable's toString starts with its class name, which is what this text check
        // matches.
        assertTrue(events.toString(), events.toString().contains("uploaded com.evernote.api.type.NotFoundException"));
        ClientNote kept = dao.getAndroidNoteDao().getNoteById(local.getLocalId());
        assertNotNull("the refused note was lost", kept);
        // The refused note is still on the device and still marked DIRTY.
        assertEquals(DirtyState.DIRTY, kept.getReference());

        // The next sync sends it.
        sync();
        // With the expunge used up, the full chunk from update count 0 must now list the draft
        // among the service's notes.
        List<String> titles = new ArrayList<String>();
        for (Note n : store.getSyncChunk(0, 255, false).getNotes()) {
            titles.add(n.getTitle());
        }
        assertTrue(titles.toString(), titles.contains("Offline draft"));
    }
}
