/*
 * Receives nearby places and adds them to the activity's place adapter. The powered-by logo is
 * shown when there are results and hidden for a null or empty list.
 */
package com.evernote.hello;

import com.evernote.hello.contact.Place;
import com.evernote.hello.location.PlacesListener;

import java.util.Iterator;
import java.util.List;

final class AutoNaviNearbyListener implements PlacesListener {
   final EncounterLocationAutoNaviActivity activity;

   AutoNaviNearbyListener(EncounterLocationAutoNaviActivity activity) {
      this.activity = activity;
   }

   /**
    * Errors are ignored, and the list and logo keep their state.
    */
   @Override
   public final void onPlacesError() {
   }

   @Override
   public final void onPlacesFound(List places) {
      Iterator iterator;
      Place place;
      if(places != null && places.size() != 0) {
         this.activity.poweredByLogo.setVisibility(0);
         iterator = places.iterator();

         while(iterator.hasNext()) {
            place = (Place)iterator.next();
            // Nearby places are marked inexact, so clicking one that lacks a latitude starts a
            // coordinate lookup instead of selecting it directly.
            place.setExact(false);
            this.activity.placeAdapter.addPlace(place, this.activity.place, this.activity.latitude, this.activity.longitude);
            this.activity.placeAdapter.notifyDataSetChanged();
         }
      } else {
         this.activity.poweredByLogo.setVisibility(8);
      }

   }
}
