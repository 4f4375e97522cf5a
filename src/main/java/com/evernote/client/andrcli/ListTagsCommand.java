/*
 * Implements the ls tags CLI command, which prints tags from either the server or the account's
 * local client database. register builds the command path and attaches the options from
 * CommandNodes.dbOption and connectionOption as children. execute picks the source from the
 * which-db option and reads the client database unless that option says server. Each listing path
 * prints its own errors to the output stream instead of throwing, so the command itself never
 * fails outward.
 */
package com.evernote.client.andrcli;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.api.type.Tag;
import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;
import com.evernote.client.dao2.ClientTag;
import com.evernote.client.dao2.TagDao;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.NoteStoreClient;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Show the set of tags in the client or server
 * database
 */
public final class ListTagsCommand extends CliCommand {

    private ListTagsCommand(List<GrammarNode> cn) {
        super(cn);
    }

    @Override
    public final String getKeyword() {
        return "List tags in client or server databases";
    }

    @Override
    public final void execute(PrintStream out, Map options) {
        String which = (String)options.get("which-db");
        // Only the exact lowercase value server selects the server. A null option, or any other
        // value, falls through to the client listing.
        if ((which != null) && (which.equals("server"))) {
            listServerTags(out, options);
        }
        else {
            listClientTags(out, options);
        }
        return;
    }

    public static void register(CommandLine cmd) {

        List<GrammarNode> elements = new ArrayList<GrammarNode>();
        List<GrammarNode> children = new ArrayList<GrammarNode>();

        // register the show tags command
        elements.add(CommandNodes.lsNode);
        elements.add(new GrammarNode("tags", null, "List tags in databases"));
        children.add(CommandNodes.dbOption());
        children.add(CommandNodes.connectionOption());
        cmd.register(elements, new ListTagsCommand(children));
        
    }

    /**
     * If resolveConnection yields null, nothing is printed here. Any failure, including one from
     * listTags, is caught and reported as a single ERROR line.
     */
    private static void listServerTags(PrintStream out, Map options) {

        try {
            NoteStoreClient session = CliUtils.resolveConnection(out, options);
            if (session != null) {
                List<Tag> tags = session.listTags();
                out.println("Tags:");
                for (Tag tag : tags) {
                    out.printf("  %s, GUID: %s\n", tag.getName(), tag.getGuid());
                }
            }
        }
        catch (Throwable e) {
            out.println("ERROR: " + e.toString());
        }
        return;
    }

    /**
     * Returns early and quietly when login info or the tag DAO can't be resolved. In the DAO case,
     * DaoHelper has already printed the error.
     */
    private static void listClientTags(PrintStream out, Map options) {

        LoginInfo loginInfo = CliUtils.resolveLoginInfo(out, options);
        if (loginInfo == null) return;

        // get the tag DAO for the account
        TagDao tagDao = DaoHelper.getAccountDao(out, loginInfo);
        if (tagDao == null) return;

        Cursor cursor = null;

        try {
            // The opened database is handed to readTag for every row, so it must be opened before
            // the query loop starts.
            SQLiteDatabase db = CliUtils.openDatabase(out, loginInfo);
            cursor = tagDao.queryAll();
            // A null cursor or an empty result prints nothing. moveToFirst must succeed before the
            // do-while reads the first row, because the loop body runs before moveToNext is
            // checked.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ClientTag tag = tagDao.readTag(db, cursor);
                    out.printf("----------------------------------------------------\n");
                    out.println(tag);
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            out.printf("ERROR! %s\n", e.toString());
        } finally {
            // Closing in finally releases the cursor even when readTag throws partway through the
            // rows.
            if (cursor != null) {
                cursor.close();
            }
        }

        return;
    }
}
