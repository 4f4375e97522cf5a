/*
 * Prints the stored content of one client-database note: it resolves the login, gets the note DAO
 * through DaoProvider, opens the content stream for the note-id value and copies the raw bytes to
 * the output. A null login or DAO ends the command with no further output from this class. Any
 * exception from opening, reading or copying is printed with its stack trace.
 */
package com.evernote.client.andrcli;

import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;
import com.evernote.client.dao2.NoteDao;
import com.evernote.client.session.LoginInfo;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CatNoteContent extends CliCommand {
	public static void register(CommandLine cmdl) {
		List<GrammarNode> tokens = new ArrayList<GrammarNode>();
		List<GrammarNode> options = new ArrayList<GrammarNode>();

		tokens.add(CommandNodes.catNode);
		tokens.add(CommandNodes.noteOption());

		options.add(CommandNodes.usernameOption());
		options.add(CommandNodes.hostOption());

		cmdl.register(tokens, new CatNoteContent(options));
	}

	private CatNoteContent(List<GrammarNode> options) {
		super(options);
	}

	@Override
	public String getKeyword() {
		return "Cat note content from client database";
	}

	@Override
	public void execute(PrintStream out, Map<String, Object> vals) {
		LoginInfo li = CliUtils.resolveLoginInfo(out, vals);
		if (null != li) {
			NoteDao ndao = DaoProvider.getNoteDao(out, li);
			if (null != ndao) {
				long noteId = (long) vals.get("note-id");
				try (InputStream stream = ndao.openContentStream(noteId)) {

					byte[] rbuf = new byte[1024];
					int rcnt = 0;

					// read returns -1 at end of stream, which ends the loop. For example, 2500
					// bytes of content could arrive as 1024, 1024 and 452 bytes, and then -1.
					while (0 < (rcnt = stream.read(rbuf, 0, rbuf.length))) {
						out.write(rbuf, 0, rcnt);
					}

					// println of "\n" adds two line breaks after the raw bytes, so the content is
					// kept apart from later output.
					out.println("\n");

				} catch (Throwable t) {
					out.printf("ERROR! %s\n", t.toString());
					t.printStackTrace(out);
				}
			}
		}
	}
}
