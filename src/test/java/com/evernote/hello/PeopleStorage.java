package com.evernote.hello;

import android.os.Environment;

import com.evernote.client.dao.DaoFactory;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.dao2.ClientNotebook;
import com.evernote.client.dao2.DirtyState;
import com.evernote.client.dao2.NotebookState;
import com.evernote.client.session.EvernoteSession;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.SessionManager;
import com.evernote.hello.contact.EncounterDatabase;
import com.evernote.sdk.EncounterService;
import com.evernote.stub.service.NoteService;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The people app's storage with a new account in it that holds its default notebook, as signing in leaves it.
 */
public final class PeopleStorage {

    public static LoginInfo signIn(String user) throws Exception {
        ClientNotebook notebook = new ClientNotebook();
        notebook.setName("Hello");
        notebook.setDefaultNotebook(true);
        return signIn(user, 8443, notebook);
    }

    private static LoginInfo signIn(String user, int port, ClientNotebook notebook) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PeopleApp.setUpStorage();
        LoginInfo login = AccountManager2.getInstance()
                .addAccount(new LoginInfo(true, user, null, "localhost", null, null, port)).getLoginInfo();
        ((EncounterDatabase) DaoFactory.createDao(login)).getNotebookDao().insertNewNotebook(notebook);
        return login;
    }

    private static LoginInfo alice;
    private static int port;

    /** Signs in for real as the note service stand-in's alice (the stand-in served once a run, on a free port), the account in use. */
    public static LoginInfo signInAtService() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (alice == null) {
            port = NoteService.start(0);
            // As signing in does: the service's default notebook, which the sync then finds already here.
            EvernoteSession session = SessionManager.getInstance().getSession(new LoginInfo(true, "alice", "secret1", "localhost", null, null, port));
            alice = signIn("alice", port, new ClientNotebook(session.getNoteStore().getDefaultNotebook(), DirtyState.CLEAN, NotebookState.NORMAL, false));
        }
        SessionManager.getInstance().getSession(new LoginInfo(true, "alice", "secret1", "localhost", null, null, port));
        EncounterService.registerSession(alice);
        return alice;
    }

    /** Runs the main looper for a second, so that a closing person screen's pending requests answer before the next test. */
    public static void settle() throws Exception {
        Screens.waitFor(20, () -> false);
    }
}
