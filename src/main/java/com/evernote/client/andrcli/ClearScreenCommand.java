/*
 * Registers a console command, matched by the clear keyword alone, that wipes the alternate output
 * area through AltOutputWriter.clearOutput. It reads no arguments and prints nothing to the given
 * stream.
 */
package com.evernote.client.andrcli;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;

public final class ClearScreenCommand extends CliCommand {


    public static final void register(CommandLine cmdReg) {
        final List<GrammarNode> grammar = new ArrayList<GrammarNode>();
        grammar.add(CommandNodes.clearNode);
        cmdReg.register(grammar, new ClearScreenCommand());
    }


    @Override
    public final String getKeyword() { return "Clear the screen/text area"; }


    @Override
    public final void execute(PrintStream out, Map<String, Object> args) {
        AltOutputWriter.clearOutput();
    }


    private ClearScreenCommand() {
        // Passing null gives this command no optional grammar nodes, unlike OpenConnectionCommand,
        // which passes its optional list here.
        super(null);
    }


}
