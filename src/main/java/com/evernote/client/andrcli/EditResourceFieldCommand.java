/*
 * Implements the CLI command that sets one field of the shared edit-resource through
 * FieldPathAccessor, using a slash-separated field path, and prints the object afterward. The
 * change stays in memory until UpdateResourceCommand saves it.
 */
package com.evernote.client.andrcli;

import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;
import com.evernote.cli.StringParameter;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class EditResourceFieldCommand extends CliCommand {

	public static void register(CommandLine commandLine) {

		// create stages
		List<GrammarNode> enrollListStage = new ArrayList<GrammarNode>();

		// command-specific Grammar Nodes
		enrollListStage.add(CommandNodes.updateNode);
		enrollListStage.add(new GrammarNode(
				"editresource", 
				SpecOptions.fieldSpecifierParam,
				"Field specifier: field0/field1/field2"));

		enrollListStage.add(new GrammarNode(
				"to",
				new StringParameter("value"),
				"Value with which to set the field"));

		// required options and parameters
		// none

		// other options
		// none

		commandLine.register(enrollListStage, new EditResourceFieldCommand());
	}

	@Override
	public String getKeyword() {
		return "Edit a field for the current edit-resource";
	}

	private EditResourceFieldCommand() {
		super(null);
	}

	@Override
	public void execute(PrintStream out, Map params) {
		// Requires an edit-resource set by the create or load editresource commands.
		if (EditResourceState.editResource == null) {
			out.printf("You are not currently editing a resource\n");
			return;
		}

		String fieldSpec = (String)params.get("field-specifier");
		String newValue = (String)params.get("value");

		// Any exception thrown while applying the specifier is printed with its stack trace
		// instead of propagating to the command line.
		try {
			FieldPathAccessor.applyFieldSpec(out, fieldSpec, EditResourceState.editResource, newValue);
			out.printf("Object updated.  New value:\n    %s\n", EditResourceState.editResource);
		} catch (Exception e) {
			out.printf("Failed update: %s\n", e.toString());
			e.printStackTrace(out);
		}

	}

}
