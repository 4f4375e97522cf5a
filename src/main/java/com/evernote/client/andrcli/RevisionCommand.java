/*
 * Registers the single keyword revision. When run, it prints a warning followed by the stored
 * revision string in quotes.
 */
package com.evernote.client.andrcli;

import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class RevisionCommand extends CliCommand {

    public static void register(CommandLine commandLine) {
        List<GrammarNode> grammar = new ArrayList<GrammarNode>();
        
        grammar.add(CommandNodes.revisionNode);
        commandLine.register(grammar, new RevisionCommand());
    }
    
    // SVN keyword, only updated when this file is updated
    static final String Z_REVISION = "$Revision$";
    
    @Override
    public final String getKeyword() {
        return "Show the SVN revision number for the current build";
    }

    @Override
    public final void execute(PrintStream out, Map<String,Object> parameters) {
out.printf("WARNING! Revision updated only when this file is updated!\n");
        // The constant is printed exactly as stored. If keyword expansion never filled it in, the
        // output shows the bare $Revision$ text.
        out.printf("\nRevision=\"%s\"\n",Z_REVISION);
    }
    
    private RevisionCommand() {
        super(null); // no children
    }
}
