/*
 * Registers ls cmds and, when run, asks the owning CommandLine to print its help listing to the
 * CLI output.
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
 * Displays the help to the console
 */
public final class HelpCommand extends CliCommand {

    public static void register(CommandLine commandLine) {
        List<GrammarNode> grammar = new ArrayList<GrammarNode>();
        
        grammar.add(CommandNodes.lsNode);
        grammar.add(new GrammarNode("cmds",null,"List (brief) the commands in the CLI"));
        commandLine.register(grammar, new HelpCommand(commandLine));
    }
    
    /**
     * This is the CommandLine the command was registered with. execute delegates to it, so the
     * help reflects whatever commands that instance holds at run time.
     */
    private CommandLine commandLine;
    
    @Override
    public final String getKeyword() {
        return "Prints long-form of help.  See also 'ls cmds'";
    }

    @Override
    public final void execute(PrintStream out, Map<String,Object> parameters) {
        commandLine.printHelp(out, false);
    }
    
    private HelpCommand(CommandLine commandLine) {
        super(null); // no children
        this.commandLine = commandLine;
    }
}
