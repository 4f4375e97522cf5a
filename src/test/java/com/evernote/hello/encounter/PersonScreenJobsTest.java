/*
 * Drives the people app's person screen and settings page under Robolectric, then checks results
 * through EncounterService and the note store. Most person-screen tests call openSavedPerson,
 * which signs in a fresh user and saves Ana Li, and then edit, which waits for her to load before
 * tapping Edit. These tests share the saved id, the screen view and its name field through
 * instance fields. Menu entries are reached by title through menu. Settings tests build
 * PeopleActivity through openSettings after signing in.
 */
package com.evernote.hello.encounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import android.app.AlertDialog;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.api.type.Notebook;
import com.evernote.client.dao2.ClientNotebook;
import com.evernote.client.dao2.AccountStore;
import com.evernote.client.session.EvernoteSession;
import com.evernote.client.session.LoginInfo;
import com.evernote.client.session.SessionManager;

import com.evernote.hello.PeopleActivity;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.PeopleStorage;
import com.evernote.hello.R;
import com.evernote.hello.Screens;
import com.evernote.hello.contact.AttachmentItem;
import com.evernote.hello.contact.Contact;
import com.evernote.hello.contact2.TestContactsProvider;
import com.evernote.hello.ui.profile.WebFragment;
import com.evernote.sdk.EncounterService;
import com.evernote.sdk.SettingsStore;

import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The person screen's details: a field added in edit mode, unsaved changes kept or dropped when leaving them, the person saved to the phone's contacts; from the settings, the notebook that new meetings go to and the terms, attributions and support pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleApp.class, instrumentedPackages = "com.evernote.sdk.people")
public class PersonScreenJobsTest {
    /**
     * Counter shared by the whole class and bumped before use, so successive uses in a run get new
     * names: the first gives details1, and a later use gets the next number.
     */
    private static int users;
    /**
     * Row id of the person openSavedPerson saved; tests read the stored person back with it
     * through EncounterService.getEncounter.
     */
    private long id;
    /**
     * Root view of the opened person screen, set by openSavedPerson; edit, menu and the tests look
     * views up in it, so openSavedPerson has to run first.
     */
    private View screen;
    /**
     * Name field of the details panel, which shows the given name: edit waits for it to read Ana,
     * and the discard test checks it returns to Ana.
     */
    private TextView name;

    /** Saves Ana Li and opens her on the person screen of the people app, in edit mode. */
    private void editSavedPerson() throws Exception {
        openSavedPerson(null);
        edit();
    }

    /** Saves Ana Li with the given email and phone items and opens her on the person screen of the people app. */
    private void openSavedPerson(List<AttachmentItem> items) throws Exception {
        // Signs in under a fresh name and registers that session before saveEncounter is called.
        EncounterService.registerSession(PeopleStorage.signIn("details" + ++users));
        Contact met = new Contact();
        met.setDisplayAs("Ana Li");
        met.setGivenName("Ana");
        met.setFamilyName("Li");
        // The returned id is kept so the screen can be opened on it and the stored person reloaded
        // later.
        id = EncounterService.saveEncounter(met, items, null, null);
        screen = Screens.openPerson(id).getView();
        // The lookup is scoped to encounter_details, so the profile_name found is the one in that
        // panel.
        name = (TextView) screen.findViewById(R.id.encounter_details).findViewById(R.id.profile_name);
    }

    /**
     * Waits until the load overlay is gone and the name reads Ana before tapping Edit, so edit
     * mode begins once the saved person is shown.
     */
    private void edit() throws Exception {
        final View progress = screen.findViewById(R.id.overlay);
        Screens.waitFor(200, () -> progress.getVisibility() == View.GONE && "Ana".contentEquals(name.getText()));
        menu("Edit");
    }

