package com.evernote.hello;

import android.view.View;
import android.widget.AdapterView;

import com.evernote.hello.contact.Place;
import com.evernote.hello.location.DianpingPoi;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Selects a tapped place. Unlocated, inexact Dianping entries get their coordinates fetched before
 * the selection is applied.
 */
final class AutoNaviItemClickListener implements AdapterView.OnItemClickListener {
   final EncounterLocationAutoNaviActivity activity;

   AutoNaviItemClickListener(EncounterLocationAutoNaviActivity activity) {
      this.activity = activity;
   }

   public final void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {
      // the list has a header row, so adapter positions are shifted by one
      int index = position - 1;
      this.activity.placeAdapter.setSelectedIndex(index);
      List places = this.activity.placeAdapter.getPlaces();
      // Skips a null list, the header row (index -1) and rows past the end of the current places.
      if(places != null && index >= 0 && index < places.size()) {
         Place place = (Place)places.get(index);
         // Located or exact places, and places that are not Dianping entries, are applied at once.
         if(!place.hasLatitude() && !place.isExact() && place instanceof DianpingPoi) {
            // coordinates are still unknown: look them up in the background
            DianpingPoi poi = (DianpingPoi)place;
            // Shows progress and hides the list until the lookup reports back.
            this.activity.placesProgress.setVisibility(0);
            this.activity.placeList.setVisibility(8);
            // The task holds the handler only weakly, so a pending lookup does not keep it
            // reachable.
            WeakReference handlerRef = new WeakReference(this.activity.handler);
            PeopleApp.getExecutor().execute(new AutoNaviCoordinateLookupTask(this, poi, handlerRef));
         } else {
            this.activity.onPlaceSelected(place);
            this.activity.setMapMode(true);
         }

      }
   }
}
