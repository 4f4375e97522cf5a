package com.evernote.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the note service stand-in on loopback (port from the system property console.port, else a
 * free one) and the console under Robolectric, then types each line of the file named by the system
 * property console.input into the query field, sends Enter, and prints what the result and prompt
 * views then show.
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
        // Each command runs to its end before the next line is typed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Named rather than linked, so the launcher builds while the activity is left out.
        Activity cli = Robolectric.setupActivity(
                Class.forName("com.evernote.client.EvernoteClientCli").asSubclass(Activity.class));
        EditText query = cli.findViewById(R.id.query);
        TextView result = cli.findViewById(R.id.result);
        TextView prompt = cli.findViewById(R.id.prompt);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("console.input")))) {
            query.setText(line);
            query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("> " + line);
            System.out.print(result.getText());
            if (prompt.length() > 0) {
                System.out.println("[prompt]\n" + prompt.getText());
            }
        }
    }
}
