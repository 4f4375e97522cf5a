/*
 * Registers a console command, matched by the exit keyword alone, that ends the whole process
 * through System.exit with status 0. Nothing is printed and no connection is closed first.
 */
package com.evernote.client.andrcli;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;

public final class ExitCommand extends CliCommand {


    public static final void register(CommandLine cmdReg) {
        final List<GrammarNode> grammar = new ArrayList<GrammarNode>();
        grammar.add(CommandNodes.exitNode);
        cmdReg.register(grammar, new ExitCommand());
    }


    @Override
    public final String getKeyword() { return "Exits the CLI session"; }


    @Override
    public final void execute(PrintStream out, Map<String, Object> args) {
        System.exit(0);
    }


    private ExitCommand() {
        super(null);
    }


}
