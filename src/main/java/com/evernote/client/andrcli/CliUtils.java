/*
 * Shared helpers for console commands: building the one command registry, and turning a command's
 * parsed arguments into what it acts on. resolveConnection picks a NoteStoreClient from a named
 * connection, a stored account or the current connection. resolveLoginInfo picks LoginInfo from a
 * stored account, and openDatabase turns that LoginInfo into a writable SQLite database. On
 * failure these lookup helpers print a message on the given stream and return null, so callers
 * must check for null.
 */
package com.evernote.client.andrcli;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.PrintStream;
import java.util.Map;

import com.evernote.cli.CommandLine;
import com.evernote.client.dao.BaseDataSource;
import com.evernote.client.dao.DaoFactory;
import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountStore;
import com.evernote.client.dao2.AndroidClientDao;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.NoteStoreClient;
import com.evernote.client.session.SessionManager;

/**
 * Various utilities
 */
public final class CliUtils {


    /**
     * Stays null until the first getRegistry call and is reused after that.
     */
    private static CommandLine registry = null;


    /**
     * Builds the registry lazily: every command registers its grammar on a fresh CommandLine, and
     * the field is assigned only after all registrations, so later calls return the same fully
     * populated instance.
     */
    public static final CommandLine getRegistry() {
        if (null == registry) {
            final CommandLine cmdReg = new CommandLine();

            // Connection management
            OpenConnectionCommand.register(cmdReg);
            ListConnectionsCommand.register(cmdReg);
            CloseConnectionCommand.register(cmdReg);
            ChangeDefaultConnectionCommand.register(cmdReg);

            StartSyncCommand.register(cmdReg);
            ShowSyncStateCommand.register(cmdReg);
            RunSyncTestsCommand.register(cmdReg);

            ListTagsCommand.register(cmdReg);
            ListNotebooks.register(cmdReg);
            CreateNotebookCommand.register(cmdReg);
            UpdateNotebook.register(cmdReg);
            ListNotes.register(cmdReg);
            CatNoteContent.register(cmdReg);
            ListNoteFiles.register(cmdReg);
            CreateNote.register(cmdReg);
            UpdateNoteCommand.register(cmdReg);
            PrepareEditNote.register(cmdReg);
            LoadEditNote.register(cmdReg);
            EditNoteFieldCommand.register(cmdReg);
            NoteCounts.register(cmdReg);
            DeleteContentClass.register(cmdReg);

            ListResourcesCommand.register(cmdReg);
            CreateResourceCommand.register(cmdReg);
            UpdateResourceCommand.register(cmdReg);
            NewEditResourceCommand.register(cmdReg);
            LoadEditResourceCommand.register(cmdReg);
            EditResourceFieldCommand.register(cmdReg);

            SetAliasCommand.register(cmdReg);
            UnsetAliasCommand.register(cmdReg);
            ListAliasesCommand.register(cmdReg);
            LoadAliasesCommand.register(cmdReg);
            SaveAliasesCommand.register(cmdReg);

            CreateAccountCommand.register(cmdReg);
            UpdateAccountCommand.register(cmdReg);
            GetAccountCommand.register(cmdReg);
            SetDefaultAccountCommand.register(cmdReg);
            GetDefaultAccountCommand.register(cmdReg);
            DeleteAccountCommand.register(cmdReg);

            ListCursorsCommand.register(cmdReg);
            ListPropertiesCommand.register(cmdReg);

            ExitCommand.register(cmdReg);
            EchoCommand.register(cmdReg);
            // LongHelpCommand keeps a reference to this same registry, so its help also covers
            // commands registered after it.
            LongHelpCommand.register(cmdReg);
            HelpCommand.register(cmdReg);
            ClearScreenCommand.register(cmdReg);
            RevisionCommand.register(cmdReg);
            
            registry = cmdReg;
        }
    
        return registry;
    }


