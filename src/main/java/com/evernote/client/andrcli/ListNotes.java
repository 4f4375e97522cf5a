/*
 * Prints every note in the client database, one block per note, with its local ID, title, full
 * string form and the IDs of its tags. Notes come from a cursor over all notes in NoteDao, and tag
 * IDs come from NoteTagsDao, looked up by the note's local ID. Choosing the server only prints a
 * message.
 */
package com.evernote.client.andrcli;

import com.evernote.api.type.Resource;
import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;
import com.evernote.client.dao2.ClientNote;
import com.evernote.client.dao2.NoteDao;
import com.evernote.client.dao2.NoteTagsDao;
import com.evernote.client.session.LoginInfo;

import android.database.Cursor;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ListNotes extends CliCommand {
	public static void register(CommandLine cmdl) {
		List<GrammarNode> tokens = new ArrayList<GrammarNode>();
		List<GrammarNode> options = new ArrayList<GrammarNode>();

		tokens.add(CommandNodes.lsNode);
		tokens.add(new GrammarNode("notes", null,
				"List Notes in databases"));

		options.add(CommandNodes.dbOption());
		options.add(CommandNodes.connectionOption());

		options.add(CommandNodes.usernameOption());
		options.add(CommandNodes.hostOption());

		cmdl.register(tokens, new ListNotes(options));
	}

	private ListNotes(List<GrammarNode> options) {
		super(options);
	}

	@Override
	public String getKeyword() {
		return "List Notes in client or server databases";
	}

	@Override
	public void execute(PrintStream out, Map<String, Object> vals) {
		String which = (String) vals.get("which-db");
		if ((null != which) && which.equals("server"))
			reportNotImplemented(out);
		else
			listNotes(out, vals);
	}

	private static void reportNotImplemented(PrintStream out) {
		out.printf("Not implemented\n");
	}

	private static void listNotes(PrintStream out, Map<String, Object> vals) {
		Cursor stream = null;

		LoginInfo li = CliUtils.resolveLoginInfo(out, vals);
		if (null != li) {
			NoteDao ndao = DaoProvider.getNoteDao(out, li);
			if (null != ndao) {
				// The tag DAO is optional: if it cannot be had, notes are still listed, just
				// without their Tags line.
				NoteTagsDao ntdao = DaoProvider.getNoteTagDao(out, li);
				try {
					stream = ndao.queryAllNotes();
					if ((stream != null) && stream.moveToFirst()) {
						do {
							ClientNote note = ndao.readNote(stream);
							out.printf("----------------------------------------------------\n");

							// Blank out bulky data so the listing stays readable.
							note.setContent("...");
							// Each resource's data, recognition and alternate-data bodies are set
							// to null when present. This loop never writes the note back to the
							// DAO.
							Iterator<Resource> iter = note.getResourcesIterator();
							while ((null != iter) && iter.hasNext()) {
								Resource r = iter.next();
								if (null != r.getData())
									r.getData().setBody((byte[]) null);
								if (null != r.getRecognition())
									r.getRecognition().setBody((byte[]) null);
								if (null != r.getAlternateData())
									r.getAlternateData().setBody((byte[]) null);
							}

							out.printf(" ===> %d) %s\n", note.getLocalId(), note.getTitle());
							out.println(note);
							if (null != ntdao) {
								Set<Long> tids = ntdao.getTagIds(note.getLocalId());
								out.printf("    Tags: ");
								// Each ID is followed by ", ", so tags 3 and 7 print as "Tags: 3,
								// 7, " and an empty set prints just "Tags: ".
								for (long tid : tids)
									out.printf("%d, ", tid);
								out.println("");
							}

							out.println("");
						} while (stream.moveToNext());
					}
				} catch (Throwable t) {
					out.printf("ERROR! %s\n", t.toString());
					t.printStackTrace(out);
				} finally {
					// The cursor is closed here even when printing a note throws, after the error
					// and its stack trace have been printed.
					if (null != stream)
						stream.close();
				}
			}
		}
	}
}
