/*
 * Drives the people app in Robolectric as a user would. The owner fills in her profile by hand,
 * then types in a new person and gives her a camera picture. The private sync helper then replays
 * the sync services the app started for the login: it drains the started-service queue and feeds
 * each intent for this username into one HelloSyncService. It waits for the sync count and the
 * syncing flag to settle, then turns every note the service holds into one line of title, content
 * and picture sizes. The test checks that text twice, before and after the person is renamed on
 * her screen, so the second sync must carry the edit.
 */
package com.evernote.hello;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.api.type.Note;
import com.evernote.api.type.NoteFilter;
import com.evernote.api.type.Resource;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.SessionManager;
import com.evernote.client.sync.service.SyncService;
import com.evernote.hello.ui.capture.CaptureMenuFragment;
import com.evernote.hello.ui.capture.CaptureNewFragment;
import com.evernote.hello.ui.capture.CreateProfileStepTwo;
import com.evernote.hello.ui.encounter.EncounterFragment;
import com.evernote.hello.ui.mosaic.MosaicOwnerFragment;
import com.evernote.sdk.client.sync.HelloSyncService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The owner's profile and a person typed in with her picture become notes on the note service with the sync the app runs. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evernote.sdk.people")
public class PeopleSyncTest {

    /**
     * JUnit calls this after each test even when the test fails, so PeopleStorage.settle runs
     * every time.
     */
    @After
    public void tearDown() throws Exception {
        PeopleStorage.settle();
    }

