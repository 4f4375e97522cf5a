/*
 * Registers the ls connections command, which prints one row for each connection held by
 * ConnectionManager. Each row shows the connection's name, the username reported by its client and
 * its host.
 */
package com.evernote.client.andrcli;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.evernote.api.type.User;
import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;
import com.evernote.client.session.NoteStoreClient;

public final class ListConnectionsCommand extends CliCommand {


    public static final void register(CommandLine cmdReg) {
        final List<GrammarNode> grammar = new ArrayList<GrammarNode>();

        grammar.add(CommandNodes.lsNode);
        // The second keyword is given no parameter, so the command line is just ls connections.
        grammar.add(new GrammarNode("connections", null, 
                "List connections to the Evernote service"));
        cmdReg.register(grammar, new ListConnectionsCommand());
    }


    @Override
    public final String getKeyword() {
        return "List connections to Evernote service hosts";
    }


    @Override
    public final void execute(PrintStream out, Map<String, Object> args) {
        final ConnectionManager cm = ConnectionManager.getInstance();
        final Collection<Connection> conns = cm.getConnections();
        out.println("Connections:");
        for (Connection conn : conns) {
            // This placeholder is shown when the client has no user, the user has no username set,
            // or fetching the user throws.
            String unameDisplay = "<unknown>";
            try {
                final NoteStoreClient client = conn.getClient();
                final User user = client.getUser();
                if ((null != user) && (user.isSetUsername())) {
                    unameDisplay = user.getUsername();
                }
            }
            catch (Throwable t) {
                // A failure for one connection is printed and its row is still written with the
                // placeholder, so one bad connection does not stop the listing.
                out.println("ERROR: Getting username for connection: " + t.toString());
            }

            // The name is left-aligned in 12 columns and the username in 20, followed by the host.
            out.printf(
                "  %-12s  %-20s  %s\n", 
                conn.getName(), unameDisplay, conn.getHost()
            );
        }
    }


    private ListConnectionsCommand() {
        // factory
    }


}
