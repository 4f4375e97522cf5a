/*
 * Implements the CLI command that sets one field of the note held in DaoProvider.currentEditNote.
 * execute chooses what to do by the field specifier. "append" HTML-encodes the value, appends it
 * to the note's content file through EnNoteAppender, and recomputes the note's content hash and
 * length. "tags" resolves comma- or space-separated tag names to local IDs and replaces the note's
 * tag set. Any other specifier is handed to FieldPathAccessor.applyFieldSpec. Field and tag
 * changes are made on the in-memory edit note; UpdateNoteCommand is what passes that note to
 * NoteDao.updateNote.
 */
package com.evernote.client.andrcli;

import android.text.TextUtils;

import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;
import com.evernote.cli.StringParameter;
import com.evernote.client.dao2.NoteDao;
import com.evernote.client.dao2.TagDao;
import com.evernote.client.network.DigestReader;
import com.evernote.client.session.LoginInfo;
import com.evernote.codec.ByteCodec;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class EditNoteFieldCommand extends CliCommand {

    public static void register(CommandLine commandLine) {

        // create stages
        List<GrammarNode> enrollListStage = new ArrayList<GrammarNode>();
        List enrollHelpStage = new ArrayList();

        // command-specific Grammar Nodes
        enrollListStage.add(CommandNodes.updateNode);
        enrollListStage.add(new GrammarNode(
                "editnote", 
                SpecOptions.fieldSpecifierParam,
                "Field specifier: field0/field1/field2"));

        enrollListStage.add(new GrammarNode(
                "to",
                new StringParameter("value"),
                "Value with which to set the field"));

        // required options and parameters
        // none

        // other options
        enrollHelpStage.add(CommandNodes.usernameOption());
        enrollHelpStage.add(CommandNodes.hostOption());


        commandLine.register(enrollListStage, new EditNoteFieldCommand(enrollHelpStage));
    }

    @Override
    public String getKeyword() {
        return
                "Edit a field for the current edit note.  You cannot set the content\n" +
                "directly, but can append text by using 'append' for the field name";
    }

    private EditNoteFieldCommand(List enrollHelpStage) {
        super(enrollHelpStage);

    }

    @Override
    public void execute(PrintStream out, Map params) {
        // Every branch works on the edit note, so nothing runs until one has been created or
        // loaded.
        if (DaoProvider.currentEditNote == null) {
            out.printf("You are not currently editing a note\n");
            return;
        }

        String fieldSpec = (String)params.get("field-specifier");
        String newValue = (String)params.get("value");

        try {

            if (fieldSpec.equals("append")) {

                // Append edits the content file found by local ID, so the note must already have
                // one.
                if (!DaoProvider.currentEditNote.hasLocalId()) {
                    out.printf("Current implementation requires existing note with a note ID for append\n");
                } else {

                    LoginInfo li = CliUtils.resolveLoginInfo(out, params);

                    if (null != li) {
                        NoteDao noteDao = DaoProvider.getNoteDao(out, li);

                        File afile = noteDao.getContentFile(DaoProvider.currentEditNote.getLocalId());
                        boolean appendResult = EnNoteAppender.appendToNote(
                                out,
                                afile,
                                TextUtils.htmlEncode(newValue));
                        // Even when the append reports false, the hash and length below are still
                        // recomputed from whatever the file holds.
                        out.printf("Append was successful? %b\n", appendResult);
                        FileReader fr = null;
                        try {

                            fr = new FileReader(afile);
                            // One pass over the file gives both the count and the hash that go
                            // into the note's metadata.
                            DigestReader dr = new DigestReader(fr);

                            dr.drain();
                            // Caps the counted length at 5242880 (5 × 1024 × 1024); the int cast
                            // of the count below depends on this bound.
                            if (dr.getCount() > 5242880L) {
                                throw new IllegalStateException(
                                        "Error: note content is too long!");
                            }

                            DaoProvider.currentEditNote.setContentHash(dr.getHashBytes());
                            DaoProvider.currentEditNote.setContentLength((int)dr.getCount());

                            out.printf(
                                    "Updated content meta, length(%d) and hash(%s)\n",
                                    dr.getCount(),
                                    ByteCodec.toHex(dr.getHashBytes()));

                        } catch (Exception e) {

                            out.printf(
                                    "ERROR! Failed to update body hash/size.  In a real app,\n" +
                                            "we would have a way to invalidate/rollback, but not in the\n" +
                                            "debug CLI.  Error: %s\n", e.toString());
                            e.printStackTrace(out);
                        } finally {
                            // The reader is opened inside the try block, so it is still null here
                            // if opening the file failed.
                            if (fr != null) {
                                try {
                                    fr.close();
                                } catch (IOException ignored) {
                                }
                            }
                        }
                    }
                }
            } else if (fieldSpec.equals("tags")) {

                LoginInfo li = CliUtils.resolveLoginInfo(out, params);

                if (null != li) {
                    TagDao tagDao = DaoProvider.getTagDao(out, li);
 
                    String[] tags = newValue.split("[, ]+");
                    // Using a set means that names mapping to the same ID are kept only once.
                    Set<Long> tagIds = new HashSet<Long>();
                    for (String tag : tags) {
                        long localId = tagDao.getIdByName(tag);
                        // A negative ID is taken to mean the tag is missing; returning here leaves
                        // the note's existing tags unchanged, so the set is replaced only when
                        // every name resolves.
                        if (localId < 0) {
                            out.printf("Tag doesn't exist: %s\n", tag);
                            return;
                        }
                        tagIds.add(localId);
                    }
                    DaoProvider.currentEditNote.setTagIds(tagIds);
                    return;
                }
            } else {
                // Other specifiers are slash-separated paths such as field0/field1 that
                // FieldPathAccessor applies to the note object.
                FieldPathAccessor.applyFieldSpec(out, fieldSpec, DaoProvider.currentEditNote, newValue);
                out.printf("Object updated.  New value:\n    %s\n", DaoProvider.currentEditNote.toString());
            }
        } catch (Exception e) {
            out.printf("Failed update: %s\n", e.toString());
            e.printStackTrace(out);
        }

    }

}
