package com.evernote.client.andrcli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.client.EvernoteClientCli;
import com.evernote.client.R;
import com.evernote.client.dao2.ConsoleStorage;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The console's commands, each line typed into the console activity's query field and sent with Enter,
 * as the program runs it: through CliAsyncTask into the result view.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsoleCommandsTest {

    private EvernoteClientCli cli;

    @Before
    public void setUp() {
        cli = ConsoleStorage.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private String run(String line) {
        EditText query = cli.findViewById(R.id.query);
        query.setText(line);
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
        String text = ((TextView) cli.findViewById(R.id.result)).getText().toString();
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
        TextView prompt = cli.findViewById(R.id.prompt);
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

    @Test
    public void everyRegisteredCommandIsListed() {
        String brief = run("ls cmds");
        assertEquals(47, brief.split("\n\\*\\* ", -1).length - 1);
        assertTrue(brief.contains("\n** open connection (string) user (string) password (string) { port (long) | host (string) }*\n"));
        assertTrue(brief.contains("\n** sync start { host (string) | username (string) }*\n"));
    }

    @Test
    public void editNoteAndResourceFieldsByPath() {
        assertTrue(run("update editnote title to x").contains("You are not currently editing a note"));
        run("create editnote");
        assertTrue(run("update editnote title to Hello").contains("title set to \"Hello\""));
        assertTrue(run("update editnote attributes/author to Bob").contains(
                "ServerEntity:Note( title:Hello attributes:NoteAttributes( author:Bob))"));
        assertTrue(run("update editnote active to true").contains("active set to true"));
        assertTrue(run("update editnote nosuch to x").contains("Unknown field(nosuch) at end of specifier(nosuch)"));
        assertTrue(run("update editnote title/x to y").contains("Component(title) in field specifier(title/x) is not a struct"));
        run("create editresource");
        assertTrue(run("update editresource attributes/fileName to a.txt").contains(
                "ServerEntity:Resource( attributes:ResourceAttributes( fileName:a.txt))"));
    }
}
