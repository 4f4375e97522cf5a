/*
 * Runs the people app's social features against endpoints at the address SocialStandIn provides:
 * filling the owner's profile from LinkedIn, connecting and disconnecting LinkedIn and Facebook on
 * the owner page, and finding a saved person's LinkedIn profile. Every test goes through start. On
 * its first call, start points the LinkedIn and Facebook API properties at that address; it then
 * builds PeopleActivity and keeps its controller for lifecycle calls. LinkedIn sign-in goes
 * through signInOnPage, which follows the authorize redirect by hand. openPerson and
 * searchFromFind share the activity field.
 */
package com.evernote.hello.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.client.session.LoginInfo;
import com.evernote.hello.PeopleActivity;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.PeopleStorage;
import com.evernote.hello.R;
import com.evernote.hello.Screens;
import com.evernote.hello.actionbar.SocialProfileStore;
import com.evernote.hello.contact.Contact;
import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.ui.mosaic.MosaicOwnerFragment;
import com.evernote.sdk.EncounterService;
import com.evernote.sdk.SettingsStore;
import com.evernote.stub.social.SocialStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evernote.sdk.social") // own sandbox: the social URLs are read once per class loader
public class SocialConnectTest {
    /**
     * Address returned by SocialStandIn.start; it is static so the start and the property setup
     * happen once per class load, and it stays null until the first start.
     */
    private static String url;

    /**
     * Set by openPerson and read by searchFromFind and the Find tests.
     */
    private PeopleActivity activity;
    /**
     * Controller of the last built activity, used to take it through pause and resume.
     */
    private ActivityController<PeopleActivity> app;

    private PeopleActivity start(String user) throws Exception {
        // Defaults profileFilled to true.
        return start(user, true);
    }

    private PeopleActivity start(String user, boolean profileFilled) throws Exception {
        // The properties are set before any activity is built, so the social code reads this
        // address.
        if (url == null) {
            url = SocialStandIn.start(0);
            System.setProperty("linkedin.api.url", url);
            System.setProperty("facebook.api.url", url);
            System.setProperty("facebook.graph.url", url);
        }
        // A null user skips sign-in, for callers such as openPerson that have already signed in.
        if (user != null) {
            PeopleStorage.signIn(user);
        }
        // Written before the activity is built; with false, the tests below find the
        // fill-from-LinkedIn button.
        SettingsStore.setProfileFilled(PeopleApp.getAppContext(), profileFilled);
        // setup() takes the activity to resumed and visible, and the controller is kept in app.
        app = Robolectric.buildActivity(PeopleActivity.class).setup();
        return app.get();
    }

    @After
    public void tearDown() throws Exception {
        PeopleStorage.settle();
    }

    /** Opens the owner page from the home screen's icon and its social tab; gives the network's status. */
    private TextView openSocialTab(PeopleActivity activity, int status) throws Exception {
        FragmentManager fm = activity.getSupportFragmentManager();
        // Waits until the fragment under mosaicFragmentTag is the owner mosaic before tapping its
        // icon.
        Screens.waitFor(100, () -> fm.findFragmentByTag(PeopleActivity.mosaicFragmentTag) instanceof MosaicOwnerFragment);
        activity.findViewById(R.id.action_bar_icon).performClick();
        activity.findViewById(R.id.social_tab).performClick();
        // Returns the status view for the id passed, for example R.id.social_linkedin_status.
        return (TextView) activity.findViewById(status);
    }

    private static void signOut(TextView status) throws Exception {
        ((View) status.getParent()).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Signs in on the LinkedIn page shown: the stand-in's authorize page sends the web view to its callback. */
    private static void signInOnPage(PeopleActivity activity) throws Exception {
        // A one-slot array lets the wait condition record the web view it found.
        final WebView[] page = new WebView[1];
        Screens.waitFor(100, () -> (page[0] = (WebView) activity.findViewById(R.id.web_page)) != null
                && shadowOf(page[0]).getLastLoadedUrl() != null);
        // Redirects are turned off so the authorize response's Location header can be read instead
        // of followed.
        HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(page[0]).getLastLoadedUrl()).openConnection();
        authorize.setInstanceFollowRedirects(false);
        // Hands that location to the web view client, as if the web view were navigating to it.
        shadowOf(page[0]).getWebViewClient().shouldOverrideUrlLoading(page[0], authorize.getHeaderField("Location"));
    }

