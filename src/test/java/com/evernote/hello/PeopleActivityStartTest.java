/*
 * Starts PeopleActivity under Robolectric in a signed-in state and checks where it opens and what
 * its screens do: sign-in routing without an account, the home mosaic and timeline list, the
 * settings toggle, the Google account picker, sync broadcasts, people saved to the encounter
 * store, and fetching the name patterns. The start helper marks the profile filled, adds an
 * account when none is current, builds the activity through setup and drains the main looper so
 * posted work runs before a test looks. Work that finishes off the main thread is awaited by
 * polling, with shows walking the view tree for shown text.
 */
package com.evernote.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.evernote.client.dao2.AccountStore;
import com.evernote.client.session.LoginInfo;
import com.evernote.hello.ui.mosaic.MosaicOwnerFragment;
import com.evernote.hello.ui.widgets.mosaic.MosaicGridAdapter;
import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.ui.helper.AppUtils;
import com.evernote.ui.LoginActivity;

import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.client.dao.DaoFactory;
import com.evernote.client.dao2.ClientNotebook;
import com.evernote.hello.contact.Contact;
import com.evernote.hello.contact.EncounterDatabase;
import com.evernote.sdk.EncounterService;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Classes under com.evernote.sdk.people are instrumented as well, so Robolectric loads them in its
 * sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evernote.sdk.people")
public class PeopleActivityStartTest {

