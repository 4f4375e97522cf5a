/*
 * Registers the open command, which creates a named connection from a username and password, with
 * an optional host and port, through ConnectionManager.openConnection. It echoes the parameters
 * before connecting and prints the exception and its stack trace if connecting fails. The first
 * connection opened becomes the current one.
 */
package com.evernote.client.andrcli;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;
import com.evernote.cli.LongParameter;
import com.evernote.cli.StringParameter;

public final class OpenConnectionCommand extends CliCommand {


    public static final void register(CommandLine cmdReg) {
        final List<GrammarNode> grammar = new ArrayList<GrammarNode>();
        // Host and port go to the superclass constructor as optional grammar nodes rather than
        // into the required sequence.
        final List<GrammarNode> optional = new ArrayList<GrammarNode>();

        grammar.add(CommandNodes.openNode);
        grammar.add(CommandNodes.connectionOption());
        // Values are stored in args under the parameter names, so the user node yields username,
        // not user.
        grammar.add(new GrammarNode("user", new StringParameter("username"), "Evernote service username"));
        grammar.add(new GrammarNode("password", new StringParameter("password"), "Password for user on Evernote service"));

        optional.add(new GrammarNode("host", new StringParameter("host"), "Evernote server hostname or IP"));
        optional.add(new GrammarNode("port", new LongParameter("port"), "Service port on Evernote server"));
        cmdReg.register(grammar, new OpenConnectionCommand(optional));
    }


    @Override
    public final String getKeyword() {
        return "Open a new connection to talk with the Evernote service";
    }


    @Override
    public final void execute(PrintStream out, Map<String, Object> args) {
        final String name = (String)args.get("connection-name");
        final String user = (String)args.get("username");
        final String pass = (String)args.get("password");
        final String host = (String)args.get("host");
        // LongParameter parses the port as a Long; intValue keeps only its low 32 bits.
        final Long portArg = (Long)args.get("port");
        int port;
        if (null == portArg) {
            port = 443;
        }
        else {
            port = portArg.intValue();
        }

        out.println("Creating connection with parameters:");
        out.println("  Username  : " + user);
        out.println("  Password  : " + pass);
        // A missing host prints null here, and ConnectionManager then substitutes its default
        // host.
        out.println("  Host      : " + host);
        out.println("  Port      : " + port);
        // Flushing here makes the echoed parameters appear before any output from the connection
        // attempt.
        out.flush();

        try {
            // A duplicate name makes this throw IllegalStateException, which the catch below
            // reports.
            ConnectionManager.getInstance().openConnection(
                name, user, pass, host, port
            );
            out.println("Connection created.");
            out.flush();
        }
        catch (Throwable t) {
            out.printf("%s while opening connection: %s\n", t.getClass().getName(), t.toString());
            t.printStackTrace(out);
            out.flush();
            // When the failure wraps another exception, that cause is described as well.
            if (null != t.getCause()) {
                out.printf("\nCause Exception: %s\n", t.getCause().toString());
                t.printStackTrace(out);
                out.flush();
            }
        }
    }


    private OpenConnectionCommand(List<GrammarNode> optional) {
        super(optional);
    }


}
