/*
 * Registers default account followed by a username, with an optional host, and asks the account
 * store to mark that account as the default. On success it echoes the user and host. On failure it
 * prints them with the exception and then the stack trace formatted by Android's Log utility.
 */
package com.evernote.client.andrcli;

import android.util.Log;

import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;
import com.evernote.client.dao2.AccountStore;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class corresponds to the "default account" command
 */
public final class SetDefaultAccountCommand extends CliCommand {

    public static void register(CommandLine commandLine) {
        List<GrammarNode> grammar = new ArrayList<GrammarNode>();
        List<GrammarNode> options = new ArrayList<GrammarNode>();
        
        grammar.add(CommandNodes.defaultNode); // "default account USERNAME"
        grammar.add(new GrammarNode("account",null,"Set default account info"));
        grammar.add(CommandNodes.usernameOption());
        
        options.add(CommandNodes.hostOption());
        
        commandLine.register(grammar, new SetDefaultAccountCommand(options));
    }

    private SetDefaultAccountCommand(List<GrammarNode> children) {
		super(children);
	}

    @Override
    public final String getKeyword() {
        return "Set the 'default' account";
    }

    @Override
    public final void execute(PrintStream out, Map<String,Object> parameters) {
        String username = (String)parameters.get("username");
        String host     = (String)parameters.get("serviceHost");
        
        // Defaulting the host here matches the other account commands, so the same username alone
        // selects the same account in each.
        if (null == host) {
            host = "stage.service.example";
        }

        try {
            AccountStore.getInstance().makeDefault(username, host);
            out.printf("Successfully set default to user(%s) host(%s)\n", username, host);
        }
        catch (Throwable t) {
            out.printf("Failed setting default to user(%s) host(%s): %s\n", username, host, t);
            // getStackTraceString returns the trace as text, so it goes to the CLI stream instead
            // of the system log.
            out.print(Log.getStackTraceString(t));
        }
    }
}
