/*
 * Handler callback for message code 901, which carries a Result holding a list of places; on
 * success each place is marked exact and added to placesAdapter with the activity's place and
 * coordinates.
 */
package com.evernote.hello;

import android.os.Handler;
import android.os.Message;

import com.evernote.hello.contact.Place;
import com.evernote.sdk.Result;

import java.util.List;

final class ResultHandlerCallback implements Handler.Callback {
    final EncounterLocationActivity activity;

    ResultHandlerCallback(EncounterLocationActivity encounterLocationActivity) {
        this.activity = encounterLocationActivity;
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch (message.what) {
            case 901:
                Result result = (Result) message.obj;
                // A null, failed or data-less Result skips the adding but still falls through to
                // loadNearbyPlaces, so the nearby search follows every 901 message.
                if (!(result == null || !result.isOk() || result.data == null)) {
                    List<Place> items = (List) result.data;
                    if (!(items == null || items.isEmpty())) {
                        for (Place place : items) {
                            place.setExact(true);
                            this.activity.placesAdapter.addPlace(place, this.activity.place, this.activity.latitude, this.activity.longitude);
                        }
                        this.activity.placesAdapter.notifyDataSetChanged();
                    }
                }
                this.activity.loadNearbyPlaces();
                break;
        }
        // Returning false lets the Handler go on to its own handleMessage; codes other than 901 do
        // nothing here.
        return false;
    }
}