    @Test
    public void theOwnersProfileFromLinkedInLeadsHome() throws Exception {
        // With profileFilled false, the app opens on the profile-filling step.
        PeopleActivity activity = start("social-owner", false);
        FragmentManager fm = activity.getSupportFragmentManager();
        Screens.waitFor(100, () -> activity.findViewById(R.id.fill_from_linkedin).isShown());
        activity.findViewById(R.id.fill_from_linkedin).performClick();
        signInOnPage(activity);
        Screens.waitFor(100, () -> activity.findViewById(R.id.first_name) != null);
        // The first name comes from the LinkedIn profile served at that address.
        assertEquals("Olga", ((TextView) activity.findViewById(R.id.first_name)).getText().toString());
        ((TextView) activity.findViewById(R.id.email)).setText("olga@example.com");
        // Taps the Done control found inside fragment_container.
        Screens.click(activity.findViewById(R.id.fragment_container), "Done");
        Screens.waitFor(100, () -> fm.findFragmentByTag(PeopleActivity.mosaicFragmentTag) instanceof MosaicOwnerFragment);
        assertTrue(fm.findFragmentByTag(PeopleActivity.mosaicFragmentTag) instanceof MosaicOwnerFragment);
        // The icon opens the owner page, where the saved given name is awaited.
        activity.findViewById(R.id.action_bar_icon).performClick();
        TextView given = (TextView) activity.findViewById(R.id.my_profile_given_name);
        Screens.waitFor(100, () -> "Olga".contentEquals(given.getText()));
        assertEquals("Olga", given.getText().toString());
    }

