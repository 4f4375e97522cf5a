/*
 * Implements the command that saves the in-memory edit note, DaoProvider.currentEditNote, through
 * NoteDao.updateNote. execute takes the client path unless "which-db" is exactly "server", in
 * which case it only prints a not-implemented notice. updateNote needs an edit note, a resolvable
 * login and a note DAO, and it stops at the first one missing.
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

public final class UpdateNoteCommand extends CliCommand {

    public static void register(CommandLine commandLine) {

        // create stages
        List<GrammarNode> enrollListStage = new ArrayList<GrammarNode>();
        List enrollHelpStage = new ArrayList();

        // command-specific Grammar Nodes
        enrollListStage.add(CommandNodes.updateNode);
        enrollListStage.add(new GrammarNode("note", null,
                "Update a note from the current edit note"));

        // required options and parameters
        // none

        // other options
        enrollHelpStage.add(CommandNodes.dbOption());
        enrollHelpStage.add(CommandNodes.connectionOption());
        enrollHelpStage.add(CommandNodes.usernameOption());
        enrollHelpStage.add(CommandNodes.hostOption());

        commandLine.register(enrollListStage, new UpdateNoteCommand(enrollHelpStage));
    }

    @Override
    public String getKeyword() {
        return "Update a note in client or server databases";
    }

    private UpdateNoteCommand(List enrollHelpStage) {
        super(enrollHelpStage);
    }

    @Override
    public void execute(PrintStream out, Map params) {
        String dbLocale = (String)params.get("which-db");
        // A null value or any value other than "server" selects the client database.
        if (dbLocale == null || !dbLocale.equals("server")) {
            updateNote(out, params);  // default is client
        } else {
            printNotImplemented(out);
        }
    }

    private static void printNotImplemented(PrintStream out) {
        out.printf("Not implemented\n");
    }

    private static void updateNote(PrintStream out, Map params) {

        // The edit note comes from the create or load editnote commands; field edits made with
        // update editnote are saved only by this command.
        if (DaoProvider.currentEditNote == null) {
            out.printf("There is no current edit note for updating a new note.\n" +
            		"Please see 'create editnote' and 'update editnote' for details\n");
        } else {
            LoginInfo li = CliUtils.resolveLoginInfo(out, params);
            // If login info is null, the command ends here with no output from this method.
            if (null != li) {
                NoteDao noteDao = DaoProvider.getNoteDao(out, li);
                // A null DAO means DaoProvider could not supply one, and the note is left unsaved.
                if (null != noteDao) {
                    try {
                        // The edit note stays set after saving, so more edits can follow and be
                        // saved again.
                        noteDao.updateNote(DaoProvider.currentEditNote);
                        out.printf("Updated note\n");
                    } catch (Throwable t) {
                        out.printf("ERROR! %s\n", t.toString());
                        t.printStackTrace(out);
                    }
                }
            }
        }
    }
}
