package com.evernote.hello.connect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evernote.hello.EncounterLocationActivity;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.contact.Place;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import places.PlaceService;

@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleApp.class, instrumentedPackages = "com.evernote.sdk.people")
public class PlacePickTest {

    @Test
    public void aNearbyPlaceTappedInTheListIsReturned() throws Exception {
        PlaceService service = new PlaceService("stubs/places/places.txt");
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), EncounterLocationActivity.class)
                    .putExtra("BUNDLE_LATITUDE", 37.7830).putExtra("BUNDLE_LONGITUDE", -122.4060)
                    .putExtra("BUNDLE_ENCOUNTER_ID", -1L).putExtra("BUNDLE_SHOW_MAP", true);
            EncounterLocationActivity activity = Robolectric.buildActivity(EncounterLocationActivity.class, intent)
                    .setup().get();
            activity.findViewById(R.id.enter_place).performClick();
            ListView list = (ListView) activity.findViewById(R.id.place_list);
            for (int i = 0; i < 100 && list.getCount() < 4; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            Place picked = (Place) list.getItemAtPosition(1);
            list.performItemClick(null, 1, 0);
            ((ViewGroup) activity.findViewById(R.id.action_bar_shown_container)).getChildAt(1).performClick();

            Intent result = shadowOf(activity).getResultIntent();
            assertEquals(picked.getName(), result.getStringExtra("BUNDLE_PLACE"));
            assertEquals(picked.getLatitude(), result.getDoubleExtra("BUNDLE_LATITUDE", 0), 1e-6);
        } finally {
            service.stop();
        }
    }
}