    /**
     * Always marks the profile filled first, and keeps whatever account is already current instead
     * of adding a second one.
     */
    private static PeopleActivity start() {
        SettingsStore.setProfileFilled(RuntimeEnvironment.getApplication(), true);
        try {
            // Signed in: with no account the sign-in flow opens instead.
            if (AccountStore.getInstance().getCurrentAccount() == null) {
                // An account for home-user on localhost port 443 with no password.
                AccountStore.getInstance().addAccount(new LoginInfo(true, "home-user", null, "localhost", null, null, 443));
            }
        } catch (Exception e) {
            // addAccount's checked exceptions become an AssertionError, failing the test at this
            // point.
            throw new AssertionError(e);
        }
        PeopleActivity activity = Robolectric.buildActivity(PeopleActivity.class).setup().get();
        // Idling runs everything setup posted to the main looper before the caller inspects the
        // screen.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void withNoAccountTheSignInOpens() {
        // The current account is cleared so setup meets the no-account case whatever an earlier
        // test left.
        if (AccountStore.getInstance().getCurrentAccount() != null) {
            AccountStore.getInstance().clearDefault();
        }
        PeopleActivity activity = Robolectric.buildActivity(PeopleActivity.class).setup().get();
        // Without an account the activity finishes at once, and its next started activity is the
        // sign-in screen.
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startsOnTheHomeScreen() {
        PeopleActivity activity = start();
        assertTrue(activity.getSupportFragmentManager()
                .findFragmentByTag(PeopleActivity.mosaicFragmentTag) instanceof MosaicOwnerFragment);
        assertTrue(activity.findViewById(R.id.mosaic_screen).isShown());
    }

    @Test
    public void timelineModeShowsTheList() {
        // Set before start, since the assertion reads the list that start builds.
        SettingsStore.setUseTimeline(true);
        ListView list = start().findViewById(R.id.list_mosaic);
        // A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter, so
        // the mosaic adapter is unwrapped first.
        assertTrue(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof MosaicGridAdapter);
    }

    @Test
    public void opensTheSettingsPageAndKeepsItsToggle() {
        PeopleActivity activity = start();
        // The action bar icon on the home screen opens the profile screen, which hides home.
        activity.findViewById(R.id.mosaic_screen).findViewById(R.id.action_bar_icon).performClick();
        assertTrue(activity.findViewById(R.id.profile_screen).isShown());
        assertFalse(activity.findViewById(R.id.mosaic_screen).isShown());

        activity.findViewById(R.id.settings_tab).performClick();
        assertTrue(activity.findViewById(R.id.settings_container).isShown());
        // The value is read first, so the check holds whether wifi-only starts on or off: one
        // click on the row must flip it.
        boolean wifiOnly = SettingsStore.isWifiSyncOnly(activity);
        activity.findViewById(R.id.settings_synchronization_row).performClick();
        assertEquals(!wifiOnly, SettingsStore.isWifiSyncOnly(activity));

        // The profile screen's own action bar icon leads back to home.
        activity.findViewById(R.id.profile_screen).findViewById(R.id.action_bar_icon).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mosaic_screen).getVisibility());
    }

    @Test
    public void theAccountPickerKeepsThePickedAccount() {
        // With a Google account on the device, start shows the account picker dialog; its positive
        // button keeps the shown account and clears the pending prompt.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("ann@example.com", "com.google"));
        start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("ann@example.com", SettingsStore.getSyncToGoogleAccountName());
        assertFalse(SettingsStore.isAccountPromptPending());
    }

    @Test
    public void theAccountPickerStoresSaveToContactsUnchecked() {
        // Saving to Google contacts starts on, so the picker's checkbox starts checked; one click
        // unchecks it and the positive button must store false.
        SettingsStore.setSyncToGoogleAccount(true);
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("ann@example.com", "com.google"));
        start();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        CheckBox saveToContacts = picker.findViewById(R.id.save_to_google_contacts_checkbox);
        assertTrue(saveToContacts.isChecked());
        saveToContacts.performClick();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(SettingsStore.isSyncToGoogleAccount());
    }

    @Test
    public void theSyncStatusBarShowsASyncStarting() {
        PeopleActivity activity = start();
        // The broadcast reaches the activity's receiver only once the main looper is idled.
        activity.sendBroadcast(new Intent("com.evernote.hello.action.ACTION_SYNC_SESSION_STARTING"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sync_status).getVisibility());
    }

    @Test
    public void homeShowsThePeopleInTheStore() throws Exception {
        // A signed-in store with one encounter saved through EncounterService before the activity
        // starts, which home must list.
        LoginInfo login = PeopleStorage.signIn("home");
        EncounterService.registerSession(login);
        Contact met = new Contact();
        met.setDisplayAs("Ana Li");
        met.setGivenName("Ana");
        met.setFamilyName("Li");
        EncounterService.saveEncounter(met, null, null, null);

        View home = start().findViewById(R.id.mosaic_screen);
        // Up to 100 rounds of 50 ms, about five seconds, because the people load off the main
        // thread; each round idles the looper so posted screen updates land.
        for (int i = 0; i < 100 && !shows(home, "Ana"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(shows(home, "Ana"));
    }

    @Test
    public void aSyncFinishedWhileAFullScreenIsOpenLeavesThePeopleAtHome() throws Exception {
        EncounterService.registerSession(PeopleStorage.signIn("synced"));
        Contact met = new Contact();
        met.setDisplayAs("Bea Ng");
        met.setGivenName("Bea");
        EncounterService.saveEncounter(met, null, null, null);
        PeopleActivity activity = start();
        // A blank fragment on the back stack covers home the way a full-screen page does.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new android.support.v4.app.Fragment()).addToBackStack(null).commit();
        ShadowLooper.idleMainLooper();
        // The sync finishes, with changes, while home is covered.
        activity.sendBroadcast(new Intent("com.evernote.hello.action.ACTION_SYNC_FINISHED").putExtra("changes_exist", true));
        // The always-false condition only lets time pass before back is pressed.
        Screens.waitFor(20, () -> false);
        // Back pops the blank fragment, and home must then show Bea without another sync.
        activity.onBackPressed();
        Screens.waitFor(100, () -> shows(activity.findViewById(R.id.mosaic_screen), "Bea"));
        assertTrue(shows(activity.findViewById(R.id.mosaic_screen), "Bea"));
    }

    @Test
    public void aNewerNamePatternVersionIsFetchedUnpackedAndRecorded() throws Exception {
        PeopleStorage.signInAtService(); // its stand-in serves version 1 of the name patterns; the app has none
        start();
        // The patterns arrive after start, so the test polls until version 1 is recorded.
        Screens.waitFor(100, () -> SettingsStore.getConfNameVersion(RuntimeEnvironment.getApplication()) == 1);
        assertEquals(1, SettingsStore.getConfNameVersion(RuntimeEnvironment.getApplication()));
        // The unpacked file ch_uncommon lands in the patterns folder under the external app
        // directory; its first line is compared.
        assertEquals("欧阳", Files.readAllLines(Paths.get(AppUtils.getExternalAppDirectory(), "patterns", "ch_uncommon")).get(0));
    }

    /**
     * Depth-first search for a TextView that contains the text and isShown, meaning it and every
     * ancestor are visible; hidden subtrees are still walked, but none of their TextViews can
     * match. For example, a shown "Ana Li" matches "Ana".
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
