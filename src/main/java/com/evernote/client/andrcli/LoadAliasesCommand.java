/*
 * Implements alias load <pathname>, which loads alias settings from a file into the CommandLine
 * this command was registered with. The instance keeps that CommandLine so execute can reach its
 * settings store. It has no child options, only the pathname parameter on the load node.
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
 * Load the aliases from a file
 */
public final class LoadAliasesCommand extends CliCommand {

    private CommandLine mContext = null;

    private LoadAliasesCommand(CommandLine context) {
        super(null);
        mContext = context;
    }

    @Override
    public final String getKeyword() {
        return "Load aliases from a file";
    }

    @Override
    public final void execute(PrintStream out, Map options) {

        String pathname = (String)options.get("pathname");
        out.printf("Loading aliases from path(%s)\n", pathname);
        // Any load failure is caught and reported as one line, so a bad path does not throw out of
        // execute.
        try {
            mContext.getSettings().load(pathname);
        }
        catch (Throwable e) {
            out.println("ERROR loading aliases: " + e.toString());
        }
        return;
    }

    public static void register(CommandLine context) {

        List<GrammarNode> commands = new ArrayList<GrammarNode>();

        // example: alias load
        commands.add(CommandNodes.aliasNode);
        commands.add(new GrammarNode("load", SpecOptions.pathname, "Pathname from which to load aliases"));

        // and register the command
        context.register(commands, new LoadAliasesCommand(context));
    }
}
