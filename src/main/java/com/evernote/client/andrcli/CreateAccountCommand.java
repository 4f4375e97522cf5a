/*
 * Registers and runs the command that stores a new account record in the local account store
 * without contacting the network. register builds the grammar create, account and a username, plus
 * optional password, host and port nodes. execute reads the parsed values from the parameter map,
 * fills in defaults and echoes them. It then adds the account and prints the data directory and
 * database basename of the stored record.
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

public final class CreateAccountCommand extends CliCommand {

    public static void register(CommandLine commandLine) {
        List<GrammarNode> grammar = new ArrayList<GrammarNode>();
        List<GrammarNode> options = new ArrayList<GrammarNode>();
        
        grammar.add(CommandNodes.createNode); // create account USERNAME
        grammar.add(new GrammarNode("account",null,"Create account"));
        grammar.add(CommandNodes.usernameOption());
        
        options.add(CommandNodes.passwordOption());
        options.add(CommandNodes.hostOption());
        options.add(CommandNodes.portOption());
        
        commandLine.register(grammar, new CreateAccountCommand(options));
    }

    private CreateAccountCommand(List<GrammarNode> children) {
		super(children);
	}

    @Override
    public final String getKeyword() {
        return "Create an account record in the client database, but don't connect to network yet";
    }

    @Override
    public final void execute(PrintStream out, Map<String,Object> parameters) {
        String username = (String)parameters.get("username");
        String password = (String)parameters.get("password");
        String host     = (String)parameters.get("serviceHost");
        Long   portLong = (Long)parameters.get("servicePort");
        int    port     = 0;
        
        // A missing host falls back to a fixed default host name and a missing port to 443, so a
        // bare username is enough to create a record.
        if (null == host) {
            host = "stage.service.example";
        }
        if (null == portLong) {
            port = 443;
        }
        else {
            // Port values arrive as Long, and intValue narrows them, so a number beyond int range
            // wraps instead of failing.
            port = portLong.intValue();
        }
        
        out.println("Creating client database account record:");
        out.println("  Username  : " + username);
        out.println("  Password  : " + password);
        out.println("  Host      : " + host);
        out.println("  Port      : " + port);
        
        try {
            LoginInfo loginInfo = new LoginInfo(true,username,password,host,null,null,port);
            LoginInfo finalInfo = AccountStore.getInstance().addAccount(loginInfo).getLoginInfo();
            out.printf("Completed, Data Dir(%s) and Basename(%s)",
                        finalInfo.getDataDir(),finalInfo.getDbBasename());
        }
        catch (Throwable t) {
            // Any failure, whether from building LoginInfo or from the store, is reported as one
            // line and the method returns normally.
            out.println("Failed operation: " + t.toString());
        }
    }
}
