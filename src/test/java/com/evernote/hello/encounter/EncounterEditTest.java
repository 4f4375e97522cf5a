/*
 * Drives the person screen the way a user would: each test signs in a new user, saves one contact
 * through EncounterService, and shows her EncounterFragment in a bare FragmentActivity. It then
 * works the screen's overflow menu and edit bar. openSavedPerson must run first, because it sets
 * the id, activity and name view that the rest of the test reads. Results are checked either in
 * EncounterService's store, polled because the screen saves in the background, or in the latest
 * alert dialog.
 */
package com.evernote.hello.encounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evernote.client.dao.DaoFactory;
import com.evernote.client.dao2.AccountStore;
import com.evernote.client.dao2.ClientNotebook;
import com.evernote.client.session.LoginInfo;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.PeopleStorage;
import com.evernote.hello.R;
import com.evernote.hello.Screens;
import com.evernote.hello.contact.Contact;
import com.evernote.hello.contact.EncounterDatabase;
import com.evernote.hello.ui.encounter.EncounterFragment;
import com.evernote.sdk.EncounterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A saved person opened on the person screen: renamed in edit mode and saved, refused a malformed email, or deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleApp.class, instrumentedPackages = "com.evernote.sdk.people")
public class EncounterEditTest {
    /**
     * Static so it keeps counting across the new instance JUnit makes for each test, giving
     * sign-ins such as edit1 and edit2.
     */
    private static int users;
    private long id;
    private FragmentActivity activity;
    private TextView name;

    /** Saves "Ana Li" and opens her on the person screen. */
    private void openSavedPerson() throws Exception {
        LoginInfo login = PeopleStorage.signIn("edit" + ++users);
        EncounterService.registerSession(login);
        Contact met = new Contact();
        met.setDisplayAs("Ana Li");
        met.setGivenName("Ana");
        met.setFamilyName("Li");
        // The returned id is what the fragment opens and what the checks read back.
        id = EncounterService.saveEncounter(met, null, null, null);

        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment transaction needs a view with id fragment_container in the activity to add
        // into.
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.fragment_container);
        activity.setContentView(container);
        EncounterFragment fragment = new EncounterFragment();
        fragment.setEncounterId(id);
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, fragment, "person").commit();
        // Runs the posted commit so the fragment's views exist before they are looked up.
        ShadowLooper.idleMainLooper();
        name = (TextView) activity.findViewById(R.id.encounter_details).findViewById(R.id.profile_name);
        final View progress = activity.findViewById(R.id.overlay);
        // The screen fills in after background loading; the wait ends once the overlay is gone and
        // the name view shows the given name Ana, not the display name Ana Li.
        Screens.waitFor(200, () -> progress.getVisibility() == View.GONE && "Ana".contentEquals(name.getText()));
        assertEquals("Ana", name.getText().toString());
    }

    /**
     * Clicks every overflow item whose title text equals title; contentEquals compares characters,
     * so a styled title still matches, and with no match nothing is clicked.
     */
    private void clickMenuItem(String title) {
        ViewGroup more = (ViewGroup) activity.findViewById(R.id.action_bar_more_container);
        for (int i = 0; i < more.getChildCount(); i++) {
            View item = more.getChildAt(i);
            if (title.contentEquals(((TextView) item.findViewById(R.id.title)).getText())) {
                item.performClick();
            }
        }
    }

    @Test
    public void aPersonIsEditedAndSaved() throws Exception {
        openSavedPerson();
        clickMenuItem("Edit");
        // In edit mode the name view is the field the new given name is typed into.
        name.setText("Anna");
        // Done, after Cancel, in the edit-mode bar.
        ((ViewGroup) activity.findViewById(R.id.action_bar_shown_container)).getChildAt(1).performClick();

        // Saving runs in the background, so the stored encounter is polled before the check.
        Screens.waitFor(200, () -> "Anna".equals(EncounterService.getEncounter(id).getGivenName()));
        assertEquals("Anna", EncounterService.getEncounter(id).getGivenName());
    }

    @Test
    public void aMalformedEmailIsNotSaved() throws Exception {
        openSavedPerson();
        clickMenuItem("Edit");
        // Emails come first among the detail rows.
        ((TextView) activity.findViewById(R.id.profile_details_people_container)
                .findViewById(R.id.encounter_details_contact)).setText("ana@");
        ((ViewGroup) activity.findViewById(R.id.action_bar_shown_container)).getChildAt(1).performClick();

        // Done with a bad address shows the format error in an alert dialog, read here through its
        // shadow.
        assertEquals(activity.getString(R.string.email_format_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aPersonIsDeleted() throws Exception {
        openSavedPerson();
        clickMenuItem("Delete");
        // Delete asks for confirmation; only its positive button removes the person.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // getEncounter answers null once the delete has reached the store.
        Screens.waitFor(200, () -> EncounterService.getEncounter(id) == null);
        assertNull(EncounterService.getEncounter(id));
    }
}
