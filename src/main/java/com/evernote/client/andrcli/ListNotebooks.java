/*
 * Lists notebooks either from the server, through a note store connection, or from the client
 * database, through a cursor over all notebook rows. The which-db value picks the path in execute.
 * Both paths print one entry per notebook and report errors as a single line without a stack
 * trace.
 */
package com.evernote.client.andrcli;

import com.evernote.api.type.Notebook;
import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;
import com.evernote.client.dao2.ClientNotebook;
import com.evernote.client.dao2.NotebookDao;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.NoteStoreClient;

import android.database.Cursor;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ListNotebooks extends CliCommand {
	public static void register(CommandLine cmdl) {
		List<GrammarNode> tokens = new ArrayList<GrammarNode>();
		List<GrammarNode> options = new ArrayList<GrammarNode>();

		tokens.add(CommandNodes.lsNode);
		tokens.add(new GrammarNode("notebooks", null,
				"List notebooks in databases"));

		options.add(CommandNodes.dbOption());
		options.add(CommandNodes.connectionOption());

		options.add(CommandNodes.usernameOption());
		options.add(CommandNodes.hostOption());

		cmdl.register(tokens, new ListNotebooks(options));
	}

	private ListNotebooks(List<GrammarNode> options) {
		super(options);
	}

	@Override
	public String getKeyword() {
		return "List notebooks in client or server databases";
	}

	@Override
	public void execute(PrintStream out, Map<String, Object> vals) {
		String which = (String) vals.get("which-db");
		// Only "server" goes to the server. A missing which-db, or any other value, lists the
		// client database.
		if ((null != which) && which.equals("server"))
			listServerNotebooks(out, vals);
		else
			listClientNotebooks(out, vals);
	}

	private static void listServerNotebooks(PrintStream out, Map<String, Object> vals) {
		try {
			// A null store skips the listing entirely, so not even the header is printed.
			NoteStoreClient store = CliUtils.resolveConnection(out, vals);
			if (null != store) {
				List<Notebook> notebooks = store.listNotebooks();
				out.println("Notebooks:");
				for (Notebook book : notebooks) {
					out.printf("  %s, GUID(%s): %s\n",
					           book.getName(),
					           book.getGuid(),
					           book.toString());
				}
			}
		} catch (Throwable t) {
			out.println("ERROR: " + t.toString());
		}
	}

	private static void listClientNotebooks(PrintStream out, Map<String, Object> vals) {
		LoginInfo li = CliUtils.resolveLoginInfo(out, vals);
		if (null != li) {
			Cursor stream = null;

			NotebookDao ndao = DaoLookup.getDao(out, li);
			if (null != ndao) {
				try {
					stream = ndao.queryAllCursor();
					// moveToFirst is false for an empty result, so an empty notebook table prints
					// nothing. Otherwise each row is read with fromCursor until moveToNext runs
					// out.
					if ((stream != null) && stream.moveToFirst()) {
						do {
							ClientNotebook nb = ndao.fromCursor(stream);
							out.printf("----------------------------------------------------\n");
							out.println(nb);
						} while (stream.moveToNext());
					}
				} catch (Throwable t) {
					out.printf("ERROR! %s\n", t.toString());
				} finally {
					// The cursor is closed in finally, so it is released even when reading a row
					// throws.
					if (null != stream)
						stream.close();
				}
			}
		}
	}
}