    /** Taps the item of the person screen's action menu that has the given title. */
    private void menu(String title) {
        // The titled entries are the children of action_bar_more_container, and each child's title
        // view is matched by its text.
        ViewGroup more = (ViewGroup) screen.findViewById(R.id.action_bar_more_container);
        // Every matching child is clicked; if no title matches, the loop ends without tapping
        // anything, so a renamed entry only surfaces in a later wait or assertion.
        for (int i = 0; i < more.getChildCount(); i++) {
            if (title.contentEquals(((TextView) more.getChildAt(i).findViewById(R.id.title)).getText())) {
                more.getChildAt(i).performClick();
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, passed or failed, before the next one starts.
        PeopleStorage.settle();
    }

    @Test
    public void anAddedFieldIsSaved() throws Exception {
        editSavedPerson();
        // The next lines expect this tap to produce the second row of
        // profile_details_people_container.
        screen.findViewById(R.id.add_email).performClick();
        // The new row comes after the empty email row that edit mode always shows.
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.profile_details_people_container);
        ((TextView) rows.getChildAt(1).findViewById(R.id.encounter_details_contact)).setText("ana@example.com");
        // Done, after Cancel, in the edit-mode bar.
        ((ViewGroup) screen.findViewById(R.id.action_bar_shown_container)).getChildAt(1).performClick();

        // The screen loads the saved person again; emails come first among the detail rows.
        final View progress = screen.findViewById(R.id.overlay);
        // The overlay is awaited as visible first and then gone: it was already gone before Done,
        // so waiting only for GONE could pass before the reload had begun.
        Screens.waitFor(200, () -> progress.getVisibility() == View.VISIBLE);
        Screens.waitFor(200, () -> progress.getVisibility() == View.GONE);
        // findViewById returns the first match in the container, which is the top detail row.
        assertEquals("ana@example.com", ((TextView) screen.findViewById(R.id.profile_details_people_container)
                .findViewById(R.id.encounter_details_contact)).getText().toString());
    }

    @Test
    public void unsavedChangesAreDiscardedOrSaved() throws Exception {
        editSavedPerson();
        // Changes the name without saving it.
        name.setText("Anna");
        // Leaving for another tab with a change pending is what raises the dialog.
        screen.findViewById(R.id.profile_tab_encountes).performClick();
        // The negative button drops the change.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idles the main looper so the posted UI work is done before the name is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Ana", name.getText().toString());

        // edit waits for the name to read Ana again, which can only happen because the first
        // change was dropped.
        edit();
        name.setText("Anna");
        // Her phone goes in the placeholder row after the empty email row.
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.profile_details_people_container);
        ((TextView) rows.getChildAt(1).findViewById(R.id.encounter_details_contact)).setText("5550100");
        screen.findViewById(R.id.profile_tab_encountes).performClick();
        // This time the positive button keeps the changes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The stored given name is awaited before the assertion, because the save may not be
        // finished when the click returns.
        Screens.waitFor(200, () -> "Anna".equals(EncounterService.getEncounter(id).getGivenName()));
        assertEquals("Anna", EncounterService.getEncounter(id).getGivenName());

        // A second edit of the saved phone asks again on Back.
        Screens.waitFor(200, () -> screen.findViewById(R.id.overlay).getVisibility() == View.GONE);
        // Edit is tapped only after the overlay from the post-save reload is gone.
        menu("Edit");
        ((TextView) rows.getChildAt(1).findViewById(R.id.encounter_details_contact)).setText("5550199");
        // Back, the action bar's icon.
        screen.findViewById(R.id.action_bar_icon).performClick();
        // Passes only if the latest dialog is still showing after Back.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void thePersonIsSavedToThePhonesContacts() throws Exception {
        // The account the save targets is added to the shadow AccountManager; it has to exist
        // before the menu entry is tapped.
        shadowOf(AccountManager.get(PeopleApp.getAppContext())).addAccount(new Account("ann@example.com", "com.google"));
        // Installs TestContactsProvider under the contacts authority, so contact writes go to it
        // and the query below reads them back.
        Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        AttachmentItem email = new AttachmentItem();
        email.setType(0);
        email.setValue("ana@example.com");
        // She is saved with this single email item, so an email row is what should reach the
        // contacts.
        openSavedPerson(Collections.singletonList(email));
        final View progress = screen.findViewById(R.id.overlay);
        // The menu is used only once the person has loaded.
        Screens.waitFor(200, () -> progress.getVisibility() == View.GONE);
        menu("Save to phone contacts");
        // The phone's only account is offered; Save puts her there.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The expected toast comes from this string resource; seeing it means the save has
        // reported back.
        String saved = PeopleApp.getAppContext().getString(R.string.settings_google_accounts_sync_saved);
        Screens.waitFor(200, () -> saved.equals(ShadowToast.getTextOfLatestToast()));
        // Queries ContactsContract.Data for email rows and projects data1, the column that holds
        // the address for that MIME type.
        Cursor rows = PeopleApp.getAppContext().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] {"data1"}, "mimetype=?", new String[] {Email.CONTENT_ITEM_TYPE}, null);
        // moveToFirst returns false when no row matched, so the test fails if nothing was written.
        assertTrue(rows.moveToFirst());
        assertEquals("ana@example.com", rows.getString(0));
    }

    /** The home screen's settings page. */
    private static PeopleActivity openSettings() {
        // The flag is written before the activity is built; SocialConnectTest shows that with it
        // false, the app opens on the profile-filling step instead.
        SettingsStore.setProfileFilled(PeopleApp.getAppContext(), true);
        // setup() takes the activity through its lifecycle to resumed and visible.
        PeopleActivity activity = Robolectric.buildActivity(PeopleActivity.class).setup().get();
        // The icon inside mosaic_screen opens the owner page, and the settings tab is on that
        // page.
        activity.findViewById(R.id.mosaic_screen).findViewById(R.id.action_bar_icon).performClick();
        activity.findViewById(R.id.settings_tab).performClick();
        return activity;
    }

    @Test
    public void theTermsOpenOnAWebPage() throws Exception {
        EncounterService.registerSession(PeopleStorage.signIn("details" + ++users));
        PeopleActivity activity = openSettings();
        activity.findViewById(R.id.support_tos_row).performClick();
        // Idles the main looper so the fragment transaction started by the tap is committed before
        // the fragment is looked up.
        ShadowLooper.idleMainLooper();
        // WebFragment is looked up under its simple class name as the tag.
        WebView page = (WebView) activity.getSupportFragmentManager()
                .findFragmentByTag(WebFragment.class.getSimpleName()).getView().findViewById(R.id.web_view);
        // The shadow WebView records the last URL it was given; the terms address must match
        // exactly, trailing slash included.
        assertEquals("http://www.evernote.com/about/tos/", shadowOf(page).getLastLoadedUrl());

        // Back pops the web page, and idling lets that finish before visibility is checked.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.settings_container).isShown());
    }

    /** The address of the web page that the owner page shows. */
    private static String shownPage(PeopleActivity activity) {
        // Idles first so a page opened by the preceding tap is committed and loaded before its web
        // view is read.
        ShadowLooper.idleMainLooper();
        return shadowOf((WebView) activity.getSupportFragmentManager().findFragmentByTag(WebFragment.class.getSimpleName())
                .getView().findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void theAttributionsAndContactSupportShowTheirPages() throws Exception {
        // The session made for this login supplies the user, the note store URL and the web prefix
        // used below.
        LoginInfo login = PeopleStorage.signInAtService();
        // As signing in does: the account keeps the service's web address.
        EvernoteSession session = SessionManager.getInstance().getSession(login);
        AccountStore.getInstance().onUserInfoUpdated(login, session.getUser(), session.getNoteStoreUrl(), session.getWebPrefixUrl());
        PeopleActivity activity = openSettings();
        activity.findViewById(R.id.support_attributions_row).performClick();
        // Stripping the asset URL prefix leaves the path AssetManager.open expects; for example, a
        // page at that prefix plus credits.html becomes credits.html.
        String asset = shownPage(activity).replace("file:///android_asset/", "");
        // The asset is read whole as UTF-8 and must contain the font attribution line.
        assertTrue(new String(activity.getAssets().open(asset).readAllBytes(), "UTF-8").contains("roboto_regular.ttf: DejaVu Sans"));
        // Back returns to the settings page so the support row can be tapped next.
        activity.onBackPressed();

        activity.findViewById(R.id.support_techsupport_row).performClick();
        String support = shownPage(activity);
        // The support address is built on the session's web prefix: it starts with that prefix
        // plus ?application= and ends with the signed-in username.
        assertTrue(support.startsWith(session.getWebPrefixUrl() + "?application=")
                && support.endsWith("requestor_username=" + login.getUsername()));
        // Opens the address over the network and checks the page it returns, so the service behind
        // the web prefix must answer.
        assertTrue(new String(new URL(support).openStream().readAllBytes(), "UTF-8").contains("<h1>Contact support</h1>"));
    }

    @Test
    public void aNotebookPickedInTheSettingsTakesNewMeetings() throws Exception {
        LoginInfo login = PeopleStorage.signInAtService();
        Notebook work = new Notebook();
        work.setName("Work" + ++users);
        // Creates a notebook on the user's note store; its guid identifies it both in the chooser
        // and on saved meetings.
        String guid = SessionManager.getInstance().getSession(login).getNoteStore().createNotebook(work).getGuid();
        PeopleActivity activity = openSettings();
        activity.findViewById(R.id.settings_notebook_row).performClick();
        ShadowLooper.idleMainLooper();

        final ListView notebooks = (ListView) activity.findViewById(R.id.notebook_list);
        // The wait ends once the list has an adapter; before that there are no items to pick.
        Screens.waitFor(200, () -> notebooks.getAdapter() != null);
        // The owner has no notebook yet: the chooser falls back to the default one, and the Notes row names it.
        assertEquals(SessionManager.getInstance().getSession(login).getNoteStore().getDefaultNotebook().getName(),
                ((TextView) activity.findViewById(R.id.settings_notebook_value)).getText().toString());
        // Picks the row whose ClientNotebook guid matches; position i also serves as the item id,
        // and no view is passed.
        for (int i = 0; i < notebooks.getCount(); i++) {
            if (guid.equals(((ClientNotebook) notebooks.getItemAtPosition(i)).getGuid())) {
                notebooks.performItemClick(null, i, i);
            }
        }
        // Done confirms the pick, and the looper is idled before the page is left.
        activity.findViewById(R.id.done).performClick();
        ShadowLooper.idleMainLooper();
        // Back home from the settings saves the owner's profile with the notebook.
        activity.findViewById(R.id.profile_screen).findViewById(R.id.action_bar_icon).performClick();
        // The owner profile is polled until it exists and carries the chosen guid.
        Screens.waitFor(200, () -> EncounterService.getOwnerProfile() != null
                && guid.equals(EncounterService.getOwnerProfile().getHelloNotebook()));

        Contact met = new Contact();
        met.setDisplayAs("Cy Po");
        // A meeting saved after the change, with no items, must land in that notebook.
        assertEquals(guid, EncounterService.getEncounter(EncounterService.saveEncounter(met, null, null, null)).getNotebookGuid());
    }
}
