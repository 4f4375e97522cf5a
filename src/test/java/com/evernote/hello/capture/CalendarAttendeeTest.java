/*
 * Covers adding a person from a recent call through the home screen's calendar button. The shared
 * helper sets up a later start with one incoming call in a test call log. It turns calls on in the
 * owner's settings, then opens the calendar button, the first event and its single attendee,
 * selects all and adds her. The first test checks that exactly one meeting is found by the call's
 * number. The second first saves a person with that number, a title and a company, and checks that
 * every meeting found by the number carries the same title and company.
 */
package com.evernote.hello.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.evernote.hello.PeopleActivity;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.PeopleStorage;
import com.evernote.hello.R;
import com.evernote.hello.Screens;
import com.evernote.hello.contact.Contact;
import com.evernote.hello.contact2.TestContactsProvider;
import com.evernote.sdk.EncounterService;
import com.evernote.sdk.Preferences;
import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.attribute.AttributeList;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evernote.sdk.people")
public class CalendarAttendeeTest {

    @Test
    public void theCallersPersonIsAddedFromTheCalendarTile() throws Exception {
        PeopleStorage.signIn("calendar-user");
        addTheCallersPerson();
        // Exactly one meeting for the number, because this user had none before the call was
        // added.
        assertEquals(1, EncounterService.findEncountersByPhone("5550123").size());
    }

    @Test
    public void aCallerAlreadySavedIsAddedWithHerTitleAndCompanyInTheirFields() throws Exception {
        // registerSession comes before saveEncounter here, as in the other tests that save through
        // EncounterService directly.
        EncounterService.registerSession(PeopleStorage.signIn("calendar-known-user"));
        Contact known = new Contact();
        known.setDisplayAs("Ann Lee");
        known.setContactTitle("Engineer");
        known.setContactOrganization("Acme");
        // Saved with a single createTypeOne attribute holding the number, which is what
        // findEncountersByPhone matches; the two nulls leave the other arguments unset.
        EncounterService.saveEncounter(known, Collections.singletonList(AttributeList.createTypeOne("5550123")), null, null);
        addTheCallersPerson();
        // Her new meeting is found by the phone number beside the earlier one.
        Screens.waitFor(100, () -> EncounterService.findEncountersByPhone("5550123").size() > 1);
        // Needs only more than one, meaning the new meeting is there beside the earlier one.
        assertTrue(EncounterService.findEncountersByPhone("5550123").size() > 1);
        // Every meeting found is checked, so the new one must carry the same title and company as
        // the earlier one.
        for (Object met : EncounterService.findEncountersByPhone("5550123")) {
            assertEquals("Engineer", ((Contact) met).getContactTitle());
            assertEquals("Acme", ((Contact) met).getContactOrganization());
        }
    }

    /** Adds the person of a call from 5550123, ten minutes ago, from the home screen's calendar tile, and waits until she is saved. */
    private static void addTheCallersPerson() throws Exception {
        // Set before the activity is built, like the settings below.
        SettingsStore.setProfileFilled(PeopleApp.getAppContext(), true);
        // A later start, after the first sync, with the get-started tip up (an empty store): the
        // home screen lays its tiles out once the calls have been read.
        Preferences.initialize();
        SettingsStore.markFirstSyncFinished();
        SettingsStore.setShowGetStartedTip(true);
        // The same test provider class is registered again, now under the call log authority.
        Robolectric.setupContentProvider(TestContactsProvider.class, CallLog.AUTHORITY);
        ContentValues call = new ContentValues();
        call.put("number", "5550123");
        // The call is dated 600000 ms, ten minutes, before now; the call log's duration of 60 is
        // in seconds.
        call.put("date", System.currentTimeMillis() - 600000);
        call.put("duration", 60);
        call.put("type", CallLog.Calls.INCOMING_TYPE);
        PeopleApp.getAppContext().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);

        // Calls are turned on in the owner's permissions page, then back home.
        PeopleActivity activity = Robolectric.buildActivity(PeopleActivity.class).setup().get();
        activity.findViewById(R.id.mosaic_screen).findViewById(R.id.action_bar_icon).performClick();
        activity.findViewById(R.id.settings_tab).performClick();
        activity.findViewById(R.id.settings_permissions_row).performClick();
        activity.findViewById(R.id.permissions_calls_containter).performClick();
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();

        View[] calendar = new View[1];
        // Up to 200 tries, about ten seconds, for the calendar button to appear; the array hands
        // the found view out of the lambda.
        Screens.waitFor(200, () -> (calendar[0] = find(activity.findViewById(R.id.mosaic_screen))) != null);
        calendar[0].performClick();
        ShadowLooper.idleMainLooper();
        ListView events = (ListView) activity.findViewById(R.id.event_list);
        // Position 0 and id 0: the first event in the list.
        events.performItemClick(null, 0, 0);
        ListView attendees = (ListView) activity.findViewById(R.id.attendee_list);
        // Waits for exactly one attendee in the list.
        Screens.waitFor(100, () -> attendees.getAdapter().getCount() == 1);
        activity.findViewById(R.id.attendee_select_all).performClick();
        // The add button must be enabled once all attendees are selected.
        assertTrue(activity.findViewById(R.id.attendee_add).isEnabled());
        activity.findViewById(R.id.attendee_add).performClick();
        // Ends as soon as the lookup gives any list, even an empty one, which is why the second
        // test waits again for more than one meeting.
        Screens.waitFor(100, () -> EncounterService.findEncountersByPhone("5550123") != null);
    }

    /** The home screen's calendar button. */
    private static View find(View view) {
        // An ImageButton is matched by the resource Robolectric records for its drawable:
        // home_btn_calsingle or home_btn_cal.
        if (view instanceof ImageButton && ((ImageButton) view).getDrawable() != null) {
            int image = shadowOf(((ImageButton) view).getDrawable()).getCreatedFromResId();
            if (image == R.drawable.home_btn_calsingle || image == R.drawable.home_btn_cal) {
                return view;
            }
        }
        // Depth first through the children; the first match in layout order wins, and a view with
        // no match and no children gives null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
