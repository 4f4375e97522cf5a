package com.evernote.hello.encounter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.evernote.hello.PeopleActivity;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.PeopleStorage;
import com.evernote.hello.R;
import com.evernote.hello.Screens;
import com.evernote.hello.SingleShotCameraActivity;
import com.evernote.hello.contact.Contact;
import com.evernote.hello.ui.encounter.EncounterFragment;
import com.evernote.sdk.EncounterService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** A person's picture taken with the camera or chosen from the gallery, from the person screen's avatar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleApp.class, instrumentedPackages = "com.evernote.sdk.people")
public class PersonPicturesAndNotesTest {
    private static int users;
    private PeopleActivity activity;

    /** Opens a saved person and picks the given row of the avatar's photo menu; answers the screen then started. */
    private Intent pickPhotoSource(int row) throws Exception {
        EncounterService.registerSession(PeopleStorage.signIn("pictures" + ++users));
        Contact met = new Contact();
        met.setDisplayAs("Ana Li");
        met.setGivenName("Ana");
        long id = EncounterService.saveEncounter(met, null, null, null);
        activity = Robolectric.buildActivity(PeopleActivity.class).setup().get();
        EncounterFragment fragment = new EncounterFragment();
        fragment.setEncounterId(id);
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment, "person").addToBackStack(null).commit();
        ShadowLooper.idleMainLooper();
        final View screen = fragment.getView();
        Screens.waitFor(200, () -> screen.findViewById(R.id.overlay).getVisibility() == View.GONE);
        screen.findViewById(R.id.profile_avatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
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
}
