/*
 * Signs in through SessionManager against a NoteService started on loopback, then checks the
 * session's token, its note store, a refused password, a second-factor code, and a note's round
 * trip through create, sync chunk and download. The @Before step starts the service and
 * initializes SessionManager and ConsoleStorage only while the static port is still 0, so every
 * test's LoginInfo points at the port recorded by that first start.
 */
package com.evernote.client.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evernote.api.type.ErrorCode;
import com.evernote.api.type.Note;
import com.evernote.api.type.SyncChunk;
import com.evernote.api.type.UserException;
import com.evernote.client.api.http.HttpEvernoteClient;
import com.evernote.client.dao2.ConsoleStorage;
import com.evernote.stub.service.NoteService;

import java.io.StringWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sign-in through SessionManager against the local note service on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionSignInTest {

    /**
     * Port returned by NoteService.start; 0 means no start has been recorded here yet.
     */
    private static int port;

    @Before
    public void startService() throws Exception {
        if (port == 0) {
            port = NoteService.start(0);
            SessionManager.initialize(new HttpEvernoteClient("session-test", "device-1", "test device",
                    RuntimeEnvironment.getApplication().getCacheDir()), "key", "secret");
            ConsoleStorage.start();
        }
    }

    /**
     * Each call makes a fresh LoginInfo, so a test that changes one (as sign-in does with its
     * password) leaves the others untouched.
     */
    private LoginInfo login(String username, String password) {
        return new LoginInfo(true, username, password, "127.0.0.1", null, null, port);
    }

    @Test
    public void signInGivesTokenAndNoteStore() {
        LoginInfo login = login("alice", "secret1");
        EvernoteSession session = SessionManager.getInstance().getSession(login);
        assertFalse(session.getAuthToken().isEmpty());
        // The token is kept as the login's password, and the typed password is dropped.
        assertEquals(session.getAuthToken(), login.getPassword());
        assertEquals("alice's notebook", session.getNoteStore().getDefaultNotebook().getName());
    }

    @Test
    public void wrongPasswordIsInvalidAuthAndClearsLogin() {
        LoginInfo login = login("alice", "wrong");
        try {
            SessionManager.getInstance().getSession(login);
            fail();
        } catch (UserException e) {
            assertEquals(ErrorCode.INVALID_AUTH, e.getErrorCode());
            assertEquals("password", e.getParameter());
        }
        // A failed sign-in leaves the login with an empty token rather than a stale one.
        assertEquals("", login.getAuthToken());
    }

    @Test
    public void secondFactorCompletesWithOneTimeCode() {
        EvernoteSession session = SessionManager.getInstance().getSession(login("bob", "secret2"));
        // Right after the password step the session reports true here; once the valid code 123456
        // is accepted it reports false, and only then is the note store asked for bob's notebook.
        assertTrue(session.isAuthenticated());
        try {
            // A wrong code is refused with the one-time code named as the bad parameter, and the
            // same session then takes another try.
            session.reauthenticate("000000");
            fail();
        } catch (UserException e) {
            assertEquals("oneTimeCode", e.getParameter());
        }
        session.reauthenticate("123456");
        assertFalse(session.isAuthenticated());
        assertEquals("bob's notebook", session.getNoteStore().getDefaultNotebook().getName());
    }

    @Test
    public void createdNoteComesInSyncChunkAndDownloads() {
        NoteStoreClient store = SessionManager.getInstance().getSession(login("alice", "secret1")).getNoteStore();
        // The update count from before the create is where the sync chunk is read from, so the new
        // note is the first note in it.
        int before = store.getSyncState().getUpdateCount();
        Note note = new Note();
        note.setTitle("Lunch");
        note.setContent("<en-note>soup</en-note>");
        note = store.createNote(note);
        // Asks for up to 255 entries changed after that count, not only full-sync data.
        SyncChunk chunk = store.getSyncChunk(before, 255, false);
        assertEquals(note.getGuid(), chunk.getNotes().get(0).getGuid());
        // Equal values mean this chunk already reaches the account's latest change.
        assertEquals(chunk.getUpdateCount(), chunk.getChunkHighUSN());
        StringWriter enml = new StringWriter();
        store.downloadEnml(note.getGuid(), enml);
        assertEquals("<en-note>soup</en-note>", enml.toString());
    }
}