    /** Runs the syncs the app started for the user on one sync service, as the device would, and answers the notes the service then holds for the user. */
    private static String sync(LoginInfo login) throws Exception {
        // Allows up to 100 tries of 50 ms each, about five seconds with the looper idled in
        // between, for a first service to start. Screens.waitFor does not throw on timeout, so if
        // nothing starts, the loop below finds the queue empty and the notes are read anyway.
        Screens.waitFor(100, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        // The service is built on the first intent that matches and is then reused, so every sync
        // for this user goes through the same instance.
        HelloSyncService service = null;
        // Start ids continue from the global sync count: with a count of 3, the first two matching
        // intents get ids 4 and 5.
        int syncs = SyncService.getSyncCount();
        // getNextStartedService removes the intent it returns, so the loop empties the queue;
        // intents for other usernames are dropped, not run.
        for (Intent sync; (sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (login.getUsername().equals(sync.getStringExtra("com.evernote.extra.username"))) {
                // create() runs the service's onCreate once, with the first matching intent.
                service = service == null ? Robolectric.buildService(HelloSyncService.class, sync).create().get() : service;
                service.onStartCommand(sync, 0, ++syncs);
            }
        }
        // Copied into an effectively final local because the lambda below cannot capture syncs,
        // which the loop changed.
        int started = syncs;
        // Waits until SyncService's count reaches the last start id handed out and no sync is
        // running; 400 tries come to about twenty seconds.
        Screens.waitFor(400, () -> SyncService.getSyncCount() == started && !SyncService.isSyncing());
        String held = "";
        // Reads back through this login's session with an empty NoteFilter; no filter fields are
        // set here, and each note becomes one line.
        for (Note note : SessionManager.getInstance().getSession(login).getNoteStore().findNotes(new NoteFilter()).getNotes()) {
            String pictures = "";
            // The null check lets a note whose resource iterator is null add no pictures.
            for (Iterator<Resource> resources = note.getResourcesIterator(); resources != null && resources.hasNext(); ) {
                // Each resource body is decoded with ImageIO so the line records its pixel size,
                // for example " picture 40x30" for the photo made in the test.
                BufferedImage picture = ImageIO.read(new ByteArrayInputStream(resources.next().getData().getBody()));
                pictures += " picture " + picture.getWidth() + "x" + picture.getHeight();
            }
            // A line is the title, a colon and space, the content, the picture sizes and a
            // newline; the regex checks rely on that newline to keep a match inside one note.
            held += note.getTitle() + ": " + note.getContent() + pictures + "\n";
        }
        return held;
    }

    @Test
    public void profileAndPersonReachTheService() throws Exception {
        // The same login goes to sync, which uses its username to pick intents and its session to
        // read the notes.
        LoginInfo login = PeopleStorage.signInAtService("olga", "secret5");
        PeopleActivity activity = Robolectric.buildActivity(PeopleActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        // Idles the main looper until the fill-by-hand button is shown, then clicks it.
        Screens.waitFor(100, () -> activity.findViewById(R.id.fill_manually).isShown());
        activity.findViewById(R.id.fill_manually).performClick();
        // Fragment transactions run only when the main looper idles, so this lets
        // CreateProfileStepTwo be found under its class's simple name.
        ShadowLooper.idleMainLooper();
        View profile = fm.findFragmentByTag(CreateProfileStepTwo.class.getSimpleName()).getView();
        ((EditText) profile.findViewById(R.id.first_name)).setText("Olga");
        ((EditText) profile.findViewById(R.id.email)).setText("olga@example.com");
        // Screens.click compares the whole text, so the button must read exactly Done.
        Screens.click(profile, "Done");
        // Waits for the MosaicOwnerFragment under the mosaic tag, the home screen reached once the
        // profile is done.
        Screens.waitFor(100, () -> fm.findFragmentByTag(PeopleActivity.mosaicFragmentTag) instanceof MosaicOwnerFragment);

        // The capture menu is added to the container and back stack directly; the idle lets the
        // commit run before its button is clicked.
        fm.beginTransaction().add(R.id.fragment_container, new CaptureMenuFragment(), "menu").addToBackStack(null).commit();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.capture_menu_type_it_in).performClick();
        // Only 10 tries, about half a second, are given for the type-in screen to appear.
        Screens.waitFor(10, () -> fm.findFragmentByTag(CaptureNewFragment.TAG) != null);
        View screen = fm.findFragmentByTag(CaptureNewFragment.TAG).getView();
        // She is met with a picture from the camera.
        screen.findViewById(R.id.pic).performClick();
        // Writes a 40 by 30 JPEG to a temp file; its path is given back as the camera's answer,
        // and the later checks look for picture 40x30 in the synced note.
        File photo = File.createTempFile("ann", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answers the activity-for-result that the picture click started, with RESULT_OK and the
        // file path under PICTURE_PATH_EXTRA.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("PICTURE_PATH_EXTRA", photo.getPath()));
        screen.findViewById(R.id.skip).performClick();
        ((EditText) screen.findViewById(R.id.name)).setText("Ann Lee");
        Screens.click(screen, "Done");
        // The person's EncounterFragment appearing is what the test waits for before syncing.
        Screens.waitFor(100, () -> fm.findFragmentByTag(EncounterFragment.class.getSimpleName()) != null);

        // First sync: both the profile note and the new person's note must be among the held
        // notes.
        String held = sync(login);
        // The profile note is titled "My profile" and its typed fields appear in the content as
        // element text between > and <; held is the message, so a failure prints every note.
        assertTrue(held, held.contains("My profile: ") && held.contains(">Olga<") && held.contains(">olga@example.com<"));
        // (?s) lets .* cross lines, while [^\n]* keeps the "Met" title, the first word of the
        // typed name as element text, and the 40x30 picture on one note's line.
        assertTrue(held, held.matches("(?s).*Met Ann Lee[^\n]*>Ann<[^\n]* picture 40x30\n.*"));

        // Renamed on her person screen, she is renamed on the service at the next sync.
        View person = fm.findFragmentByTag(EncounterFragment.class.getSimpleName()).getView();
        // Waits for the overlay view to be GONE before the action bar is used.
        Screens.waitFor(100, () -> person.findViewById(R.id.overlay).getVisibility() == View.GONE);
        person.findViewById(R.id.action_bar_more).performClick();
        // A one-element array lets the lambda hand out the view it finds, since a captured local
        // must be effectively final.
        View[] edit = new View[1];
        // Screens.find matches only shown text views containing Edit, so the menu must be laid
        // out; the click then goes to that text view's parent.
        Screens.waitFor(100, () -> (edit[0] = Screens.find(person.findViewById(R.id.action_bar_more_container), "Edit")) != null);
        ((View) edit[0].getParent()).performClick();
        ((TextView) person.findViewById(R.id.encounter_details).findViewById(R.id.profile_name)).setText("Anna");
        ((ViewGroup) person.findViewById(R.id.action_bar_shown_container)).getChildAt(1).performClick();
        // Second sync, after the rename.
        held = sync(login);
        // The old name must be gone from every note, not merely joined by the new one, and the
        // picture must still sit on the renamed note's line.
        assertTrue(held, held.contains(">Anna<") && !held.contains(">Ann<") && held.matches("(?s).*>Anna<[^\n]* picture 40x30\n.*"));
    }
}
