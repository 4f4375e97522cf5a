/*
 * Implements sync test, which runs ClientSyncTest against an account using both its login info and
 * a note store connection. register adds the username and host options plus a log option whose
 * value is matched against verbose|terse. execute resolves both handles, builds the tester with
 * the application context and runs it. Any throwable is caught and printed with its full stack
 * trace, so a failed run is reported in the CLI output.
 */
package com.evernote.client.andrcli;

import android.util.Log;

import com.evernote.cli.CliCommand;
import com.evernote.cli.CommandLine;
import com.evernote.cli.GrammarNode;
import com.evernote.cli.StringParameter;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.NoteStoreClient;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The command element for running sync tests on an account.
 */
public final class RunSyncTestsCommand extends CliCommand {

    private RunSyncTestsCommand(List<GrammarNode> cn) {
        super(cn);
    }


    @Override
    public final String getKeyword() {
        return "Run sync tests on the account.  Note that this will create and update\n" +
                "various entities such as resources, notes, tags, etc. and if things go\n" +
                "badly your account could have extra data or corruption.  Use w/caution\n";
    }

    @Override
    public final void execute(PrintStream out, Map options) {

        try {

            LoginInfo loginInfo = CliUtils.resolveLoginInfo(out, options);
            NoteStoreClient session = CliUtils.resolveConnection(out, options);
            // Both handles are required. If either is null, the tester is never built and both
            // values are printed, so the one printed as null shows what is missing.
            if ((loginInfo != null) && (session != null)) {
                String log = (String)options.get("log");
                // Any other value, including terse or an absent option, turns verbose output off.
                boolean verbose = (log != null && log.equals("verbose"));

                // and run the tests
                ClientSyncTest tester = new ClientSyncTest(out, AppContextHolder.appContext, session, loginInfo, verbose);
                tester.run();
            }
            else {
                out.printf("Missing loginInfo(%s) or session(%s)\n", loginInfo, session);
            }

        }
        catch (Throwable e) {
            out.printf("ERROR! Exception thrown: %s\n%s\n", e.toString(), Log.getStackTraceString(e));
        }

    }

    public static void register(CommandLine cmd) {
        List<GrammarNode> commands = new ArrayList<GrammarNode>();
        List<GrammarNode> children = new ArrayList<GrammarNode>();

        // example: sync test
        commands.add(CommandNodes.syncNode);
        commands.add(new GrammarNode("test", null, "Run sync tests on an account"));

        children.add(CommandNodes.usernameOption());
        children.add(CommandNodes.hostOption());
        // The pattern verbose|terse is set on the log parameter, limiting its expected values to
        // those two words.
        StringParameter param = new StringParameter("log").setPattern("verbose|terse");
        children.add(new GrammarNode("log", param, "Verbosity of output"));

        // and register the command
        cmd.register(commands, new RunSyncTestsCommand(children));
    }


}
