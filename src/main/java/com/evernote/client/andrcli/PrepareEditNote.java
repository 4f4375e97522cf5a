/*
 * Starts a new ClientNote as the shared edit note in DaoProvider.currentEditNote, warning when it
 * replaces one. It needs no login or database and passes null options.
 */
package com.evernote.client.andrcli;

import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;
import com.evernote.client.dao2.ClientNote;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PrepareEditNote extends CliCommand {
	public static void register(CommandLine cmdl) {
		List<GrammarNode> tokens = new ArrayList<GrammarNode>();

		tokens.add(CommandNodes.createNode);
		tokens.add(new GrammarNode("editnote", null,
				"Prepare a new ClientNote as your editnote"));

		cmdl.register(tokens, new PrepareEditNote());
	}

	private PrepareEditNote() {
		super(null);
	}

	@Override
	public String getKeyword() {
		return "Prepare a new note for editing";
	}

	@Override
	public void execute(PrintStream out, Map<String, Object> vals) {
		if (null != DaoProvider.currentEditNote)
			out.printf("Over-writing previous edit note\n");
		// Nothing is stored here; it is CreateNote that passes this field to the note DAO.
		DaoProvider.currentEditNote = new ClientNote();
		out.printf("New note prepared as edit note\n");
	}
}
