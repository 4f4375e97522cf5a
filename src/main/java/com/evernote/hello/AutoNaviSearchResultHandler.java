/*
 * Handler callback for place search results. For message 901 it hides the progress indicator,
 * shows the place list, adds each returned place to the adapter as exact, and then starts an
 * address fetch.
 */
package com.evernote.hello;

import android.os.Handler;
import android.os.Message;

import com.evernote.hello.contact.Place;
import com.evernote.sdk.Result;

import java.util.Iterator;
import java.util.List;

final class AutoNaviSearchResultHandler implements Handler.Callback {
   final EncounterLocationAutoNaviActivity activity;

   AutoNaviSearchResultHandler(EncounterLocationAutoNaviActivity activity) {
      this.activity = activity;
   }

   public final boolean handleMessage(Message message) {
      switch(message.what) {
      case 901:
         this.activity.placesProgress.setVisibility(8);
         this.activity.placeList.setVisibility(0);
         Result result = (Result)message.obj;
         // A null, failed or empty result adds nothing, but the list is still shown and
         // fetchAddress still runs.
         if(result != null && result.isOk() && result.data != null) {
            List places = (List)result.data;
            if(places != null) {
               Iterator iterator = places.iterator();

               while(iterator.hasNext()) {
                  Place place = (Place)iterator.next();
                  place.setExact(true);
                  this.activity.placeAdapter.addPlace(place, this.activity.place, this.activity.latitude, this.activity.longitude);
                  this.activity.placeAdapter.notifyDataSetChanged();
               }
            }
         }

         this.activity.fetchAddress();
         break;
      default:
         break;
      }

      // Returning false lets the Handler's own handleMessage run as well.
      return false;
   }
}
