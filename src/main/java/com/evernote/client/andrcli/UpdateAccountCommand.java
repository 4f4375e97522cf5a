/*
 * Registers update account followed by a username, with optional password, host and port, and
 * rewrites that account's stored record without network access. execute builds a LoginInfo from
 * whatever values were given. It then reports the outcome from the number of rows the store says
 * it changed.
 */
package com.evernote.client.andrcli;

import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;
import com.evernote.client.dao2.AccountStore;
import com.evernote.client.session.LoginInfo;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class corresponds to the "update account" command
 */
public final class UpdateAccountCommand extends CliCommand {

    public static void register(CommandLine commandLine) {
        List<GrammarNode> grammar = new ArrayList<GrammarNode>();
        List<GrammarNode> options = new ArrayList<GrammarNode>();
        
        grammar.add(CommandNodes.updateNode); // "update account USERNAME"
        grammar.add(new GrammarNode("account",null,"Update account"));
        grammar.add(CommandNodes.usernameOption());
        
        options.add(CommandNodes.passwordOption());
        options.add(CommandNodes.hostOption());
        options.add(CommandNodes.portOption());
        
        commandLine.register(grammar, new UpdateAccountCommand(options));
    }

    private UpdateAccountCommand(List<GrammarNode> children) {
		super(children);
	}

    @Override
    public final String getKeyword() {
        return "Update an account record in the client database, but don't connect to network\nyet.  Do not include optional parameters to keep the current value, and supply\nan empty string to remove an optional string-typed value";
    }

    @Override
    public final void execute(PrintStream out, Map<String,Object> parameters) {
        String  username = (String)parameters.get("username");
        String  password = (String)parameters.get("password");
        String  host     = (String)parameters.get("serviceHost");
        Long    portLong = (Long)parameters.get("servicePort");
        // Port stays a nullable Integer, unlike the create command's int, so an omitted port
        // reaches the store as null instead of 443.
        Integer port     = null;
        
        // Host is still defaulted when omitted, because host together with username names the
        // record that the failure message reports as missing.
        if (null == host) {
            host = "stage.service.example";
        }
        if (null != portLong) {
            port = portLong.intValue();
        }
        
        out.println("Updating client database account record:");
        out.println("  Username  : " + username);
        out.println("  Password  : " + password);
        out.println("  Host      : " + host);
        out.println("  Port      : " + port);
        
        try {
            LoginInfo loginInfo = new LoginInfo(false,username,password,host,null,null,port);
            int updatedRows = AccountStore.getInstance().updateAccount(loginInfo);
            
            // Exactly one row is the expected result. A count of 0 means no record matched the
            // username and host. Any other count, such as 2, is reported as a possible database
            // problem along with the count.
            if (1 == updatedRows) {
                out.printf("Operation completed successfully\n");
            }
            else if (0 == updatedRows) {
                out.printf("FAILED! Record does not exist for user(%s) host(%s)\n",username,host);
            }
            else {
                out.printf("ERROR!!!! Possibly corrupt datbase, multiple rows updated\n");
                out.printf("  Updated %d rows for user(%s) host(%s)\n",updatedRows,username,host);
            }
        }
        catch (Throwable t) {
            // Failures from building LoginInfo or from the store end in one printed line.
            out.println("Failed operation: " + t.toString());
        }
    }

}