    /**
     * Picks the client in this order: an open connection named by connection-name, then a stored
     * account (by username and serviceHost, or the default account), then the current connection.
     * Example: username u with no host uses the default host and calls AccountStore.getAccount(u,
     * that host); if no such account exists, the current connection's client is returned, or null
     * with a message when no connection is open.
     */
    static final NoteStoreClient resolveConnection(PrintStream out, Map<String, Object> args) {
        NoteStoreClient nsc = null;
        final String cliConnName = (String)args.get("connection-name");
        String user = (String)args.get("username");
        String host = (String)args.get("serviceHost");
        // A connection name cannot be combined with a user or host; the caller gets null.
        if ((null != cliConnName) && ((null != user) || (null != host))) {
            out.println("Ambiguous connection designation: use one of connection or user/host");
            return null;
        }

        // A host without a user only prints a warning; since user stays null, the default account
        // is used below and the given host plays no part.
        if ((null == user) && (null != host)) {
            out.println("Username needed if you specify host");
        }
        else if ((null != user) && (null == host)) {
            // A user without a host falls back to the same default host that
            // ConnectionManager.openConnection uses.
            host = "stage.service.example";
        }

        AccountInfo account = null;
        if (null != cliConnName) {
            final Connection conn =
                ConnectionManager.getInstance().getConnection(cliConnName);
            // An unknown connection name is not an error here; lookup goes on to the account path.
            if (null != conn) {
                nsc = conn.getClient();
                return nsc;
            }
        }

        // If we get here, there's no such connection or a connection wasn't requested.
        try {
            if (null != user) {
                account = AccountStore.getInstance().getAccount(user, host);
            }
            else {
                account = AccountStore.getInstance().getDefaultAccount();
            }

            if (null != account) {
                // Gets the session for the account's login info and returns its note store.
                return SessionManager.getInstance().getSession(account.getLoginInfo()).getNoteStore();
            }
        }
        catch (Throwable t) {
            // A failure during the lookup is printed together with the account, if one was found,
            // and the method goes on to the current connection instead of returning.
            out.printf(
                "Exception thrown while finding login info: %s\n",
                (null == account) ? "<info is null>" : account.toString()
            );
            out.printf("Exception stack trace:\n");
            out.print(Log.getStackTraceString(t));
        }

        // Last resort: whichever connection ConnectionManager currently treats as the default.
        final Connection currentConn = ConnectionManager.getInstance().getCurrent();
        if (null != currentConn) {
            nsc = currentConn.getClient();
        }
        else {
            nsc = null;
            out.println("Unable to determine what connection to use");
        }

        return nsc;
    }


    /**
     * Unlike resolveConnection, this has no default host and no connection fallback: user and host
     * must both be given or both be absent, and absence means the default account.
     */
    public static final LoginInfo resolveLoginInfo(PrintStream out, Map<String, Object> args) {
        final String user = (String)args.get("username");
        final String host = (String)args.get("serviceHost");
        AccountInfo account = null;

        try {
            if ((null == user) && (null == host)) {
                account = AccountStore.getInstance().getDefaultAccount();
            }
            else if ((null != user) && (null != host)) {
                account = AccountStore.getInstance().getAccount(user, host);
            }
            else {
                out.printf("Must specify either user and host, or neither\n");
                return null;
            }

            // A missing account, whether a specific one or the default, yields null after a hint
            // on creating or setting one.
            if  (null == account) {
                out.printf("Unable to determine login information.  Create account and specify user+host or set default account\n");
                return null;
            }
        }
        catch (Throwable t) {
            out.printf(
                "Exception thrown while finding login info: %s\n",
                (null == account) ? "<info is null>" : account.toString()
            );
            // Any exception yields null after the stack trace is printed.
            out.printf("Stack:\n%s\n", Log.getStackTraceString(t));
            return null;
        }

        return account.getLoginInfo();
    }


    /**
     * Returns the writable database of the DAO built for the login info, or null when that DAO is
     * not an AndroidClientDao or creating it fails; failures are printed, not thrown.
     */
    static final SQLiteDatabase openDatabase(PrintStream out, LoginInfo loginInfo) {
        SQLiteDatabase db = null;
        try {
            BaseDataSource dao = DaoFactory.createDao(loginInfo);
            if (dao instanceof AndroidClientDao) {
                db = ((AndroidClientDao)dao).getWritableDb();
            }
            else {
                out.printf(
                    "Sorry! ClientDao must be an AndroidClientDao but see %s\n",
                    dao.getClass().getName()
                );
            }
        }
        catch (Throwable t) {
            out.printf("ERROR! Failed getting SQLiteDatabase: %s\n", t.toString());
        }
    
        return db;
    }


}
