package com.evernote.hello;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import com.evernote.stub.service.NoteService;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the note service stand-in on loopback and the people app under Robolectric, prints the
 * visible screen, then runs each line of the file named by the system property people.input
 * ("click ID", "longclick ID", "type ID TEXT", "back"; ID is a view id's name) and prints the
 * screen again.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleLauncher {

    public static void main(String[] args) {
        Result run = JUnitCore.runClasses(PeopleLauncher.class);
        for (Failure failure : run.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(run.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        int port = NoteService.start(Integer.getInteger("people.port", 0));
        System.out.println("Note service on localhost port " + port);
        System.setProperty("com.evernote.service.host", "127.0.0.1:" + port);
        Activity activity = follow(Robolectric.buildActivity(PeopleActivity.class).setup().get());
        String input = System.getProperty("people.input");
        List<String> lines = input == null ? Collections.<String>emptyList() : Files.readAllLines(Paths.get(input));
        print(activity);
        for (String line : lines) {
            String[] words = line.trim().split(" ", 3);
            if (words[0].equals("back")) {
                activity.onBackPressed();
            } else {
                View view = find(activity.getWindow().getDecorView(), activity.getResources().getIdentifier(words[1], "id", activity.getPackageName()));
                if (view == null) {
                    System.out.println("no visible view " + words[1]);
                } else if (words[0].equals("click")) {
                    view.performClick();
                } else if (words[0].equals("longclick")) {
                    view.performLongClick();
                } else if (words[0].equals("type")) {
                    ((TextView) view).setText(words.length > 2 ? words[2] : "");
                }
            }
            System.out.println("> " + line);
            activity = follow(activity);
            print(activity);
        }
    }

    /** The screen that the given one opened (sign-in, a person ...), as the device would show it next. */
    private static Activity follow(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    private static View find(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void print(Activity activity) throws InterruptedException {
        // Requests run on worker threads: give them two seconds to answer.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        StringBuilder out = new StringBuilder("[" + activity.getClass().getSimpleName() + "]\n");
        print(activity.getWindow().getDecorView(), out);
        System.out.print(out);
    }

    private static void print(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            String check = view instanceof Checkable ? (((Checkable) view).isChecked() ? "[x] " : "[ ] ") : "";
            out.append(id).append(": ").append(check).append(((TextView) view).getText()).append('\n');
        } else if (view instanceof Checkable && view.getId() > 0) {
            out.append(view.getResources().getResourceEntryName(view.getId()))
                    .append(((Checkable) view).isChecked() ? ": [x]\n" : ": [ ]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
