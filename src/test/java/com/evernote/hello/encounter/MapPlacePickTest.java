/*
 * Opens each of the three location screens with Robolectric on an intent carrying a start
 * position. It then drives the screen's place list, add button or address search until OK sets a
 * result intent. A PlaceService started once for the class answers the screens' place requests
 * from a stub file, so the rows and matches seen depend on that file. Shared helpers build the
 * intent and work one screen each, and the tests run them on one or more screen classes in turn.
 * Every check reads extras of the result intent that the activity set.
 */
package com.evernote.hello.encounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.evernote.hello.EncounterLocationActivity;
import com.evernote.hello.EncounterLocationAutoNaviActivity;
import com.evernote.hello.EncounterLocationJSActivity;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.Screens;
import com.evernote.hello.contact.Place;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import places.PlaceService;

/** A nearby place tapped in the list of each map screen (Google's, AutoNavi's, the web map), or a new one typed and added, is the place handed back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleApp.class, instrumentedPackages = "com.evernote.sdk.people")
public class MapPlacePickTest {
    /**
     * One service for the whole class: started before the first test and stopped after the last.
     */
    private static PlaceService service;

    @BeforeClass
    public static void startPlaces() throws Exception {
        // The nearby places listed and the address search's match both come from this stub file.
        service = new PlaceService("stubs/places/places.txt");
    }

    @AfterClass
    public static void stopPlaces() {
        service.stop();
    }

    /**
     * Works on any of the three screens: taps the first real place and checks that OK returns its
     * name and latitude.
     */
    private static void pickSecondRow(Class<? extends Activity> map) throws Exception {
        // The screens read these extras: the start latitude and longitude, the encounter id, and
        // the flag to show the map.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), map)
                .putExtra("BUNDLE_LATITUDE", 37.7830).putExtra("BUNDLE_LONGITUDE", -122.4060)
                .putExtra("BUNDLE_ENCOUNTER_ID", -1L).putExtra("BUNDLE_SHOW_MAP", true);
        Activity activity = Robolectric.buildActivity(map, intent).setup().get();
        // Tapping the place field opens the list of nearby places.
        activity.findViewById(R.id.enter_place).performClick();
        final ListView list = (ListView) activity.findViewById(R.id.place_list);
        // Rows arrive from the place service in the background; four rows means the header plus at
        // least three places.
        Screens.waitFor(100, () -> list.getCount() >= 4);
        // Row 0 is the list's header.
        Place picked = (Place) list.getItemAtPosition(1);
        // Clicks the same position read above, so the picked and returned places can be compared.
        list.performItemClick(null, 1, 0);
        ((ViewGroup) activity.findViewById(R.id.action_bar_shown_container)).getChildAt(1).performClick();

        // OK sets the result intent on the activity, and the shadow keeps it for reading.
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(picked.getName(), result.getStringExtra("BUNDLE_PLACE"));
        // Latitudes are compared within 1e-6.
        assertEquals(picked.getLatitude(), result.getDoubleExtra("BUNDLE_LATITUDE", 0), 1e-6);
    }

    /** The map screen for a meeting placed at the Ferry Building. */
    private static Activity openAtFerryBuilding(Class<? extends Activity> map) {
        // The same extras as pickSecondRow plus BUNDLE_PLACE, so the screen starts with a place
        // already chosen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), map)
                .putExtra("BUNDLE_LATITUDE", 37.7830).putExtra("BUNDLE_LONGITUDE", -122.4060)
                .putExtra("BUNDLE_PLACE", "Ferry Building")
                .putExtra("BUNDLE_ENCOUNTER_ID", -1L).putExtra("BUNDLE_SHOW_MAP", true);
        // setup drives the activity through create, start, resume and becoming visible.
        return Robolectric.buildActivity(map, intent).setup().get();
    }

    /** The place list opened from the meeting's place and closed by back leaves the place to OK (the web map's back leaves). */
    private static void keepPlaceAfterBack(Class<? extends Activity> map) throws Exception {
        Activity activity = openAtFerryBuilding(map);
        activity.findViewById(R.id.enter_place).performClick();
        // Back here closes the open list but not the screen, so the OK below still reaches the
        // activity.
        activity.onBackPressed();
        ((ViewGroup) activity.findViewById(R.id.action_bar_shown_container)).getChildAt(1).performClick();
        assertEquals("Ferry Building", shadowOf(activity).getResultIntent().getStringExtra("BUNDLE_PLACE"));
    }

    /** A blank name offers no new place; a typed one is offered at the list's head, and Add then OK keep it. */
    private static void addTypedPlace(Class<? extends Activity> map) throws Exception {
        Activity activity = openAtFerryBuilding(map);
        EditText search = (EditText) activity.findViewById(R.id.enter_place);
        search.performClick();
        // A name of only a space counts as blank, so no Add is offered.
        search.setText(" ");
        // Runs the work the text change posted to the main thread before the button is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(activity.findViewById(R.id.add_button).isShown());
        search.setText("Blue Cafe");
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.add_button).isShown());
        // Add makes the typed name the chosen place, which OK then returns.
        activity.findViewById(R.id.add_button).performClick();
        ((ViewGroup) activity.findViewById(R.id.action_bar_shown_container)).getChildAt(1).performClick();
        assertEquals("Blue Cafe", shadowOf(activity).getResultIntent().getStringExtra("BUNDLE_PLACE"));
    }

    @Test
    public void aNewPlaceIsOfferedOnlyForATypedName() throws Exception {
        // The screens run one after another in one test; each gets its own activity, and a failing
        // screen stops the ones after it.
        addTypedPlace(EncounterLocationActivity.class);
        addTypedPlace(EncounterLocationAutoNaviActivity.class);
        addTypedPlace(EncounterLocationJSActivity.class);
    }

    /** AutoNavi's place list, open when the screen turns, is still a list to type in after. */
    @Test
    public void thePlaceListTypedInAfterTheScreenTurns() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EncounterLocationAutoNaviActivity.class)
                .putExtra("BUNDLE_LATITUDE", 37.7830).putExtra("BUNDLE_LONGITUDE", -122.4060)
                .putExtra("BUNDLE_ENCOUNTER_ID", -1L).putExtra("BUNDLE_SHOW_MAP", true);
        // The controller is kept so the activity can be recreated as on a screen turn.
        ActivityController<EncounterLocationAutoNaviActivity> controller =
                Robolectric.buildActivity(EncounterLocationAutoNaviActivity.class, intent).setup();
        // The list is opened on the first instance, before the turn.
        controller.get().findViewById(R.id.enter_place).performClick();
        // recreate destroys the activity and builds a new one; get() now returns that new
        // instance, so every view below is looked up again from it.
        Activity activity = controller.recreate().get();
        EditText search = (EditText) activity.findViewById(R.id.enter_place);
        search.performClick();
        search.setText("Blue Cafe");
        ShadowLooper.idleMainLooper();
        // Add still appearing shows that the rebuilt screen handles typing in the place field.
        assertTrue(activity.findViewById(R.id.add_button).isShown());
    }

    @Test
    public void aPlaceKeptAfterBackAndOk() throws Exception {
        keepPlaceAfterBack(EncounterLocationActivity.class);
        keepPlaceAfterBack(EncounterLocationAutoNaviActivity.class);
    }

    @Test
    public void anAddressTypedOffersPlacesAndThePickedOneIsKept() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EncounterLocationActivity.class)
                .putExtra("BUNDLE_LATITUDE", 37.7830).putExtra("BUNDLE_LONGITUDE", -122.4060)
                .putExtra("BUNDLE_ENCOUNTER_ID", -1L).putExtra("BUNDLE_SHOW_MAP", true);
        Activity activity = Robolectric.buildActivity(EncounterLocationActivity.class, intent).setup().get();
        // The address search is its own field with its own suggestion adapter, separate from the
        // place list.
        AutoCompleteTextView address = (AutoCompleteTextView) activity.findViewById(R.id.address_search);
        address.performClick();
        address.setText("mint st");
        // Suggestions come from the place service in the background; two rows are the
        // current-location row and the single stub match for mint st.
        Screens.waitFor(100, () -> address.getAdapter().getCount() == 2);
        // Row 0 offers the current location.
        assertEquals("Blue Bottle Coffee, 66 Mint St, San Francisco", address.getAdapter().getItem(1));
        // The click listener is called directly with position 1 and id 1, as if the match were
        // tapped in the dropdown.
        address.getOnItemClickListener().onItemClick(null, null, 1, 1);
        // Picking fills the field with the match's street address, also in the background.
        Screens.waitFor(100, () -> address.getText().toString().startsWith("66 Mint St"));
        ((ViewGroup) activity.findViewById(R.id.action_bar_shown_container)).getChildAt(1).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        // The returned address is the picked one split over three lines: street, then city and
        // state, then country.
        assertEquals("66 Mint St\nSan Francisco, California\nUnited States", result.getStringExtra("BUNDLE_ADDRESS"));
        // 37.7823 differs from the intent's 37.7830, so the picked address's position replaced the
        // start one.
        assertEquals(37.7823, result.getDoubleExtra("BUNDLE_LATITUDE", 0), 1e-6);
    }

    /**
     * One test per screen, so each map screen's pick passes or fails on its own.
     */
    @Test
    public void onTheGoogleMap() throws Exception {
        pickSecondRow(EncounterLocationActivity.class);
    }

    @Test
    public void onTheAutoNaviMap() throws Exception {
        pickSecondRow(EncounterLocationAutoNaviActivity.class);
    }

    @Test
    public void onTheWebMap() throws Exception {
        pickSecondRow(EncounterLocationJSActivity.class);
    }
}
