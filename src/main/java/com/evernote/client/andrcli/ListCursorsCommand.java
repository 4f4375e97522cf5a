/*
 * Registers the ls cursors command, which hands the whole listing to TrackedCursor.dumpOpenCursors
 * and writes it to the command's output stream.
 */
package com.evernote.client.andrcli;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;
import com.evernote.client.dao2.TrackedCursor;

/**
 * Lists the open TrackedCursor instances.
 */
public final class ListCursorsCommand extends CliCommand {


    public static final void register(CommandLine cmdReg) {
        final List<GrammarNode> grammar = new ArrayList<GrammarNode>();
        grammar.add(CommandNodes.lsNode);
        grammar.add(new GrammarNode(
            "cursors", null, "List open SQLite cursors"
        ));
        cmdReg.register(grammar, new ListCursorsCommand());
    }


    @Override
    public final String getKeyword() {
        return "List open SQLite cursors (for those queries so augmented to use TrackingCursor)";
    }


    @Override
    public final void execute(PrintStream out, Map<String, Object> args) {
        // Reads no arguments; the listing's content and format come entirely from TrackedCursor.
        TrackedCursor.dumpOpenCursors(out);
    }


    private ListCursorsCommand() {
        // No optional grammar nodes are passed.
        super(null);
    }


}
