package com.evernote.hello.encounter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.api.type.Note;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.SessionManager;

import com.evernote.hello.PeopleActivity;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.PeopleStorage;
import com.evernote.hello.R;
import com.evernote.hello.Screens;
import com.evernote.hello.SingleShotCameraActivity;
import com.evernote.hello.actionbar.SocialProfileStore;
import com.evernote.hello.contact.Contact;
import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.contact2.PictureType;
import com.evernote.hello.contact2.ProfilePhoto;
import com.evernote.hello.contact2.SocialContact;
import com.evernote.hello.ui.encounter.EncounterFragment;
import com.evernote.sdk.EncounterService;
import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.client.sync.HelloSyncService;
import com.evernote.stub.social.SocialStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** A person's picture taken with the camera, chosen from the gallery or taken from her LinkedIn profile, from the person screen's avatar; the meeting's related notes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleApp.class, instrumentedPackages = "com.evernote.sdk.people")
public class PersonPicturesAndNotesTest {
    private static int users;
    private PeopleActivity activity;

    /** Opens the saved person id on the person screen of the people app, once its requests have answered. */
    private View open(long id) throws Exception {
        EncounterFragment fragment = Screens.openPerson(id);
        activity = (PeopleActivity) fragment.getActivity();
        final View screen = fragment.getView();
        Screens.waitFor(200, () -> screen.findViewById(R.id.overlay).getVisibility() == View.GONE);
        return screen;
    }

    /** Saves Ana Li for a new user. */
    private static long saveAna() throws Exception {
        EncounterService.registerSession(PeopleStorage.signIn("pictures" + ++users));
        Contact met = new Contact();
        met.setDisplayAs("Ana Li");
        met.setGivenName("Ana");
        return EncounterService.saveEncounter(met, null, null, null);
    }

    /** Picks the given row of the avatar's photo menu on the person screen. */
    private static void pickPhotoSource(View screen, int row) {
        screen.findViewById(R.id.profile_avatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
    }

    /** Opens a saved person and picks the given row of the avatar's photo menu; answers the screen then started. */
    private Intent pickPhotoSource(int row) throws Exception {
        pickPhotoSource(open(saveAna()), row);
        return shadowOf(activity).getNextStartedActivity();
    }

    @After
    public void tearDown() throws Exception {
        PeopleStorage.settle();
    }

    @Test
    public void theCameraTakesThePicture() throws Exception {
        assertEquals(SingleShotCameraActivity.class.getName(), pickPhotoSource(0).getComponent().getClassName());
    }

    @Test
    public void theGalleryGivesThePicture() throws Exception {
        assertEquals(Intent.ACTION_PICK, pickPhotoSource(1).getAction());
    }

    @Test
    public void theLinkedInPhotoBecomesThePicture() throws Exception {
        SettingsStore.getPreferences().edit().putString("linkedInAccessToken", "t").putString("linkedInSecret", "s").commit();
        long id = saveAna();
        // Ana linked to her LinkedIn profile, as Find on her details leaves it.
        SocialContact linked = new SocialContact(ContactSource.LINKEDIN);
        linked.setId("ann1");
        linked.setDisplayName("Ann Lee");
        linked.setPhoto(new ProfilePhoto(SocialStandIn.start(0) + "/pic/ann1", true, ContactSource.LINKEDIN, PictureType.WEB_PICTURE));
        SocialProfileStore.saveProfile(id, linked);

        // LinkedIn's row comes after the camera and the gallery.
        pickPhotoSource(open(id), 2);
        Screens.waitFor(200, () -> EncounterService.getProfilePictures(id, true) != null);
        assertEquals(1, EncounterService.getProfilePictures(id, true).size());
    }

    @Test
    public void notesAboutTheMeetingShowAsRelatedNotesEvenWithAnEncryptedBlock() throws Exception {
        LoginInfo login = PeopleStorage.signInAtService();
        Note lunch = new Note();
        lunch.setTitle("Lunch with Quinn");
        // An encrypted block in it does not empty the list.
        lunch.setContent("<?xml version=\"1.0\" encoding=\"UTF-8\"?><en-note>Maps and tea"
                + "<en-crypt cipher=\"AES\" length=\"128\">RU5DMI1mnQ7fKjBk9f0a57gSc9Nfbuw3</en-crypt></en-note>");
        SessionManager.getInstance().getSession(login).getNoteStore().createNote(lunch);
        Contact met = new Contact();
        met.setDisplayAs("Quinn Ives");
        met.setGivenName("Quinn");
        long id = EncounterService.saveEncounter(met, null, null, null);
        // The sync that saving started uploads the meeting's note, as the device would run it.
        for (Intent sync; (sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if ("alice".equals(sync.getStringExtra("com.evernote.extra.username"))) {
                Robolectric.buildService(HelloSyncService.class, sync).create().startCommand(0, 1);
            }
        }

        Screens.waitFor(200, () -> EncounterService.getEncounter(id).getGuid() != null);
        View screen = open(id);
        screen.findViewById(R.id.related_notes_title).performClick();
        final View progress = screen.findViewById(R.id.related_notes_progress);
        Screens.waitFor(200, () -> progress.getVisibility() == View.GONE);
        ViewGroup notes = (ViewGroup) screen.findViewById(R.id.related_notes_list);
        assertEquals(1, notes.getChildCount());
        assertEquals("Lunch with Quinn", ((TextView) notes.getChildAt(0).findViewById(R.id.note_title)).getText().toString());
    }
}
