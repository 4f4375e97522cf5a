/*
 * Registers a console command that closes a named connection. It removes the connection from
 * ConnectionManager, which picks a new current connection if needed, then calls refreshSession on
 * the connection's client and reports the outcome.
 */
package com.evernote.client.andrcli;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;
import com.evernote.client.session.NoteStoreClient;

public final class CloseConnectionCommand extends CliCommand {


    public static final void register(CommandLine cmdReg) {
        final List<GrammarNode> grammar = new ArrayList<GrammarNode>();

        grammar.add(CommandNodes.closeNode);
        grammar.add(CommandNodes.connectionOption());
        cmdReg.register(grammar, new CloseConnectionCommand());
    }


    @Override
    public final String getKeyword() {
        return "Close a connection to an Evernote service host";
    }


    @Override
    public final void execute(PrintStream out, Map<String, Object> args) {
        String connName = (String)args.get("connection-name");
        // Removal comes first, so the name is gone from the manager even if the client call below
        // fails.
        final Connection conn = ConnectionManager.getInstance().removeConnection(connName);
        if (null == conn) {
            out.println("No such connection exists");
            return;
        }

        try {
            final NoteStoreClient client = conn.getClient();
            // A connection without a client is still reported as closed.
            if (null != client) {
                client.refreshSession();
            }

            out.printf("Connection %s closed\n", conn.getName());
        }
        catch (Throwable t) {
            // Errors from the client are printed, and the connection stays removed.
            out.println("Error while closing connection: " + t.toString());
        }
    }


    private CloseConnectionCommand() {
        // factory
    }


}
