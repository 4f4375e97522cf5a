/*
 * Handler callback for EncounterLocationJSActivity that takes message 901, which carries a Result
 * holding a list of Places. It marks each place exact, adds it to the places adapter and refreshes
 * the list.
 */
package com.evernote.hello;

import android.os.Handler;
import android.os.Message;

import com.evernote.hello.contact.Place;
import com.evernote.sdk.Result;

import java.util.Iterator;
import java.util.List;

final class EncounterResultHandler implements Handler.Callback {

	final EncounterLocationJSActivity activity;

	EncounterResultHandler(EncounterLocationJSActivity encounterlocationjsactivity) {
		activity = encounterlocationjsactivity;
	}

	public final boolean handleMessage(Message message) {
		switch (message.what) {
		case 901:
			Result result = (Result) message.obj;
			// Progress is hidden below even when the result is null, failed or empty, so the
			// spinner does not stay up after a 901 message.
			if (result != null && result.isOk() && result.data != null) {
				List list = (List) result.data;
				if (list != null && !list.isEmpty()) {
					Place place;
					for (Iterator iterator = list.iterator(); iterator.hasNext(); 
						activity.placesAdapter.addPlace(place, activity.place, activity.latitude, activity.longitude)) {
						place = (Place) iterator.next();
						place.setExact(true);
					}

					activity.placesAdapter.notifyDataSetChanged();
				}
			}
			activity.hideProgress();
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well, for 901 and for every
		// other code, which this callback ignores.
		return false;
	}
}
