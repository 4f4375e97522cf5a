package com.evernote.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.stub.service.NoteService;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the note service stand-in on loopback (port from the system property console.port, else a
 * free one) and the console under Robolectric, then types each line of the file named by the system
 * property console.input into the query field, sends Enter, runs the services that the line starts, and prints
 * what the result and prompt views then show.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsoleLauncher {

    public static void main(String[] args) {
        Result run = JUnitCore.runClasses(ConsoleLauncher.class);
        for (Failure failure : run.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(run.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void typeLines() throws Exception {
        System.out.println("Note service on localhost port " + NoteService.start(Integer.getInteger("console.port", 0)));
        // The device's storage, where the client databases live.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EvernoteClientCli cli = Robolectric.setupActivity(EvernoteClientCli.class);
        EditText query = cli.findViewById(R.id.query);
        TextView result = cli.findViewById(R.id.result);
        TextView prompt = cli.findViewById(R.id.prompt);
        String shown = "";
        for (String line : Files.readAllLines(Paths.get(System.getProperty("console.input")))) {
            query.setText(line);
            query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            // The system's part while the command runs in the background: the main thread's messages and the
            // services that the command starts.
            do {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                Intent started = shadowOf(cli.getApplication()).getNextStartedService();
                if (started != null) {
                    Robolectric.buildService(Class.forName(started.getComponent().getClassName())
                            .asSubclass(Service.class), started).create().startCommand(0, 1);
                    // The service works on its own thread: wait for it, as one waits for a sync to end.
                    for (Looper looper : ShadowLooper.getAllLoopers()) {
                        if (looper != Looper.getMainLooper()) {
                            shadowOf(looper).idle();
                        }
                    }
                }
            } while (!result.getText().toString().contains("\nCOMMAND COMPLETED"));
            // What the services wrote for the screen while they ran.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("> " + line);
            System.out.print(result.getText());
            // What the prompt shows anew (sync output): what it gained, or all of it where it no longer begins with what
            // was printed (a sync's log and "clear" empty it first).
            String now = prompt.getText().toString();
            String fresh = now.startsWith(shown) ? now.substring(shown.length()) : now;
            if (!fresh.isEmpty()) {
                System.out.println("[prompt]\n" + fresh);
            }
            shown = now;
        }
    }
}
