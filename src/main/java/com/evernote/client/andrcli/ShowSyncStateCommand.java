/*
 * Implements sync state, which prints client-side sync details from the account's data source and
 * then the server's sync state. The client section is printed before any server connection is
 * attempted, so it still appears when the server can't be reached. A throwable at any point stops
 * the output where it happened and prints the exception with its stack trace.
 */
package com.evernote.client.andrcli;

import android.util.Log;

import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;
import com.evernote.client.dao.BaseDataSource;
import com.evernote.client.dao.DaoFactory;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.NoteStoreClient;
import com.evernote.client.sync.service.SyncService;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The command element for showing the current sync
 * state of the account.
 */
public final class ShowSyncStateCommand extends CliCommand {

    private ShowSyncStateCommand(List<GrammarNode> cn) {
        super(cn);
    }


    @Override
    public final String getKeyword() {
        return "Show client and server sync state information";
    }

    @Override
    public final void execute(PrintStream out, Map options) {
        LoginInfo loginInfo = CliUtils.resolveLoginInfo(out, options);

        try {
            BaseDataSource dataSource = DaoFactory.createDao(loginInfo);

            // client side state
            out.printf("Client State:\n");
            // Each value is printed as the data source returns it, and getCount fills the line
            // labelled Current USN.
            out.printf("   Last Sync Time: %d\n", dataSource.getLastTimestamp());
            out.printf("   Current USN   : %d\n", dataSource.getCount());
            out.printf("   Running Sync? : %b\n", SyncService.isSyncing());

            // server side state
            NoteStoreClient session = CliUtils.resolveConnection(out, options);
            // With no server connection, the server line is left out and no error is printed here.
            if (session != null) {
                out.printf("Server Sync State: %s\n", session.getSyncState().toString());
            }
        }
        catch (Throwable e) {
            out.printf("ERROR! Exception thrown: %s\n%s\n", e.toString(), Log.getStackTraceString(e));
        }
    }

    public static void register(CommandLine cmd) {
        List<GrammarNode> commands = new ArrayList<GrammarNode>();
        List<GrammarNode> children = new ArrayList<GrammarNode>();

        // example: sync state
        commands.add(CommandNodes.syncNode);
        commands.add(new GrammarNode("state", null, "Show sync state"));

        // Username and host are the only child options this command registers.
        children.add(CommandNodes.usernameOption());
        children.add(CommandNodes.hostOption());

        // and register the command
        cmd.register(commands, new ShowSyncStateCommand(children));
    }


}
