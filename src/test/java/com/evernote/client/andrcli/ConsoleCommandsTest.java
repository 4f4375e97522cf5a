package com.evernote.client.andrcli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.evernote.cli.CommandLine;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The console's own commands, each line run the way the console runs it: through CliAsyncTask
 * into the result view.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsoleCommandsTest {

    /** The grammar nodes are shared statics, so the commands are registered once, as CliUtils does. */
    private static CommandLine cli;

    private TextView result;

    @Before
    public void setUp() {
        if (cli == null) {
            cli = new CommandLine();
            SetAliasCommand.register(cli);
            UnsetAliasCommand.register(cli);
            ListAliasesCommand.register(cli);
            LoadAliasesCommand.register(cli);
            SaveAliasesCommand.register(cli);
            EchoCommand.register(cli);
            HelpCommand2.register(cli);
            HelpCommand.register(cli);
            ClearScreenCommand.register(cli);
            RevisionCommand.register(cli);
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        result = new TextView(RuntimeEnvironment.getApplication());
    }

    private String run(String line) {
        result.setText("");
        new CliAsyncTask(result, cli).execute(line);
        shadowOf(Looper.getMainLooper()).idle();
        String text = result.getText().toString();
        assertTrue(text, text.startsWith("Running CLI command (" + line + ")\n"));
        assertTrue(text, text.contains("COMMAND COMPLETED"));
        return text;
    }

    @Test
    public void aliasSetExpandsInEcho() {
        assertTrue(run("alias set who to world").contains("Setting alias(who) to value(world)"));
        assertTrue(run("echo hello-$who").contains("\nhello-world\n"));
    }

    @Test
    public void aliasUnsetForgetsIt() {
        run("alias set gone to x");
        run("alias unset gone");
        assertTrue(run("echo $gone").contains("Unknown alias(gone)"));
    }

    @Test
    public void aliasListShowsValues() {
        run("alias set shown to here");
        assertTrue(run("alias list").contains("shown=here"));
    }

    @Test
    public void aliasSaveThenLoad() throws Exception {
        String path = File.createTempFile("aliases", ".properties").getPath();
        run("alias set kept to value");
        assertTrue(run("alias save " + path).contains("Writing aliases to path(" + path + ")"));
        run("alias unset kept");
        run("alias load " + path);
        assertTrue(run("echo $kept").contains("\nvalue\n"));
        assertTrue(run("alias load /no/such/file").contains("ERROR loading aliases"));
    }

    @Test
    public void helpIsVerboseAndLsCmdsBrief() {
        String verbose = run("help");
        assertTrue(verbose, verbose.contains("** alias set (string) to (string) \n  Set an alias\n"));
        String brief = run("ls cmds");
        assertTrue(brief.contains("** alias set (string) to (string) \n** alias unset (string) \n"));
        assertFalse(brief.contains("Set an alias"));
    }

    @Test
    public void clearEmptiesThePrompt() {
        TextView prompt = new TextView(RuntimeEnvironment.getApplication());
        AltOutputWriter.setOutputView(prompt);
        AltOutputWriter.appendLine("sync output");
        run("clear");
        assertEquals("", prompt.getText().toString());
    }

    @Test
    public void revisionPrintsTheKeyword() {
        assertTrue(run("revision").contains("Revision=\"$Revision$\""));
    }

    @Test
    public void mistakenLinePrintsGrammarError() {
        assertTrue(run("alias frob").contains(
                "Error running CLI command: Syntax error while parsing(frob) at (alias), expecting "));
        assertTrue(run("alias set").contains("Missing value while parsing(set) at (alias)(set)"));
    }
}
