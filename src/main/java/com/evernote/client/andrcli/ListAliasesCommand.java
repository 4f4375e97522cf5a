/*
 * Implements the command that prints the aliases known to the command line by delegating to its
 * settings object.
 */
package com.evernote.client.andrcli;

import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * List all the aliases in the system
 */
public final class ListAliasesCommand extends CliCommand {
	
    /**
     * Kept from registration so that execute reaches the settings of the same CommandLine this
     * command was registered on.
     */
    private CommandLine commands;

	public static void register(CommandLine commandLine) {
		
		// create stages
        List<GrammarNode> enrollListStage = new ArrayList<GrammarNode>();
        
        // command-specific Grammar Nodes
        enrollListStage.add(CommandNodes.aliasNode);
        enrollListStage.add(new GrammarNode("list", null,
                "List aliases"));

        // required options and parameters
        // none

        // other options
        // none

        commandLine.register(enrollListStage, new ListAliasesCommand(commandLine));
	}

    @Override
    public String getKeyword() {
        return "List aliases (that act like environment variable expansion)";
    }

    private ListAliasesCommand(CommandLine commands) {
        super(null);
        this.commands = commands;
    }

	@Override
	public void execute(PrintStream out, Map params) {
		// Parameters are ignored; the output format is decided entirely by the settings list call.
		commands.getSettings().list(out);
	}

}
