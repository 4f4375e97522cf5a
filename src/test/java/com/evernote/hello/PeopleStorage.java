package com.evernote.hello;

import android.os.Environment;

import com.evernote.client.dao.DaoFactory;
import com.evernote.client.dao2.AccountStore;
import com.evernote.client.dao2.ClientNotebook;
import com.evernote.client.dao2.DirtyState;
import com.evernote.client.dao2.NotebookState;
import com.evernote.client.session.EvernoteSession;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.SessionManager;
import com.evernote.hello.contact.EncounterDatabase;
import com.evernote.sdk.EncounterService;
import com.evernote.stub.service.NoteService;

import java.util.HashMap;
import java.util.Map;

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
        LoginInfo login = AccountStore.getInstance()
                .addAccount(new LoginInfo(true, user, null, "localhost", null, null, port)).getLoginInfo();
        ((EncounterDatabase) DaoFactory.createDao(login)).getNotebookDao().insertNewNotebook(notebook);
        return login;
    }

    private static final Map<String, LoginInfo> accounts = new HashMap<>();
    private static int port;

    /** Signs in for real as the note service stand-in's alice (the stand-in served once a run, on a free port), the account in use. */
    public static LoginInfo signInAtService() throws Exception {
        return signInAtService("alice", "secret1");
    }

    /** Signs in for real as the given user of the note service stand-in, the account in use. */
    public static LoginInfo signInAtService(String user, String password) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        port = NoteService.start(port);
        LoginInfo service = new LoginInfo(true, user, password, "localhost", null, null, port);
        if (!accounts.containsKey(user)) {
            // As signing in does: the service's default notebook, which the sync then finds already here.
            EvernoteSession session = SessionManager.getInstance().getSession(service);
            accounts.put(user, signIn(user, port, new ClientNotebook(session.getNoteStore().getDefaultNotebook(), DirtyState.CLEAN, NotebookState.NORMAL, false)));
        }
        SessionManager.getInstance().getSession(service);
        EncounterService.registerSession(accounts.get(user));
        return accounts.get(user);
    }

    /** Runs the main looper for a second, so that a closing person screen's pending requests answer before the next test. */
    public static void settle() throws Exception {
        Screens.waitFor(20, () -> false);
    }
}
