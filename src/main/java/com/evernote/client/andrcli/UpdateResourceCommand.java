/*
 * Implements the command that saves EditResourceState.editResource through
 * ResourceDao.updateResource. execute takes the client path unless "which-db" is exactly "server",
 * in which case it only prints a not-implemented notice. updateResource needs an edit-resource, a
 * resolvable login and a ResourceDao, and it stops at the first one missing.
 */
package com.evernote.client.andrcli;

import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;
import com.evernote.client.dao2.ResourceDao;
import com.evernote.client.session.LoginInfo;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class UpdateResourceCommand extends CliCommand {

	public static void register(CommandLine commandLine) {
		
		// create stages
        List<GrammarNode> enrollListStage = new ArrayList<GrammarNode>();
        List enrollHelpStage = new ArrayList();
        
        // command-specific Grammar Nodes
        enrollListStage.add(CommandNodes.updateNode);
        enrollListStage.add(new GrammarNode("resource", null,
                "Update a resource from the current edit resource"));

        // required options and parameters
        // none

        // other options
        enrollHelpStage.add(CommandNodes.dbOption());
        enrollHelpStage.add(CommandNodes.connectionOption());
        enrollHelpStage.add(CommandNodes.usernameOption());
        enrollHelpStage.add(CommandNodes.hostOption());

        commandLine.register(enrollListStage, new UpdateResourceCommand(enrollHelpStage));
	}

	@Override
	public String getKeyword() {
		return "Update a resource in client or server databases";
	}

	private UpdateResourceCommand(List enrollHelpStage) {
		super(enrollHelpStage);
	}

	@Override
	public void execute(PrintStream out, Map params) {
		String dbLocale = (String)params.get("which-db");
		// A null value or anything other than "server" selects the client database.
		if (dbLocale == null || !dbLocale.equals("server")) {
			updateResource(out, params);  // default is client
		} else {
			printNotImplemented(out);
		}
	}

	private static void printNotImplemented(PrintStream out) {
		out.printf("Not implemented\n");
	}

	private static void updateResource(PrintStream out, Map params) {

		// The edit-resource must come from create or load editresource; edits made with update
		// editresource reach storage only through this command.
		if (EditResourceState.editResource == null) {
			out.printf(
				"There is no current edit-resource for updating a resource.\n" +
				"Please see 'create editresource' and 'update editresource' for details\n");
		} else {
			
			LoginInfo li = CliUtils.resolveLoginInfo(out, params);
			if (null != li) {
				// When getResourceDao returns null, it has already printed the error, so this
				// method adds nothing.
				ResourceDao resourceDao = EditResourceState.getResourceDao(out, li);
				if (null != resourceDao) {
					try {
						// The edit-resource is kept after saving, so further edits can be made and
						// saved again.
						resourceDao.updateResource(EditResourceState.editResource);
						out.printf("Updated resource\n");
					} catch (Throwable t) {
						out.printf("ERROR! %s\n", t.toString());
						t.printStackTrace(out);
					}
				}
			}
		}
	}
}
