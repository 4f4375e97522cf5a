/*
 * Implements alias save <pathname>, which writes the alias settings held by the registered
 * CommandLine to a file. The instance keeps that CommandLine so execute reaches the same settings
 * store that the set, unset and load alias commands change.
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
 * Command to save aliases to a file
 */
public final class SaveAliasesCommand extends CliCommand {

    private CommandLine mContext = null;

    private SaveAliasesCommand(CommandLine context) {
        super(null);
        mContext = context;
    }

    @Override
    public final String getKeyword() {
        return "Save aliases to a file";
    }

    @Override
    public final void execute(PrintStream out, Map options) {

        String pathname = (String)options.get("pathname");
        out.printf("Writing aliases to path(%s)\n", pathname);
        // Write errors of any kind are caught and printed as one line, not thrown to the caller.
        try {
            mContext.getSettings().save(pathname);
        }
        catch (Throwable e) {
            out.println("ERROR saving aliases: " + e.toString());
        }
        return;
    }

    public static void register(CommandLine context) {

        List<GrammarNode> commands = new ArrayList<GrammarNode>();

        // example: alias save
        commands.add(CommandNodes.aliasNode);
        commands.add(new GrammarNode("save", SpecOptions.pathname, "Pathname to save aliases"));

        // and register the command
        context.register(commands, new SaveAliasesCommand(context));
    }
}