    @Test
    public void theOwnersProfileFromLinkedInKeepsWhatWasTypedWhenTheAppIsLeftAndResumed() throws Exception {
        PeopleActivity activity = start("social-owner-away", false);
        FragmentManager fm = activity.getSupportFragmentManager();
        Screens.waitFor(100, () -> activity.findViewById(R.id.fill_from_linkedin).isShown());
        activity.findViewById(R.id.fill_from_linkedin).performClick();
        signInOnPage(activity);
        Screens.waitFor(100, () -> activity.findViewById(R.id.first_name) != null);
        ((TextView) activity.findViewById(R.id.email)).setText("olga@example.com");
        // Back-stack depth before the activity is taken off screen and brought back.
        int steps = fm.getBackStackEntryCount();
        // Runs the full pause, stop, restart, start and resume sequence on the same activity
        // instance.
        app.pause().stop().restart().start().resume();
        PeopleStorage.settle(); // the owner lookup step one would send again
        // The fragment now in the container is taken as the current step.
        View stepTwo = fm.findFragmentById(R.id.fragment_container).getView();
        // The same depth means resuming neither added nor popped a step.
        assertEquals(steps, fm.getBackStackEntryCount());
        assertEquals("Olga", ((TextView) stepTwo.findViewById(R.id.first_name)).getText().toString());
        assertEquals("olga@example.com", ((TextView) stepTwo.findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void connectsLinkedInOnTheOwnerPageThenDisconnects() throws Exception {
        PeopleActivity activity = start("social-linkedin");
        TextView status = openSocialTab(activity, R.id.social_linkedin_status);
        // A new user starts with LinkedIn not authorized.
        assertEquals(activity.getString(R.string.not_authorized), status.getText().toString());

        ((View) status.getParent()).performClick();
        // The row tap opened the LinkedIn page, and signing in there should turn the status to
        // authorized.
        signInOnPage(activity);
        Screens.waitFor(100, () -> activity.getString(R.string.authorized).contentEquals(status.getText()));
        assertEquals(activity.getString(R.string.authorized), status.getText().toString());
        // The profile fetched on connecting is stored as LinkedIn's default profile.
        assertEquals("Olga", SocialProfileStore.getDefaultProfile(ContactSource.LINKEDIN).getFirstName());

        signOut(status);
        Screens.waitFor(100, () -> activity.getString(R.string.not_authorized).contentEquals(status.getText()));
        assertEquals(activity.getString(R.string.not_authorized), status.getText().toString());
    }

    @Test
    public void connectsFacebookOnTheOwnerPageThenDisconnects() throws Exception {
        PeopleActivity activity = start("social-facebook");
        TextView status = openSocialTab(activity, R.id.social_facebook_status);
        ((View) status.getParent()).performClick();
        // Unlike LinkedIn, no page is driven here: the tap alone must end with the status
        // authorized.
        Screens.waitFor(100, () -> activity.getString(R.string.authorized).contentEquals(status.getText()));
        assertEquals(activity.getString(R.string.authorized), status.getText().toString());
        assertEquals("Olga", SocialProfileStore.getDefaultProfile(ContactSource.FACEBOOK).getFirstName());

        signOut(status);
        Screens.waitFor(100, () -> activity.getString(R.string.not_authorized).contentEquals(status.getText()));
        assertEquals(activity.getString(R.string.not_authorized), status.getText().toString());
    }

    /** Saves a person, and opens the details of the person's tile on the home screen. */
    private long openPerson(String user, String given, String family) throws Exception {
        // Signs in the given user and registers the session before the person is saved.
        LoginInfo login = PeopleStorage.signIn(user);
        EncounterService.registerSession(login);
        Contact met = new Contact();
        met.setDisplayAs(given + " " + family);
        met.setGivenName(given);
        met.setFamilyName(family);
        long id = EncounterService.saveEncounter(met, null, null, null);
        // The LinkedIn token and secret are written to the settings before start, so the activity
        // starts with them present; commit writes synchronously.
        SettingsStore.getPreferences().edit().putString("linkedInAccessToken", "t").putString("linkedInSecret", "s").commit();
        // null skips sign-in, which has already happened above.
        activity = start(null);
        View home = activity.findViewById(R.id.mosaic_screen);
        final View[] tile = new View[1];
        // Waits until a view showing the given name turns up on the home screen.
        Screens.waitFor(100, () -> (tile[0] = Screens.find(home, given)) != null);
        // Climbs from that view to the nearest ancestor with a click listener, which is the tile
        // that gets tapped.
        while (!tile[0].hasOnClickListeners()) {
            tile[0] = (View) tile[0].getParent();
        }
        tile[0].performClick();
        Screens.waitFor(100, () -> activity.findViewById(R.id.profile_tab_details) != null);
        // Taps the Details entry inside the details tab.
        Screens.click(activity.findViewById(R.id.profile_tab_details), "Details");
        return id;
    }


    /** Taps Find on the person's LinkedIn section, and the search on the search screen it opens. */
    private ListView searchFromFind() throws Exception {
        Screens.click(activity.findViewById(R.id.linked_in_find), "Find");
        Screens.waitFor(100, () -> activity.findViewById(R.id.search_field) != null);
        // save_button is the control that runs the search here.
        activity.findViewById(R.id.save_button).performClick();
        // The field being enabled again is taken as the sign that the search has finished.
        Screens.waitFor(100, () -> activity.findViewById(R.id.search_field).isEnabled());
        return (ListView) activity.findViewById(R.id.search_result_list);
    }

    @Test
    public void findOnAPersonsDetailsLinksTheFoundLinkedInProfile() throws Exception {
        long id = openPerson("social-find", "Bob", "Stone");
        // Find is shown before any LinkedIn profile is linked.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linked_in_find).getVisibility());
        ListView found = searchFromFind();
        // Row 0 is built straight from the adapter, without laying out the list.
        View row = found.getAdapter().getView(0, null, found);
        assertEquals("Bob Stone", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // Ticking the row links that profile to the person.
        row.findViewById(R.id.check).performClick();
        // Polls the stored LinkedIn profile for the person's id until it exists.
        Screens.waitFor(100, () -> SocialProfileStore.loadProfile(id, ContactSource.LINKEDIN) != null);
        assertEquals("Bob", SocialProfileStore.loadProfile(id, ContactSource.LINKEDIN).getFirstName());
        PeopleStorage.settle(); // the save and the reload it starts
        // After the reload, the linked LinkedIn view is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linked_in_view).getVisibility());
    }

    @Test
    public void aSearchWithNoResultSaysSo() throws Exception {
        openPerson("social-nobody", "Nobody", "Here");
        // Nobody Here matches no result, so the list is empty and a no-results toast appears.
        assertEquals(0, searchFromFind().getAdapter().getCount());
        assertEquals(activity.getString(R.string.no_results), ShadowToast.getTextOfLatestToast());
    }
}
