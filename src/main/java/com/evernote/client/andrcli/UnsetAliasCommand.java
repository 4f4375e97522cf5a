/*
 * Implements alias unset <name>, which removes one alias from the settings of the CommandLine this
 * command was registered with. The unset node carries the alias-name parameter, which execute
 * reads back from the options map.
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
 * Unset an alias
 */
public final class UnsetAliasCommand extends CliCommand {

    private CommandLine mContext = null;

    private UnsetAliasCommand(CommandLine context) {
        super(null);
        mContext = context;
    }

    @Override
    public final String getKeyword() {
        return "Unset an alias";
    }

    @Override
    public final void execute(PrintStream out, Map options) {

        String aliasName = (String)options.get("alias-name");
        out.printf("Un-Setting alias(%s)\n", aliasName);
        // No exception handling surrounds the removal. What happens for a name that isn't set
        // depends on the settings store.
        mContext.getSettings().remove(aliasName);
        return;
    }

    public static void register(CommandLine context) {

        List<GrammarNode> commands = new ArrayList<GrammarNode>();

        // example: alias unset
        commands.add(CommandNodes.aliasNode);
        commands.add(new GrammarNode("unset", SpecOptions.aliasName, "Name for alias"));

        // and register the command
        context.register(commands, new UnsetAliasCommand(context));
    }
}
