/*
 * Changes one client-database notebook, found by the notebook-name value: it can rename it, set or
 * clear its stack, and mark it as default or not. Each given option is applied in turn to the
 * loaded ClientNotebook, and then one updateNotebook call writes the result. Options that are not
 * given leave their field as loaded. Choosing the server only prints a message.
 */
package com.evernote.client.andrcli;

import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;
import com.evernote.cli.StringParameter;
import com.evernote.client.dao2.ClientNotebook;
import com.evernote.client.dao2.NotebookDao;
import com.evernote.client.session.LoginInfo;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class UpdateNotebook extends CliCommand {
    public static void register(CommandLine cmdl) {
        List<GrammarNode> tokens = new ArrayList<GrammarNode>();
        List<GrammarNode> options = new ArrayList<GrammarNode>();

        tokens.add(CommandNodes.updateNode);
        tokens.add(CommandNodes.notebookOption());

        options.add(CommandNodes.dbOption());
        options.add(new GrammarNode("rename",
                new StringParameter("rename"),
                "Rename notebook"));
        options.add(new GrammarNode("stack",
                new StringParameter("stack"),
                "Change stack ('*' means remove)"));
        options.add(new GrammarNode("default",
                new StringParameter("default"),
                "Default notebook (yes|no)"));

        cmdl.register(tokens, new UpdateNotebook(options));
    }

    @Override
    public String getKeyword() {
        return "Update notebooks in client or server databases";
    }

    @Override
    public void execute(PrintStream out, Map<String, Object> vals) {
        String which = (String) vals.get("which-db");
        // Only "server" picks the unimplemented path. A missing which-db, or any other value,
        // updates the client database.
        if ((null != which) && which.equals("server"))
            reportNotImplemented(out);
        else
            updateClientNotebook(out, vals);
    }

    private UpdateNotebook(List<GrammarNode> options) {
        super(options);
    }

    private static void reportNotImplemented(PrintStream out) {
        out.printf("Not yet implemented\n");
    }

    private static void updateClientNotebook(PrintStream out, Map<String, Object> vals) {
        LoginInfo li = CliUtils.resolveLoginInfo(out, vals);
        NotebookDao ndao = DaoLookup.getDao(out, li);
        // Both the login and the DAO must be present before anything is read or changed.
        if ((null != li) && (null != ndao)) {
            try {
                String name = (String) vals.get("notebook-name");
                // A name with no matching notebook prints a message and changes nothing.
                ClientNotebook nb = ndao.getByName(name);
                if (null == nb) {
                    out.printf("Notebook(%s) does not exist for update\n",
                            name);
                } else {
                    out.printf("Starting values\n%s\n", nb);

                    String rename = (String) vals.get("rename");
                    if (null != rename) {
                        out.printf("Renaming to (%s)\n", rename);
                        nb.setName(rename);
                    }

                    String stack = (String) vals.get("stack");
                    if (null != stack) {
                        // The literal "*" clears the stack instead of naming one, so a stack
                        // cannot be set to "*" itself through this option.
                        if (stack.equals("*")) {
                            out.printf("Unsetting stack\n");
                            nb.clearStack();
                        } else {
                            out.printf("Setting stack (%s)\n", stack);
                            nb.setStack(stack);
                        }
                    }

                    String dflt = (String) vals.get("default");
                    // Only "yes" and "no" are accepted, compared case-sensitively, so "Yes" counts
                    // as unknown.
                    if (null != dflt) {
                        if (dflt.equals("yes")) {
                            nb.setDefaultNotebook(true);
                        } else if (dflt.equals("no")) {
                            nb.setDefaultNotebook(false);
                        } else {
                            out.printf("Unknown default notebook value(%s), expect yes|no\n", dflt);
                            // Returning here skips updateNotebook, so a rename or stack change
                            // already applied to nb is not written. For example, rename=Work
                            // together with default=maybe saves nothing.
                            return;
                        }
                    }

                    // Now we commit the changes
                    out.printf("Values for update:\n%s\n", nb);
                    // The single write comes after all the edits, so every accepted option is
                    // saved together in one call.
                    ndao.updateNotebook(nb);
                    out.printf("Update complete\n");
                }
            } catch (Throwable t) {
                // Errors from the lookup or the write are printed on one line, without a stack
                // trace.
                out.printf("ERROR! %s\n", t.toString());
            }
        }
    }
}
