/*
 * Registers and runs the command that removes an account and the files tied to it from the client
 * database. The grammar is delete, account and a username, with host as the only option. execute
 * defaults the host, echoes the target, asks the account store to obliterate the account and
 * prints a short confirmation.
 */
package com.evernote.client.andrcli;

import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;
import com.evernote.client.dao2.AccountStore;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class corresponds to the "delete account" command
 */
public final class DeleteAccountCommand extends CliCommand {

    public static void register(CommandLine commandLine) {
        List<GrammarNode> grammar = new ArrayList<GrammarNode>();
        List<GrammarNode> options = new ArrayList<GrammarNode>();
        
        grammar.add(CommandNodes.deleteNode); // "delete account USERNAME"
        grammar.add(new GrammarNode("account",null,"Delete account"));
        grammar.add(CommandNodes.usernameOption());
        
        options.add(CommandNodes.hostOption());
        
        commandLine.register(grammar, new DeleteAccountCommand(options));
    }

    private DeleteAccountCommand(List<GrammarNode> children) {
		super(children);
	}

    @Override
    public final String getKeyword() {
        return "Delete an account record from the client database, removing all files associated with the account";
    }

    @Override
    public final void execute(PrintStream out, Map<String,Object> parameters) {
        String username = (String)parameters.get("username");
        String host     = (String)parameters.get("serviceHost");
        
        // Without a host, the same fixed default host used by the other account commands applies,
        // so the username alone selects the account.
        if (null == host) {
            host = "stage.service.example";
        }

        out.println("Deleting client data for account:");
        out.println("  Username  : " + username);
        out.println("  Host      : " + host);
        
        try {
            AccountStore.getInstance().obliterateAccount(username, host);
            out.printf("Boom\n");
        }
        catch (Throwable t) {
            // A failure prints both the message and the full stack trace to the CLI output.
            out.println("Failed operation: " + t.toString());
            t.printStackTrace(out);
        }
    }
}
