/*
 * For every notebook in the client database, checks that two NoteDao queries agree: whether the
 * notebook has any notes, and how many it has. It walks a cursor of all notebooks, reads each
 * row's _id and asks NoteDao both questions for that ID. It prints one line per notebook, plus a
 * warning when the answers disagree. Login, note DAO and notebook DAO are resolved in that order,
 * and any missing one ends the command.
 */
package com.evernote.client.andrcli;

import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;
import com.evernote.client.dao2.NoteDao;
import com.evernote.client.dao2.NotebookDao;
import com.evernote.client.session.LoginInfo;

import android.database.Cursor;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class NoteCounts extends CliCommand {
    public static void register(CommandLine cmdl) {
        List<GrammarNode> tokens = new ArrayList<GrammarNode>();
        List<GrammarNode> options = new ArrayList<GrammarNode>();

        tokens.add(CommandNodes.lsNode);
        tokens.add(new GrammarNode("notecounts", null,
                "List various note counts"));

        options.add(CommandNodes.usernameOption());
        options.add(CommandNodes.hostOption());

        cmdl.register(tokens, new NoteCounts(options));
    }

    private NoteCounts(List<GrammarNode> options) {
        super(options);
    }

    @Override
    public String getKeyword() {
        return "List counts of notes in various ways";
    }

    @Override
    public void execute(PrintStream out, Map<String, Object> vals) {
        LoginInfo li = CliUtils.resolveLoginInfo(out, vals);
        if (null != li) {
            NoteDao ndao = DaoProvider.getNoteDao(out, li);
            if (null != ndao) {
                NotebookDao nbdao = DaoProvider.getNotebookDao(out, li);
                if (null != nbdao) {
                    try {
                        Cursor c = null;

                        // The inner try only makes sure the cursor is closed; its errors go to the
                        // outer catch, which prints them.
                        try {
                            c = nbdao.queryAllCursor();

                            out.printf("Counts/Existance by Notebook\n");
                            if (null != c) {

                                // The _id column is looked up once, before the loop. If the cursor
                                // has no such column this throws, and the command ends through the
                                // outer catch.
                                int idCol = c.getColumnIndexOrThrow("_id");

                                if (c.moveToFirst()) {
                                    do {
                                        long nbid = c.getLong(idCol);

                                        boolean exists = ndao.hasNotesInNotebook(nbid);
                                        int count = ndao.countNotesInNotebook(nbid);
                                        // Example: notebook 5 with 12 notes prints "5    12
                                        // true", with the ID padded to 3 columns and the count to
                                        // 6.
                                        out.printf("%-3d  %-6d  %b\n", nbid, count, exists);
                                        // Catches both disagreements: notes reported to exist with
                                        // a count of 0, or no notes reported with a non-zero
                                        // count.
                                        if ((exists && (0 == count)) ||
                                                (!exists && (0 != count)))
                                            out.printf("    !!ERROR!! MISMATCH BETWEEN COUNT AND EXISTANCE!!\n");
                                    } while (c.moveToNext());
                                }
                            }
                        } finally {
                            if (null != c)
                                c.close();
                        }
                    } catch (Throwable t) {
                        out.printf("ERROR! %s\n", t.toString());
                        t.printStackTrace(out);
                    }
                }
            }
        }
    }
}
