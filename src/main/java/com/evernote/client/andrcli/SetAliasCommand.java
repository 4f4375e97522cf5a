/*
 * Implements alias set <name> to <value>, which stores a name and value pair in the settings of
 * the CommandLine this command was registered with. The grammar has three nodes: the shared alias
 * node, a set node carrying the alias-name parameter, and a to node carrying the alias-value
 * parameter. execute reads both values back from the options map by those keys.
 */
package com.evernote.client.andrcli;

import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;
import com.evernote.cli.StringParameter;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Set the value for an alias
 */
public final class SetAliasCommand extends CliCommand {

    private CommandLine mContext = null;

    private SetAliasCommand(CommandLine context) {
        super(null);
        mContext = context;
    }

    @Override
    public final String getKeyword() {
        return "Set an alias";
    }

    @Override
    public final void execute(PrintStream out, Map options) {

        String aliasName = (String)options.get("alias-name");
        String aliasValue = (String)options.get("alias-value");
        out.printf("Setting alias(%s) to value(%s)\n", aliasName, aliasValue);
        // Unlike load and save, no exception handling wraps this call, so a failure from the
        // settings store reaches the caller.
        mContext.getSettings().set(aliasName, aliasValue);
        return;
    }

    public static void register(CommandLine context) {

        List<GrammarNode> commands = new ArrayList<GrammarNode>();

        commands.add(CommandNodes.aliasNode);
        commands.add(new GrammarNode("set", SpecOptions.aliasName, "Name for alias"));
        commands.add(new GrammarNode("to", new StringParameter("alias-value"), "Value for alias"));

        // and register the command
        context.register(commands, new SetAliasCommand(context));
    }
}
