/*
 * Starts a PlaceService that answers from stubs/places/places.txt, asks PlacesFinder for places
 * near one point, and checks the list handed to the listener. The listener records either the list
 * or the word "error" in answers. The test then polls the main looper until something arrives. The
 * service is stopped in finally, so it is shut down even when the request or the wait throws.
 */
package com.evernote.sdk;

import static org.junit.Assert.assertEquals;

import com.evernote.hello.contact.Place;
import com.evernote.hello.location.PlacesFinder;
import com.evernote.hello.location.PlacesListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import places.PlaceService;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.evernote.sdk.people")
public class PlaceSearchTest {

    @Test
    public void nearbyPlacesComeFromTheSearchService() throws Exception {
        PlaceService service = new PlaceService("stubs/places/places.txt");
        final List<Object> answers = new ArrayList<Object>();
        try {
            new PlacesFinder(RuntimeEnvironment.getApplication()).requestPlaces(37.7830, -122.4060, new PlacesListener() {
                public void onPlacesFound(List places) {
                    answers.add(places);
                }

                public void onPlacesError() {
                    answers.add("error");
                }
            });
            // Up to 100 rounds of 50 ms, about 5 s in all, idling the main looper each round so
            // that callbacks posted to it run; the loop ends early at the first answer.
            for (int i = 0; i < 100 && answers.isEmpty(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
        } finally {
            service.stop();
        }
        // If onPlacesError ran, this cast throws ClassCastException; if no answer came in time,
        // get(0) throws IndexOutOfBoundsException. Either way the test fails here.
        List places = (List) answers.get(0);
        assertEquals(2, places.size());
        assertEquals("Blue Bottle Coffee", ((Place) places.get(0)).getName());
        assertEquals(37.7842, ((Place) places.get(1)).getLatitude(), 1e-6);
    }
}
