/*
 * Registers a console command that prints its echo-str argument as one line on the command's
 * output stream.
 */
package com.evernote.client.andrcli;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;

public final class EchoCommand extends CliCommand {


    public static final void register(CommandLine cmdReg) {
        final List<GrammarNode> grammar = new ArrayList<GrammarNode>();
        grammar.add(CommandNodes.echoNode);
        cmdReg.register(grammar, new EchoCommand());
    }


    @Override
    public final String getKeyword() { return "Echo a string argument"; }


    @Override
    public final void execute(PrintStream out, Map<String, Object> args) {
        String echoStr = (String)args.get("echo-str");
        // A missing argument prints the text null, because println of a null String does so.
        out.println(echoStr);
    }


    private EchoCommand() {
        // No optional grammar nodes are passed.
        super(null);
    }


}
