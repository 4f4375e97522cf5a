/*
 * Registers get default account, a three-keyword grammar with no options, and prints the account
 * the store marks as default. A null result from the store prints a notice instead of a record.
 * Otherwise, the default account's login info is printed without indentation through
 * LoginInfoPrinter.
 */
package com.evernote.client.andrcli;

import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;
import com.evernote.client.dao2.AccountInfo;
import com.evernote.client.dao2.AccountStore;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class corresponds to the "get default account" command
 */
public final class GetDefaultAccountCommand extends CliCommand {

    public static void register(CommandLine commandLine) {
        List<GrammarNode> grammar = new ArrayList<GrammarNode>();
        
        grammar.add(CommandNodes.getNode); // "get default account"
        grammar.add(new GrammarNode("default",null,"Get default account"));
        grammar.add(new GrammarNode("account",null,"Get default account info"));
        
        // One instance serves every invocation, since it holds no per-call state and execute
        // ignores the parameter map.
        commandLine.register(grammar, new GetDefaultAccountCommand());
    }

    private GetDefaultAccountCommand() {
		super(null); // no grammar children
	}

    @Override
    public final String getKeyword() {
        return "Get the 'default' account";
    }

    @Override
    public final void execute(PrintStream out, Map<String,Object> parameters) {
        try {
            AccountInfo defaultAccount = AccountStore.getInstance().getDefaultAccount();
            
            if (null == defaultAccount) {
                out.printf("No default account info available\n");
            }
            else {
                LoginInfoPrinter.printLoginInfo(out,"",defaultAccount.getLoginInfo());
            }
        }
        catch (Throwable t) {
            // Every failure, including one from AccountStore.getInstance(), is reduced to this
            // single line.
            out.printf("Failed getting default: %s\n", t.toString());
        }
    }
}
