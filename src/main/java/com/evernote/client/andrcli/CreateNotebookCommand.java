/*
 * Creates a notebook either on the server or in the local client database, depending on the
 * which-db parameter. Both paths build the notebook with buildNotebook from the notebook-name and
 * notebook-stack values. The server path sends it through a NoteStoreClient obtained from CliUtils
 * and prints the returned GUID. The local path resolves login info, fetches a NotebookDao through
 * DaoLookup and inserts the notebook. Each path catches failures inside its try block and prints
 * them.
 */
package com.evernote.client.andrcli;

import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;
import com.evernote.client.dao2.ClientNotebook;
import com.evernote.client.dao2.NotebookDao;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.NoteStoreClient;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class corresponds to the "create notebook" command
 */
public final class CreateNotebookCommand extends CliCommand {

    /**
     * Constructs a notebook from command line parameters
     */
    private static ClientNotebook buildNotebook(Map<String, Object> parameters) {
        // Notebook parameters
        String notebookName = (String) parameters.get("notebook-name");
        // A null stack value means the option was not given and leaves the notebook's stack unset.
        String notebookStack = (String) parameters.get("notebook-stack");
        ClientNotebook notebook = new ClientNotebook();

        notebook.setName(notebookName);

        // only set the stack name if we have it
        if (null != notebookStack) {
            notebook.setStack(notebookStack);
        }

        return notebook;
    }

    public static void register(CommandLine commandLine) {
        List<GrammarNode> grammar = new ArrayList<GrammarNode>();
        List<GrammarNode> options = new ArrayList<GrammarNode>();

        grammar.add(CommandNodes.createNode); // create notebook NOTEBOOK-NAME
        grammar.add(CommandNodes.notebookOption());

        options.add(CommandNodes.dbOption());
        options.add(CommandNodes.connectionOption());
        options.add(CommandNodes.stackOption());

        commandLine.register(grammar, new CreateNotebookCommand(options));
    }
    
    
    private CreateNotebookCommand(List<GrammarNode> children) {
        super(children);
    }

    @Override
    public final String getKeyword() {
        return "Create notebooks in client or server databases";
    }

    @Override
    public final void execute(PrintStream out, Map<String, Object> parameters) {
        String whichDb = (String) parameters.get("which-db");

        // Only the exact string server selects the remote path. Null or any other value creates
        // the notebook in the client database.
        if (null != whichDb && whichDb.equals("server")) {
            createOnServer(out, parameters);
        } else {
            createLocal(out, parameters);
        }
    }

    private static void createOnServer(PrintStream out, Map<String, Object> parameters) {
        try {
            NoteStoreClient client = CliUtils.resolveConnection(out, parameters);

            // A null client means no connection was resolved, and this method prints nothing more.
            if (null != client) {
                out.printf("Notebook created on server with GUID(%s)\n",
                        client.createNotebook(buildNotebook(parameters)).getGuid());
            }
        } catch (Throwable t) {
            out.println("ERROR: " + t.toString());
        }
    }

    private static void createLocal(PrintStream out, Map<String, Object> parameters) {
        NotebookDao dao = null;
        LoginInfo loginInfo = CliUtils.resolveLoginInfo(out, parameters);

        // With no login info, nothing is created and this method prints no message of its own.
        if (null != loginInfo) {
            try {
                ClientNotebook clientNotebook = buildNotebook(parameters);
                // DaoLookup prints its own error and returns null, so a null DAO simply skips the
                // insert here.
                dao = DaoLookup.getDao(out, loginInfo);

                if (null != dao) {
                    out.printf("Creating notebook...");
                    clientNotebook.setOffline(false);
                    dao.insertNewNotebook(clientNotebook);

                }
            } catch (Throwable t) {
                out.printf("ERROR! %s\n", t.toString());
            }
        }
    }
}
