/*
 * Narrows the adapter's shown places to those whose name contains the constraint, ignoring case.
 * It always searches allPlaces, so a wider constraint can bring back places dropped by an earlier
 * pass. performFiltering only reads adapter state, and publishResults replaces the contents of
 * places and refreshes the list.
 */
package com.evernote.hello.ui.adapters;

import android.widget.Filter;

import com.evernote.hello.contact.Place;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class PlaceFilter extends Filter {
   final PlaceAdapter adapter;

   private PlaceFilter(PlaceAdapter adapter) {
      this.adapter = adapter;
   }

   PlaceFilter(PlaceAdapter adapter, byte unused) {
      this(adapter);
   }

   @Override
   protected final Filter.FilterResults performFiltering(CharSequence constraint) {
      String filterText = constraint == null ? null : constraint.toString().toLowerCase();
      Filter.FilterResults result = new Filter.FilterResults();
      // A null or empty constraint restores every place in allPlaces order.
      if(filterText != null && filterText.toString().length() > 0) {
         ArrayList placeRecords = new ArrayList();
         Iterator i = this.adapter.allPlaces.iterator();

         while(i.hasNext()) {
            Place place = (Place)i.next();
            String name = place.getName();
            if(name != null && name.toLowerCase().contains(filterText)) {
               placeRecords.add(place);
            }
         }

         result.values = placeRecords;
         result.count = placeRecords.size();
      } else {
         // The full list itself is returned; publishResults only iterates it, so allPlaces is left
         // unchanged.
         result.values = this.adapter.allPlaces;
         result.count = this.adapter.allPlaces.size();
      }

      return result;
   }

   @Override
   protected final void publishResults(CharSequence constraint, Filter.FilterResults results) {
      this.adapter.places.clear();
      List placeRecords = (List)results.values;
      // A null result leaves places empty.
      if(placeRecords != null) {
         Iterator i = placeRecords.iterator();

         while(i.hasNext()) {
            Place place = (Place)i.next();
            this.adapter.places.add(place);
         }
      }

      this.adapter.notifyDataSetChanged();
   }
}
