/*
 * Lists the files in the on-disk directory that belongs to one client note, giving each file's
 * path, size in bytes and last-modified time. The directory comes from NoteDao.getNoteDir for the
 * resolved login and the note-id value. The account data dir is printed first for context.
 */
package com.evernote.client.andrcli;

import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;
import com.evernote.cli.LongParameter;
import com.evernote.client.dao2.NoteDao;
import com.evernote.client.session.LoginInfo;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class ListNoteFiles extends CliCommand {
	public static void register(CommandLine cmdl) {
		List<GrammarNode> tokens = new ArrayList<GrammarNode>();
		List<GrammarNode> options = new ArrayList<GrammarNode>();

		tokens.add(CommandNodes.lsNode);
		tokens.add(new GrammarNode("notedir", new LongParameter("note-id"),
				"List files in a Note Dir"));

		options.add(CommandNodes.usernameOption());
		options.add(CommandNodes.hostOption());

		cmdl.register(tokens, new ListNoteFiles(options));
	}

	private ListNoteFiles(List<GrammarNode> options) {
		super(options);
	}

	@Override
	public String getKeyword() {
		return "List files in a Note Directory on the client";
	}

	@Override
	public void execute(PrintStream out, Map<String, Object> vals) {
		LoginInfo li = CliUtils.resolveLoginInfo(out, vals);
		if (null != li) {
			long noteId = (long) vals.get("note-id");

			String dataDir = li.getDataDir();
			// Called only for its side effects; the DAO itself is not needed here
			DaoProvider.getNoteDao(out, li);
			out.printf("Account Data Dir(%s), Note ID(%d)\n",
					dataDir,
					noteId);

			File noteDir = NoteDao.getNoteDir(li, noteId);
			out.printf("Note Directory(%s)\n", noteDir.getPath());

			// listFiles returns null when the path is missing, is not a directory or cannot be
			// read, and that is the only case reported as an error. An empty directory prints
			// nothing after the header lines.
			File[] files = noteDir.listFiles();
			if (null == files) {
				out.printf("No such directory or not a directory!\n");
			} else {
				for (File f : files) {
					long lastMod = f.lastModified();
					Date d = new Date(lastMod);
					String dstr = d.toString();
					// Paths are left-justified in 30 columns, so longer paths push the size and
					// date to the right. The date is Date.toString of the millisecond timestamp,
					// which is 0 when lastModified cannot read the file.
					out.printf("%-30s  %d  %s\n", f.getPath(), f.length(), dstr);
				}
			}
		}
	}
}
