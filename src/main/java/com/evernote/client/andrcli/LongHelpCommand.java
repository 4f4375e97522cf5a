package com.evernote.client.andrcli;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;

/**
 * The console's {@code help} command: prints the long form of every command's help. The brief list is
 * {@code ls cmds} ({@link HelpCommand}).
 */
public final class LongHelpCommand extends CliCommand {


    /**
     * The registry this command was registered into. Help is read from it at execute time, so
     * later registrations appear too.
     */
    private CommandLine registry;


    public static final void register(CommandLine cmdReg) {
        final List<GrammarNode> grammar = new ArrayList<GrammarNode>();
        // A single-word grammar: help on its own.
        grammar.add(new GrammarNode("help", null, "Long-form of help"));
        cmdReg.register(grammar, new LongHelpCommand(cmdReg));
    }


    @Override
    public final String getKeyword() { return "Prints long-form of help.  See also 'ls cmds'"; }


    @Override
    public final void execute(PrintStream out, Map<String, Object> args) {
        this.registry.printHelp(out, true);
    }


    private LongHelpCommand(CommandLine registry) {
        super(null);
        this.registry = registry;
    }


}
