/*
 * Registers a console command that makes a named connection the default:
 * ConnectionManager.selectConnection switches its current connection, which
 * CliUtils.resolveConnection falls back to when neither a named connection nor a stored account
 * yields a client.
 */
package com.evernote.client.andrcli;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;

public final class ChangeDefaultConnectionCommand extends CliCommand {


    public static final void register(CommandLine cmdReg) {
        final List<GrammarNode> grammar = new ArrayList<GrammarNode>();

        // The grammar is the default keyword followed by the connection option, whose value
        // arrives in args under connection-name.
        grammar.add(CommandNodes.defaultNode);
        grammar.add(CommandNodes.connectionOption());
        cmdReg.register(grammar, new ChangeDefaultConnectionCommand());
    }


    @Override
    public final String getKeyword() {
        return "Change the default Evernote connection";
    }


    @Override
    public final void execute(PrintStream out, Map<String, Object> args) {
        String connectionName = (String)args.get("connection-name");
        final ConnectionManager cm = ConnectionManager.getInstance();
        final Connection conn = cm.selectConnection(connectionName);
        // selectConnection returns null and leaves the current connection unchanged when the name
        // is unknown.
        if (null == conn) {
            out.println("No such connection exists");
            return;
        }

        out.println("Default connection changed to " + connectionName);
    }


    private ChangeDefaultConnectionCommand() {
        // factory
    }


}
