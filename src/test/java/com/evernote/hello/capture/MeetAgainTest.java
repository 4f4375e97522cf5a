/*
 * Saves one meeting of a person directly through EncounterService, opens her person screen over
 * the home screen and presses the action-bar item whose icon is the add selector. The
 * related-meeting screen that opens must show her full display name. Done on it must lead back to
 * a person screen and leave two meetings found by her email. Last, the person screen's meeting
 * list must hold a row after its headers whose place view has a click listener.
 */
package com.evernote.hello.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.client.session.LoginInfo;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.PeopleStorage;
import com.evernote.hello.R;
import com.evernote.hello.Screens;
import com.evernote.hello.actionbar.ActionItem;
import com.evernote.hello.contact.Contact;
import com.evernote.hello.ui.capture.CaptureRelatedEncounterFragment;
import com.evernote.hello.ui.encounter.EncounterFragment;
import com.evernote.sdk.EncounterService;
import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.attribute.AttributeList;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evernote.sdk.people")
/** Meeting a person again from her screen saves a second meeting, and her screen then shows both. */
public class MeetAgainTest {

    @After
    public void tearDown() throws Exception {
        PeopleStorage.settle();
    }

    @Test
    public void meetingSomeoneAgainSavesANewMeetingOfThem() throws Exception {
        LoginInfo login = PeopleStorage.signIn("meet-again-user");
        SettingsStore.setProfileFilled(PeopleApp.getAppContext(), true);
        EncounterService.registerSession(login);
        Contact met = new Contact();
        met.setDisplayAs("Eve Moss");
        met.setGivenName("Eve");
        met.setFamilyName("Moss");
        // saveEncounter returns the new meeting's id, which openPerson uses; the email goes in a
        // createTypeZero attribute, so findEncountersByEmail finds it.
        long first = EncounterService.saveEncounter(met,
                Collections.singletonList(AttributeList.createTypeZero("eve@moss.example")), null, null);

        EncounterFragment person = Screens.openPerson(first);
        FragmentManager fm = person.getFragmentManager();
        TextView name = (TextView) person.getView().findViewById(R.id.profile_name);
        // Waits until the profile name shows the given name, not the display name.
        Screens.waitFor(200, () -> "Eve".contentEquals(name.getText()));
        ViewGroup bar = (ViewGroup) person.getView().findViewById(R.id.action_bar_shown_container);
        // Action-bar items are found by the icon resource of the ActionItem stored as each view's
        // tag, not by position; every item with the add icon is clicked.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (((ActionItem) bar.getChildAt(i).getTag()).getIconRes() == R.drawable.action_bar_add_selector) {
                bar.getChildAt(i).performClick();
            }
        }
        ShadowLooper.idleMainLooper();

        View again = fm.findFragmentByTag(CaptureRelatedEncounterFragment.TAG).getView();
        // The related screen shows the full display name, while the person screen showed only the
        // given name.
        assertEquals("Eve Moss", ((TextView) again.findViewById(R.id.capture_related_encounter_display_name)).getText().toString());
        Screens.click(again, "Done");
        Screens.waitFor(200, () -> fm.findFragmentByTag(EncounterFragment.class.getSimpleName()) != null);
        assertNotNull(fm.findFragmentByTag(EncounterFragment.class.getSimpleName()));
        // Two meetings for the same email: the one saved directly and the one just made.
        assertEquals(2, EncounterService.findEncountersByEmail("eve@moss.example").size());

        // Her screen shows the new meeting on top and the earlier one as a row, whose place opens the map.
        ListView meetings = (ListView) fm.findFragmentByTag(EncounterFragment.class.getSimpleName()).getView().findViewById(R.id.encounter_list);
        // Waits until the adapter holds more than its header views, so at least one meeting row
        // follows them.
        Screens.waitFor(200, () -> meetings.getAdapter().getCount() > meetings.getHeaderViewsCount());
        // Builds the first row after the headers straight from the adapter, without laying it out
        // in the list.
        View row = meetings.getAdapter().getView(meetings.getHeaderViewsCount(), null, meetings);
        assertTrue(row.findViewById(R.id.geo_info_holder).hasOnClickListeners());
    }
}
