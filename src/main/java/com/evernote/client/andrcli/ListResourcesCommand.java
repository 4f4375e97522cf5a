/*
 * Implements the command that prints every resource in the client database for the resolved login.
 * execute takes the client path unless "which-db" is "server", in which case it only prints that
 * the server has no such listing. listResources gets a ResourceDao from EditResourceState, walks
 * the cursor returned by queryAllResources, and builds a ClientResource from each row for
 * printing.
 */
package com.evernote.client.andrcli;

import android.database.Cursor;

import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;
import com.evernote.client.dao2.ClientResource;
import com.evernote.client.dao2.ResourceDao;
import com.evernote.client.session.LoginInfo;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ListResourcesCommand extends CliCommand {

	public static void register(CommandLine commandLine) {
		
		// create stages
        List<GrammarNode> enrollListStage = new ArrayList<GrammarNode>();
        List enrollHelpStage = new ArrayList();
        
        // command-specific Grammar Nodes
        enrollListStage.add(CommandNodes.lsNode);
        enrollListStage.add(
        		new GrammarNode("resources", null,
                "List resources in databases"));

        // required options and parameters
        // none

        // other options
        enrollHelpStage.add(CommandNodes.dbOption());
        enrollHelpStage.add(CommandNodes.connectionOption());
        enrollHelpStage.add(CommandNodes.usernameOption());
        enrollHelpStage.add(CommandNodes.hostOption());

        commandLine.register(enrollListStage, new ListResourcesCommand(enrollHelpStage));
	}
 
	private ListResourcesCommand(List enrollHelpStage) {
		super(enrollHelpStage);
	}

	@Override
	public String getKeyword() {
		return "List Resources in client or server databases";
	}

	@Override
	public void execute(PrintStream out, Map params) {
		String dbLocale = (String)params.get("which-db");
		// A null value or anything other than exactly "server", for example "client", lists from
		// the client database.
		if (dbLocale == null || !dbLocale.equals("server")) {
			listResources(out, params);  // default is client
		} else {
			printNotSupported(out);
		}
	}

	private static void printNotSupported(PrintStream out) {
		out.printf("The server does not provide a list resource function\n");
	}

	private static void listResources(PrintStream out, Map params) {

        LoginInfo li = CliUtils.resolveLoginInfo(out, params);
        if (null != li) {

        	Cursor c = null;
        	ResourceDao resourceDao = EditResourceState.getResourceDao(out, li);
        	if (null != resourceDao) {
        		try {
    				c = resourceDao.queryAllResources();
    				// A null cursor, or an empty result that makes moveToFirst return false, skips
    				// the loop so nothing is printed.
    				if (c != null && c.moveToFirst()) {
    					do {
    						CliUtils.openDatabase(out, li);
    						// Reads the row at the cursor's current position, so it must run
    						// before moveToNext advances the cursor.
    						ClientResource resource = ResourceDao.readResourceFromCursor(c);
    						out.printf("----------------------------------------------------\n");
    						out.println(resource);
						} while (c.moveToNext());
                    }
        		} catch (Throwable t) {
        			// Only the message is printed here, without a stack trace.
        			out.printf("ERROR! %s\n", t.toString());
        		} finally {
        			// Closing the cursor in finally frees it even when reading a row throws.
        			if (c != null) {
        				c.close();
        			}
        		}
        	}
        }
	}
}
