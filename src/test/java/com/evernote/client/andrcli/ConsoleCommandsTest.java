/*
 * Each test builds the console through ConsoleStorage.start and makes AsyncTasks run inline. A
 * line sent by run has therefore finished, with its output in the result view, once the main
 * looper is idle. The tests cover aliases, help, context help, clear, parse errors, and field
 * editing on a note and a resource. They also cover accounts and connections against the local
 * NoteService, the intent that starts a sync, and a note created in the default notebook. The
 * connection test switches to a real background thread for its sync and then restores inline
 * running.
 */
package com.evernote.client.andrcli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.client.EvernoteClientCli;
import com.evernote.client.R;
import com.evernote.client.dao2.ConsoleStorage;
import com.evernote.stub.service.NoteService;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
    public void setUp() throws Exception {
        cli = ConsoleStorage.start();
        // Runnable::run executes each task's background part on the thread that starts it, so
        // Enter plus one idle completes a command.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Types the line, sends Enter and drains the main looper, then returns the whole result text
     * for further checks.
     */
    private String run(String line) {
        EditText query = cli.findViewById(R.id.query);
        query.setText(line);
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
        String text = ((TextView) cli.findViewById(R.id.result)).getText().toString();
        // The result must begin with this line's header, so the contains checks that follow see
        // only this command's output.
        assertTrue(text, text.startsWith("Running CLI command (" + line + ")\n"));
        assertTrue(text, text.contains("COMMAND COMPLETED"));
        return text;
    }

    @Test
    public void aliasSetExpandsInEcho() {
        assertTrue(run("alias set who to world").contains("Setting alias(who) to value(world)"));
        // An alias expands inside a word: "hello-$who" gives hello-world.
        assertTrue(run("echo hello-$who").contains("\nhello-world\n"));
        run("alias set other to there");
        // Two aliases written back to back are joined with nothing between them: worldthere.
        assertTrue(run("echo $who$other").contains("\nworldthere\n"));
        // The Java string is a\ b, and the backslash keeps the space within one word, which echo
        // prints as "a b".
        assertTrue(run("echo a\\ b").contains("\na b\n"));
    }

    @Test
    public void shiftSlashShowsContextHelpAndKeepsTheLine() {
        EditText query = cli.findViewById(R.id.query);
        query.setText("ls note");
        // A key-up of shift and slash, with no Enter, runs the line with "?" appended, as the
        // header shows, and leaves the query text as typed.
        query.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SLASH, 0, KeyEvent.META_SHIFT_ON));
        shadowOf(Looper.getMainLooper()).idle();
        String text = ((TextView) cli.findViewById(R.id.result)).getText().toString();
        assertTrue(text, text.startsWith("Running CLI command (ls note?)\nContext sensitive help:\n"));
        assertEquals("ls note", query.getText().toString());
    }

    @Test
    public void aliasUnsetForgetsIt() {
        run("alias set gone to x");
        run("alias unset gone");
        // After unset, expanding $gone reports the alias as unknown.
        assertTrue(run("echo $gone").contains("Unknown alias(gone)"));
    }

    @Test
    public void aliasListShowsValues() {
        run("alias set shown to here");
        assertTrue(run("alias list").contains("shown=here"));
    }

    @Test
    public void aliasSaveThenLoad() throws Exception {
        // A temp file gives a unique path; save writes kept, and load brings it back after the
        // unset.
        String path = File.createTempFile("aliases", ".properties").getPath();
        run("alias set kept to value");
        assertTrue(run("alias save " + path).contains("Writing aliases to path(" + path + ")"));
        run("alias unset kept");
        run("alias load " + path);
        assertTrue(run("echo $kept").contains("\nvalue\n"));
        // A missing file prints an error line, yet run still sees COMMAND COMPLETED.
        assertTrue(run("alias load /no/such/file").contains("ERROR loading aliases"));
    }

    @Test
    public void helpIsVerboseAndLsCmdsBrief() {
        String verbose = run("help");
        // help prints each command's signature with its description under it; ls cmds prints only
        // the signatures.
        assertTrue(verbose, verbose.contains("** alias set (string) to (string) \n  Set an alias\n"));
        String brief = run("ls cmds");
        assertTrue(brief.contains("** alias set (string) to (string) \n** alias unset (string) \n"));
        assertFalse(brief.contains("Set an alias"));
    }

    @Test
    public void clearEmptiesThePrompt() {
        TextView prompt = cli.findViewById(R.id.prompt);
        // The line is written to the prompt view, which clear must empty.
        AltOutputWriter.appendLine("sync output");
        run("clear");
        assertEquals("", prompt.getText().toString());
    }

    @Test
    public void revisionPrintsTheKeyword() {
        // The keyword is printed exactly as written, dollar signs included.
        assertTrue(run("revision").contains("Revision=\"$Revision$\""));
    }

    @Test
    public void mistakenLinePrintsGrammarError() {
        // The error names the token that failed and the keywords parsed before it.
        assertTrue(run("alias frob").contains(
                "Error running CLI command: Syntax error while parsing(frob) at (alias), expecting "));
        assertTrue(run("alias set").contains("Missing value while parsing(set) at (alias)(set)"));
    }

    @Test
    public void everyRegisteredCommandIsListed() {
        String brief = run("ls cmds");
        // A split with limit -1 gives one piece more than there are "\n** " separators, so
        // subtracting one counts the commands listed: 47.
        assertEquals(47, brief.split("\n\\*\\* ", -1).length - 1);
        // Optional clauses that may repeat are shown as "{ a | b }*".
        assertTrue(brief.contains("\n** open connection (string) user (string) password (string) { port (long) | host (string) }*\n"));
        assertTrue(brief.contains("\n** sync start { host (string) | username (string) }*\n"));
    }

    @Test
    public void editNoteAndResourceFieldsByPath() {
        run("create editnote");
        // Fields are named by a slash path; attributes/author reaches into the nested
        // NoteAttributes, and the printed entity shows title and author together.
        assertTrue(run("update editnote title to Hello").contains("title set to \"Hello\""));
        assertTrue(run("update editnote attributes/author to Bob").contains(
                "ServerEntity:Note( title:Hello attributes:NoteAttributes( author:Bob))"));
        assertTrue(run("update editnote active to true").contains("active set to true"));
        // Both an unknown last component and a path that goes through a non-struct field fail with
        // a message naming the specifier.
        assertTrue(run("update editnote nosuch to x").contains("Unknown field(nosuch) at end of specifier(nosuch)"));
        assertTrue(run("update editnote title/x to y").contains("Component(title) in field specifier(title/x) is not a struct"));
        run("create editresource");
        assertTrue(run("update editresource attributes/fileName to a.txt").contains(
                "ServerEntity:Resource( attributes:ResourceAttributes( fileName:a.txt))"));
    }

    @Test
    public void accountAndConnectionReachTheService() throws Exception {
        // NoteService.start(0) returns the port it listens on; at gives each command its host and
        // port.
        String at = " host localhost port " + NoteService.start(0);
        assertTrue(run("create account username alice password secret1" + at).contains("Completed, Data Dir("));
        // A wrong password gives a UserException from the service, which is reported in the
        // output.
        assertTrue(run("open connection c1 user alice password wrong" + at).contains(
                "com.evernote.api.type.UserException while opening connection"));
        assertTrue(run("open connection c1 user alice password secret1" + at).contains("Connection created."));
        // ls connections prints the name, user and host in fixed-width columns.
        assertTrue(run("ls connections").contains("  c1            alice                 localhost\n"));
        assertTrue(run("sync state username alice host localhost").contains("Server Sync State: SyncState("));
        // The sync test waits for the sync service it starts: the command runs in the background, the service as
        // the system runs it. The service's copies of the note give their app data as the test reads it.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        EditText query = cli.findViewById(R.id.query);
        query.setText("sync test username alice host localhost");
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        TextView result = cli.findViewById(R.id.result);
        // Robolectric only records started services, so each recorded intent is run by hand here
        // until the result shows the command has completed.
        while (!result.getText().toString().contains("\nCOMMAND COMPLETED")) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Intent sync = shadowOf(cli.getApplication()).getNextStartedService();
            if (sync != null) {
                Robolectric.buildService(AndrCliSyncService.class, sync).create().startCommand(0, 1);
            }
        }
        String report = result.getText().toString();
        assertTrue(report, report.contains("Getting note from server to verify updated data") && report.contains("Ok checks:"));
        assertFalse(report, report.contains("MISMATCH(note app-data)"));
        // Restores inline running, so run can finish close connection in one idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        assertTrue(run("close connection c1").contains("Connection c1 closed"));
    }

    @Test
    public void syncStartHandsTheAccountToTheSyncService() {
        // The sync service is never run in this test; only the intent that starts it is inspected.
        run("create account username dave host localhost port 1");
        assertTrue(run("sync start username dave host localhost").contains("Intent sent to start sync"));
        Intent sync = shadowOf(cli.getApplication()).getNextStartedService();
        assertEquals(AndrCliSyncService.class.getName(), sync.getComponent().getClassName());
        // The account reaches the service only as the username and host extras.
        assertEquals("dave", sync.getStringExtra("com.evernote.extra.username"));
        assertEquals("localhost", sync.getStringExtra("com.evernote.extra.service_host"));
    }

    @Test
    public void noteCreatedFromEditNoteInDefaultNotebook() {
        run("create account username carol host localhost port 1");
        run("default account username carol host localhost");
        run("create notebook Home");
        // Marks Home as the default notebook, so "create note", which names no notebook, puts the
        // note there.
        assertTrue(run("update notebook Home default yes").contains("Update complete"));
        run("create editnote");
        run("update editnote title to Shopping");
        // create note prints the new note's client id; the regex captures its digits for the load,
        // ls and cat lines that follow.
        Matcher created = Pattern.compile("client-ID\\((\\d+)\\)").matcher(run("create note"));
        assertTrue(created.find());
        run("load editnote " + created.group(1));
        // append adds text to the note's content, which cat later shows inside en-note.
        assertTrue(run("update editnote append to milk").contains("Append was successful? true"));
        assertTrue(run("update note").contains("Updated note"));
        // The listing shows the captured id followed by the title.
        assertTrue(run("ls notes").contains(" ===> " + created.group(1) + ") Shopping\n"));
        assertTrue(run("cat note " + created.group(1)).contains("<en-note>milk</en-note>"));
    }
}
