/*
 * Checks the meeting part of the person screen in PeopleActivity. Each test signs in a new user,
 * saves people through EncounterService, opens the person with Screens.openPerson and waits for
 * the progress overlay to clear. Actions go through views, the date and time pickers and the time
 * menu's SpinnerDialog. Results are polled from the stored encounter, since the screen saves in
 * the background. A PlaceService started once for the class answers place requests, and
 * PeopleStorage.settle runs after every test. The map tests read the shadowed WebView and
 * ImageView of the location widget.
 */
package com.evernote.hello.encounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.hello.EncounterLocationActivity;
import com.evernote.hello.PeopleActivity;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.PeopleStorage;
import com.evernote.hello.R;
import com.evernote.hello.Screens;
import com.evernote.hello.contact.Contact;
import com.evernote.hello.ui.encounter.SpinnerDialog;
import com.evernote.hello.ui.widgets.PeopleGridView;
import com.evernote.sdk.EncounterService;
import com.evernote.sdk.attribute.AttributeList;

import java.util.Calendar;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import places.PlaceService;

/** A meeting on the person screen gets a note, a date and (from its menu) a time, and shows its map page, its map picture and the people met about the same time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleApp.class, instrumentedPackages = "com.evernote.sdk.people")
public class MeetingJobsTest {
    /**
     * Static so names keep counting across the new instance JUnit makes for each test: meeting1,
     * meeting2 and so on.
     */
    private static int users;
    private static PlaceService places;
    /**
     * Set by openMeeting, or by the one-column test itself, and read back by each test's checks.
     */
    private long id;
    private PeopleActivity activity;

    /**
     * Saves one contact whose display name joins both parts, so Bo and Ng give Bo Ng, and returns
     * its id.
     */
    private static long save(String given, String family) {
        Contact met = new Contact();
        met.setDisplayAs(given + " " + family);
        met.setGivenName(given);
        met.setFamilyName(family);
        return EncounterService.saveEncounter(met, null, null, null);
    }

    /** Saves Ana Li met at the Ferry Building, and Bo Ng met the same day, and opens Ana on the person screen of the people app. */
    private void openMeeting() throws Exception {
        // A new user per test, so the people saved here are the only ones the screen can list.
        EncounterService.registerSession(PeopleStorage.signIn("meeting" + ++users));
        id = save("Ana", "Li");
        // The location gets no name, only the Ferry Building's latitude and longitude.
        EncounterService.updateEncounterLocation(id, null, 37.7955, -122.3937);
        // Bo is saved right after Ana, so he counts as met about the same time.
        save("Bo", "Ng");
        activity = (PeopleActivity) Screens.openPerson(id).getActivity();
        final View progress = activity.findViewById(R.id.overlay);
        // Waits until loading is over and the note view exists, since several tests begin by using
        // it.
        Screens.waitFor(200, () -> progress.getVisibility() == View.GONE && activity.findViewById(R.id.note) != null);
    }

    @BeforeClass
    public static void startPlaces() throws Exception {
        places = new PlaceService("stubs/places/places.txt");
    }

    @AfterClass
    public static void stopPlaces() {
        places.stop();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, passing or failing, before the next test signs in its own user.
        PeopleStorage.settle();
    }

    @Test
    public void aNoteIsWritten() throws Exception {
        openMeeting();
        activity.findViewById(R.id.note).performClick();
        // Lets the note editor open before its edit field is looked up.
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.edit)).setText("Talked about maps");
        // Screens.click searches the whole window's decor view for the Done control.
        Screens.click(activity.getWindow().getDecorView(), "Done");

        // The note is saved in the background, so the stored encounter is polled.
        Screens.waitFor(200, () -> "Talked about maps".equals(EncounterService.getEncounter(id).getNote()));
        assertEquals("Talked about maps", EncounterService.getEncounter(id).getNote());
    }

    @Test
    public void aDateIsSet() throws Exception {
        openMeeting();
        activity.findViewById(R.id.encounter_date_box).performClick();
        ShadowLooper.idleMainLooper();
        // The latest dialog is the one the date box just opened.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months count from 0, so Calendar.MARCH is 2.
        picker.updateDate(2020, Calendar.MARCH, 15);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Declared outside the lambda so the asserts read the last timestamp the wait loaded, in
        // the default time zone.
        Calendar met = Calendar.getInstance();
        Screens.waitFor(200, () -> {
            met.setTimeInMillis(EncounterService.getEncounter(id).getTimestamp());
            return met.get(Calendar.YEAR) == 2020;
        });
        assertEquals(2020, met.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, met.get(Calendar.MONTH));
        assertEquals(15, met.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void theMeetingMenuSetsTheTime() throws Exception {
        openMeeting();
        // The person fragment is found by its tag to reach the time arrow inside its view.
        View screen = activity.getSupportFragmentManager().findFragmentByTag("person").getView();
        screen.findViewById(R.id.encounter_item_time_spinter_triangle).performClick();
        ShadowLooper.idleMainLooper();
        // Edit time, after Edit date.
        ((ViewGroup) activity.getSupportFragmentManager().findFragmentByTag(SpinnerDialog.class.getSimpleName()).getView()
                .findViewById(R.id.items_container)).getChildAt(1).performClick();
        // Lets the time picker open after the menu row's click.
        ShadowLooper.idleMainLooper();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hours are in 24-hour form: 9 and 30 mean 09:30.
        picker.updateTime(9, 30);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Calendar met = Calendar.getInstance();
        // The wait ends only when both hour and minute match.
        Screens.waitFor(200, () -> {
            met.setTimeInMillis(EncounterService.getEncounter(id).getTimestamp());
            return met.get(Calendar.HOUR_OF_DAY) == 9 && met.get(Calendar.MINUTE) == 30;
        });
        assertEquals(9, met.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, met.get(Calendar.MINUTE));
    }

    @Test
    public void theMeetingShowsItsMapPage() throws Exception {
        openMeeting();
        ViewGroup widget = (ViewGroup) activity.findViewById(R.id.location_info_widget);
        // The widget's last view is the hidden page that checks the place for a street view.
        WebView check = (WebView) widget.getChildAt(widget.getChildCount() - 1);
        // The page loads in the background; the wait ends once the WebView has been given any URL.
        Screens.waitFor(100, () -> shadowOf(check).getLastLoadedUrl() != null);
        String url = shadowOf(check).getLastLoadedUrl();
        assertEquals("file:///android_asset/checkStreetView.html", url);
        String page = new Scanner(activity.getAssets().open(url.substring("file:///android_asset/".length())), "UTF-8")
                .useDelimiter("\\A").next();
        // The loaded asset must be the page holding the street view test.
        assertTrue(page.contains("function testImage(latitude, longitude)"));
    }

    @Test
    public void theMeetingsMapPictureOpensTheMap() throws Exception {
        openMeeting();
        // Only the meeting's own place shows: the list rows' place widget stays hidden.
        assertFalse(activity.findViewById(R.id.location_and_photo_field).isShown());
        ViewGroup widget = (ViewGroup) activity.findViewById(R.id.location_info_widget);
        WebView check = (WebView) widget.getChildAt(widget.getChildCount() - 1);
        Screens.waitFor(100, () -> shadowOf(check).getLastLoadedUrl() != null);
        // The check page finishes loading; no street view answers within 3 s, so the map picture is fetched.
        shadowOf(check).getWebViewClient().onPageFinished(check, shadowOf(check).getLastLoadedUrl());
        // Advances the looper clock three seconds, so tasks delayed within that span run.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ImageView picture = (ImageView) widget.findViewById(R.id.map_image);
        Screens.waitFor(100, () -> picture.getDrawable() != null);
        // A width above zero shows that an actual picture was decoded into the view.
        assertTrue(picture.getDrawable().getIntrinsicWidth() > 0);
        picture.performClick();
        ShadowLooper.idleMainLooper();
        // The shadow keeps the intent that tapping the picture started, so the target screen's
        // class can be read from it.
        assertEquals(EncounterLocationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void peopleMetTheSameDayShow() throws Exception {
        openMeeting();
        final PeopleGridView grid = (PeopleGridView) activity.findViewById(R.id.related_people_grid);
        // The related people load in the background after the screen shows.
        Screens.waitFor(200, () -> grid.getAdapter().getCount() > 0);
        // Exactly one cell: Bo, the only other person saved for this user.
        assertEquals(1, grid.getAdapter().getCount());
    }

    /**
     * The w100dp qualifier makes the screen 100dp wide, leaving the grid room for one column.
     */
    @Test
    @Config(qualifiers = "w100dp")
    public void onAScreenWithRoomForOneColumnThePersonMetTheSameDayGetsHisCell() throws Exception {
        // Signs in here instead of in openMeeting, which would save a different set of people.
        EncounterService.registerSession(PeopleStorage.signIn("meeting" + ++users));
        // Ana Li met twice (her e-mail on both), so her screen lists the people met about the same time: Bo Ng.
        for (int meeting = 0; meeting < 2; meeting++) {
            Contact met = new Contact();
            met.setDisplayAs("Ana Li");
            met.setGivenName("Ana");
            met.setFamilyName("Li");
            // id is overwritten on each pass, so after the loop it holds Ana's second meeting, the
            // one opened below.
            id = EncounterService.saveEncounter(met, Collections.singletonList(AttributeList.createTypeZero("ana@li.example")), null, null);
        }
        save("Bo", "Ng");
        activity = (PeopleActivity) Screens.openPerson(id).getActivity();
        final PeopleGridView grid = (PeopleGridView) activity.findViewById(R.id.related_people_grid);
        // Waits until the grid is shown with at least one cell laid out.
        Screens.waitFor(300, () -> grid.isShown() && grid.getChildCount() > 0);
        assertTrue(grid.isShown());

        // Bo's cell (his name in two lines, no photo) takes two columns where there is room for one: it still gets
        // a width, and the grid is as tall as its rows.
        View bo = grid.getChildAt(0);
        assertEquals("Bo", ((TextView) bo.findViewById(R.id.given_name)).getText().toString());
        assertTrue(bo.getWidth() > 0);
        // The cell ending within the grid's height shows the grid was measured tall enough for its
        // row.
        assertTrue(bo.getBottom() <= grid.getHeight());
    }
}
