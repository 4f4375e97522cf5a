/*
 * Implements the command that prints each global property stored in the client database for the
 * resolved login, as name and value pairs separated by dashed lines.
 */
package com.evernote.client.andrcli;

import android.util.Pair;

import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;
import com.evernote.client.dao2.EvernoteDbHelper;
import com.evernote.client.session.LoginInfo;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ListPropertiesCommand extends CliCommand {

	public static void register(CommandLine commandLine) {
		
		// create stages
        List<GrammarNode> enrollListStage = new ArrayList<GrammarNode>();
        // Stays empty, so this command registers with no options.
        List enrollHelpStage = new ArrayList();
        
        // command-specific Grammar Nodes
        enrollListStage.add(CommandNodes.lsNode);
        enrollListStage.add(new GrammarNode("properties", null,
                "List global properties"));

        // required options and parameters
        // none

        // other options
        // none

        commandLine.register(enrollListStage, new ListPropertiesCommand(enrollHelpStage));
	}
 
	private ListPropertiesCommand(List enrollHelpStage) {
		super(enrollHelpStage);
	}

	@Override
	public String getKeyword() {
		return "List global properties in client database";
	}

	@Override
	public void execute(PrintStream out, Map params) {
		listProperties(out, params);
	}

	private static void listProperties(PrintStream out, Map params) {

        // When no login info is returned, this method prints nothing further.
        LoginInfo li = CliUtils.resolveLoginInfo(out, params);
        if (null != li) {
            try {
                // The helper is obtained from the login info, so the properties come from that
                // account's database.
                EvernoteDbHelper dbHelper = EvernoteDbHelper.getInstance(li);
                List<Pair<String, String>> props = dbHelper.getAllProperties();
                for (Pair<String, String> prop : props) {
                    out.printf("----------------------------------------------------\n");
                    out.println(String.format("Name: %s \t\t\t\t Value: %s", prop.first, prop.second));
                }
            } catch (Throwable t) {
                out.printf("ERROR! %s\n", t.toString());
                // The no-argument printStackTrace writes to standard error, so only the message
                // line reaches out.
                t.printStackTrace();
            }
        }
	}
}
