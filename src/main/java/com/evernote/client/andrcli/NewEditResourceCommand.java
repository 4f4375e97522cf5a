/*
 * Implements the command that starts editing a new, empty ClientResource. It stores the resource
 * in EditResourceState.editResource, where the field-edit and create resource commands pick it up.
 */
package com.evernote.client.andrcli;

import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;
import com.evernote.client.dao2.ClientResource;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class NewEditResourceCommand extends CliCommand {

	public static void register(CommandLine commandLine) {

		// create stages
		List<GrammarNode> enrollListStage = new ArrayList<GrammarNode>();

		// command-specific Grammar Nodes
		enrollListStage.add(CommandNodes.createNode);
		enrollListStage.add(new GrammarNode("editresource",
				null,
				"Prepare a new ClientResource as your editresource"));

		// required options and parameters
		// none

		// other options
		// none

		commandLine.register(enrollListStage, new NewEditResourceCommand());
	}

	@Override
	public String getKeyword() {
		return "Prepare a new resource for editing";
	}

	private NewEditResourceCommand() {
		super(null);
	}

	@Override
	public void execute(PrintStream out, Map params) {
		// The previous edit-resource is dropped with only this notice, so any unsaved edits on it
		// are lost.
		if (EditResourceState.editResource != null) {
			out.printf("Over-writing previous edit-resource\n");
		}
		// Nothing is written to a database; the new resource exists only in memory at this point.
		EditResourceState.editResource = new ClientResource();
		out.printf("New resource prepared as edit-resource\n");
	}

}
