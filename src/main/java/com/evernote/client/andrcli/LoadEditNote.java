/*
 * Loads an existing client-database note by its note-id and makes it the shared edit note in
 * DaoProvider.currentEditNote. Any earlier edit note is replaced, with a warning. The loaded note
 * can then be used by commands that read the edit note, such as CreateNote.
 */
package com.evernote.client.andrcli;

import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;
import com.evernote.client.dao2.ClientNote;
import com.evernote.client.dao2.NoteDao;
import com.evernote.client.session.LoginInfo;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class LoadEditNote extends CliCommand {
    public static void register(CommandLine cmdl) {
        List<GrammarNode> tokens = new ArrayList<GrammarNode>();
        List<GrammarNode> options = new ArrayList<GrammarNode>();

        tokens.add(CommandNodes.loadNode);
        tokens.add(new GrammarNode("editnote", SpecOptions.noteIdParameter,
                "Load existing note as the edit note"));

        options.add(CommandNodes.usernameOption());
        options.add(CommandNodes.hostOption());

        cmdl.register(tokens, new LoadEditNote(options));
    }

    private LoadEditNote(List<GrammarNode> options) {
        super(options);
    }

    @Override
    public String getKeyword() {
        return "Load an existing note as the edit note";
    }

    @Override
    public void execute(PrintStream out, Map<String, Object> vals) {
        // The whole body sits in one try, so any Exception from resolving, reading or printing is
        // reported as a failed load with its stack trace. An Error is not caught here.
        try {
            LoginInfo li = CliUtils.resolveLoginInfo(out, vals);
            if (null != li) {
                NoteDao ndao = DaoProvider.getNoteDao(out, li);
                long nid = (long) vals.get("note-id");
                ClientNote cn = ndao.getNoteById(nid);
                // A missing note leaves the current edit note unchanged.
                if (null == cn) {
                    out.printf("Note(%d) not found, command failed\n", nid);
                } else {
                    if (null != DaoProvider.currentEditNote)
                        out.printf("Over-writing previous edit note\n");
                    DaoProvider.currentEditNote = cn;
                    out.printf("Note loaded as edit note:\n    %s\n", DaoProvider.currentEditNote);
                }
            }
        } catch (Exception e) {
            out.printf("Failed load-editnote: %s\n", e.toString());
            e.printStackTrace(out);
        }
    }
}
