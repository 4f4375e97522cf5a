/*
 * Walks the type-it-in capture flow. From the capture menu the test opens CaptureNewFragment,
 * skips its steps, presses Done with an empty name to get a prompt, then presses Done again with
 * "Ann Lee" and waits for an EncounterFragment. It then backs out to the home screen, waits for a
 * mosaic tile showing "Ann", and clicks it to open the person again. The main looper is idled
 * after each navigation step so that committed transactions and posted work run before the next
 * lookup. tearDown calls PeopleStorage.settle after each test.
 */
package com.evernote.hello.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.client.dao.DaoFactory;
import com.evernote.client.dao2.AccountStore;
import com.evernote.client.dao2.ClientNotebook;
import com.evernote.client.session.LoginInfo;
import com.evernote.hello.PeopleActivity;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.PeopleStorage;
import com.evernote.hello.R;
import com.evernote.hello.Screens;
import com.evernote.hello.contact.EncounterDatabase;
import com.evernote.hello.ui.capture.CaptureMenuFragment;
import com.evernote.hello.ui.capture.CaptureNewFragment;
import com.evernote.hello.ui.encounter.EncounterFragment;
import com.evernote.sdk.SettingsStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evernote.sdk.people")
public class TypeInPersonTest {

    @After
    public void tearDown() throws Exception {
        PeopleStorage.settle();
    }

    @Test
    public void typedPersonIsSavedAndOpened() throws Exception {
        LoginInfo login = PeopleStorage.signIn("capture-user");
        SettingsStore.setProfileFilled(PeopleApp.getAppContext(), true);

        PeopleActivity activity = Robolectric.buildActivity(PeopleActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.beginTransaction().add(R.id.fragment_container, new CaptureMenuFragment(), "menu").addToBackStack(null).commit();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.capture_menu_type_it_in).performClick();
        ShadowLooper.idleMainLooper();
        // The fragment exists only after the idle above has run the transaction started by the
        // menu click; it is found by its TAG.
        View screen = fm.findFragmentByTag(CaptureNewFragment.TAG).getView();
        screen.findViewById(R.id.next1).performClick();
        screen.findViewById(R.id.skip).performClick();

        // With the name still empty, Done must show an alert whose message is exactly the
        // capture_enter_data string.
        Screens.click(screen, "Done");
        assertEquals(activity.getString(R.string.capture_enter_data),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((EditText) screen.findViewById(R.id.name)).setText("Ann Lee");
        Screens.click(screen, "Done");
        // Polls up to 100 rounds of 100 ms for a fragment tagged with EncounterFragment's simple
        // class name.
        for (int i = 0; i < 100 && fm.findFragmentByTag(EncounterFragment.class.getSimpleName()) == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(fm.findFragmentByTag(EncounterFragment.class.getSimpleName()));

        // Back home, the new person's tile opens the person again.
        for (int i = 0; i < 5 && fm.getBackStackEntryCount() > 1; i++) {
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
        }
        // A one-element array lets the lambda below store the found view, because a lambda can
        // only capture effectively final locals.
        View[] tile = new View[1];
        // The assignment inside the condition keeps the view that Screens.find returned, so the
        // same tile can be clicked after the wait.
        Screens.waitFor(200, () -> (tile[0] = Screens.find(activity.findViewById(R.id.mosaic_screen), "Ann")) != null);
        ((View) tile[0].getParent()).performClick();
        Screens.waitFor(200, () -> fm.findFragmentById(R.id.fragment_container) instanceof EncounterFragment);
        // Checks the result again after the wait, so the test fails here if no EncounterFragment
        // fills the container.
        assertTrue(fm.findFragmentById(R.id.fragment_container) instanceof EncounterFragment);
    }
}
