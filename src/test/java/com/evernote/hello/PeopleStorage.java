package com.evernote.hello;

import android.os.Environment;

import com.evernote.client.dao.DaoFactory;
import com.evernote.client.dao2.AccountManager2;
import com.evernote.client.dao2.ClientNotebook;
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
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PeopleApp.setUpStorage();
        LoginInfo login = AccountManager2.getInstance()
                .addAccount(new LoginInfo(true, user, null, "localhost", null, null, 8443)).getLoginInfo();
        ClientNotebook notebook = new ClientNotebook();
        notebook.setName("Hello");
        notebook.setDefaultNotebook(true);
        ((EncounterDatabase) DaoFactory.createDao(login)).getNotebookDao().insertNewNotebook(notebook);
        return login;
    }

    private static LoginInfo alice;

    /** Signs in for real (the stand-in served once a run) as the note service stand-in's alice on 8443, the account in use. */
    public static LoginInfo signInAtService() throws Exception {
        if (alice == null) {
            NoteService.start(8443);
            alice = signIn("alice");
        }
        SessionManager.getInstance().getSession(new LoginInfo(true, "alice", "secret1", "localhost", null, null, 8443));
        EncounterService.registerSession(alice);
        return alice;
    }

    /** Runs the main looper for a second, so that a closing person screen's pending requests answer before the next test. */
    public static void settle() throws Exception {
        Screens.waitFor(20, () -> false);
    }
}
