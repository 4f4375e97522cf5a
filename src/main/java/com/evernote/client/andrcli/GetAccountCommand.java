/*
 * Registers two grammars for one command and answers both from the client account store. The get
 * account form takes an optional username and host, and the ls account form takes no options.
 * execute picks one of three branches from the values present: a username looks up one account, a
 * host alone is rejected, and neither lists the stored accounts. Records are printed through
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
 * This class corresponds to the "get account" and "ls account" commands
 */
public final class GetAccountCommand extends CliCommand {

	public static void register(CommandLine commandLine) {
	    List<GrammarNode> grammar = new ArrayList<GrammarNode>();
	    List<GrammarNode> options = new ArrayList<GrammarNode>();
	    
	    grammar.add(CommandNodes.getNode); // get account
	    grammar.add(new GrammarNode("account",null,"Get account info"));
	    options.add(CommandNodes.usernameOption());
        options.add(CommandNodes.hostOption());

        commandLine.register(grammar, new GetAccountCommand(options));
        
        // alternate grammar: list all accounts
        grammar = new ArrayList<GrammarNode>();
        // A fresh list starts the second grammar, so the ls form is not appended to the get
        // account nodes already in the first list.
        grammar.add(CommandNodes.lsNode); // ls account
        grammar.add(new GrammarNode("account",null,"Get account info"));
        commandLine.register(grammar, new GetAccountCommand(null));
	}
	
    private GetAccountCommand(List<GrammarNode> children) {
		super(children);
	}

    @Override
    public final String getKeyword() {
        return "Get/List login-info accounts (username/host)";
    }

    @Override
    public final void execute(PrintStream out, Map<String,Object> parameters) {
        String username = (String)parameters.get("username");
        String host     = (String)parameters.get("serviceHost");

        if (null != username) {
            // The host default applies only when a username is given, so that the pair can form
            // the lookup key.
            if (null == host) {
                host = "stage.service.example";
            }
            try {
                AccountInfo account = AccountStore.getInstance().getAccount(username, host);
                if (null == account) {
                    out.printf("Failed to find user(%s) host(%s)\n",username,host);
                }
                else {
                    LoginInfoPrinter.printLoginInfo(out,"",account.getLoginInfo());
                }
            }
            catch (Throwable t) {
                out.printf("FAILED query on exception %s\n",t.toString());
            }
        }
        else if (null != host) {
                // A host without a username cannot identify an account, so it is rejected instead
                // of falling through to the listing.
                out.printf("You must specify a username with host\n");
        }
        else {
            try {
                List<AccountInfo> accountList = AccountStore.getInstance().listAccounts();
                
                // An empty list prints a single notice. Otherwise, each account is preceded by a
                // separator line and printed with a two-space indent.
                if (accountList.size() <= 0) {
                    out.printf("No records exist in database\n");
                }
                else {
                    for (AccountInfo accountInfo : accountList) {
                        out.printf("====================================================\n");
                        LoginInfoPrinter.printLoginInfo(out,"  ",accountInfo.getLoginInfo());
                    }
                }
            }
            catch (Throwable t) {
                out.printf("FAILED listAll on exception %s\n",t.toString());
            }
        }
    }
}
