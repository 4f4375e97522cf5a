/*
 * Implements the command that loads a stored resource by ID into EditResourceState.editResource,
 * replacing any resource currently being edited. Later update or create commands then work on the
 * loaded resource.
 */
package com.evernote.client.andrcli;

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

public final class LoadEditResourceCommand extends CliCommand {

	public static void register(CommandLine commandLine) {

		// create stages
		List<GrammarNode> enrollListStage = new ArrayList<GrammarNode>();
		List enrollHelpStage = new ArrayList();

		// command-specific Grammar Nodes
		enrollListStage.add(CommandNodes.loadNode);
		enrollListStage.add(new GrammarNode("editresource",
				SpecOptions.resourceIdParam,
				"Load existing resource as the edit resource"));

		// required options and parameters
		// none

		// other options
		enrollHelpStage.add(CommandNodes.usernameOption());
		enrollHelpStage.add(CommandNodes.hostOption());

		commandLine.register(enrollListStage, new LoadEditResourceCommand(enrollHelpStage));
	}

	@Override
	public String getKeyword() {
		return "Load an existing resource as the edit-resource";
	}

	private LoadEditResourceCommand(List enrollHelpStage) {
		super(enrollHelpStage);
	}

	@Override
	public void execute(PrintStream out, Map params) {

		try {

			LoginInfo li = CliUtils.resolveLoginInfo(out, params);
			if (null != li) {

				ResourceDao resourceDao = EditResourceState.getResourceDao(
						out, li);

				// Unboxing the "resource-id" parameter throws if the parameter is absent, and the
				// outer catch reports that failure.
				long resourceId = (Long)params.get("resource-id");

				ClientResource resourceResult = resourceDao.getResourceById(resourceId);
				// A null result means no resource has that ID, and the current edit-resource is
				// left as it was.
				if (null == resourceResult) {
					out.printf("Resource(%d) not found, command failed\n",
							resourceId);
				} else {
					// Loading discards any unsaved edits on the previous edit-resource; the only
					// sign of this is the printed notice.
					if (EditResourceState.editResource != null) {
						out.printf("Over-writing previous edit-resource\n");
					}
					EditResourceState.editResource = resourceResult;
					out.printf("Resource loaded as edit-resource:\n    %s\n",
							EditResourceState.editResource);
				}

			}
		} catch (Exception e) {
			out.printf("Failed load-editresource: %s\n", e.toString());
			e.printStackTrace(out);
		}
	}
}
