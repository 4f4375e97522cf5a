/*
 * Turns the shared edit note in DaoProvider.currentEditNote into a stored note in the client
 * database. Another command, such as PrepareEditNote or LoadEditNote, must set the edit note
 * first; without it nothing is created and a hint is printed. Only the client path does any work:
 * choosing the server database just prints a message.
 */
package com.evernote.client.andrcli;

import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;
import com.evernote.client.dao2.NoteDao;
import com.evernote.client.session.LoginInfo;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CreateNote extends CliCommand {
	public static void register(CommandLine cmdl) {
		List<GrammarNode> tokens = new ArrayList<GrammarNode>();
		List<GrammarNode> options = new ArrayList<GrammarNode>();

		tokens.add(CommandNodes.createNode);
		tokens.add(new GrammarNode("note", null,
				"Create a note from the current edit note"));

		options.add(CommandNodes.dbOption());
		options.add(CommandNodes.connectionOption());

		options.add(CommandNodes.usernameOption());
		options.add(CommandNodes.hostOption());

		cmdl.register(tokens, new CreateNote(options));
	}

	private CreateNote(List<GrammarNode> options) {
		super(options);
	}

	@Override
	public String getKeyword() {
		return "Create a note in client or server databases";
	}

	@Override
	public void execute(PrintStream out, Map<String, Object> vals) {
		// Only the exact value "server" picks the server branch. A missing which-db, or any other
		// value such as "client", falls through to the client database.
		String which = (String) vals.get("which-db");
		if ((null != which) && which.equals("server"))
			reportNotImplemented(out);
		else
			createNote(out, vals);
	}

	private static void reportNotImplemented(PrintStream out) {
		out.printf("Not implemented\n");
	}

	private static void createNote(PrintStream out, Map<String, Object> vals) {
		if (null == DaoProvider.currentEditNote) {
			out.printf("There is no current edit note for creating a new note.\n" +
					"Please see 'create editnote' and 'update editnote' for details\n");
			return;
		}

		LoginInfo li = CliUtils.resolveLoginInfo(out, vals);
		if (null != li) {
			NoteDao ndao = DaoProvider.getNoteDao(out, li);
			if (null != ndao) {
				try {
					// The local ID printed next is read from the same shared edit-note object that
					// was passed in, not from a return value.
					ndao.createEmptyNote(DaoProvider.currentEditNote);
					out.printf("Created note with client-ID(%d)\n", DaoProvider.currentEditNote.getLocalId());
				} catch (Throwable t) {
					out.printf("ERROR! %s\n", t.toString());
					t.printStackTrace(out);
				}
			}
		}
	}
}
