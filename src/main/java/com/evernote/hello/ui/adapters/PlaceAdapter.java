/*
 * Lists places for a picker. A place matching the client's own place name and coordinates is
 * pinned to the top and flagged exact, and the rest are shown as nearby. Two lists run side by
 * side: allPlaces holds everything added, places holds what is shown, and PlaceFilter rebuilds
 * places from allPlaces by name. getView adds a section title at position 0 and where the exact
 * flag changes between neighbours, underlines the filter match in the name, hides empty addresses
 * and checks the selected place. Selection is tracked both as a Place and as an index, and each
 * setter refreshes the list only on a change.
 */
package com.evernote.hello.ui.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.hello.R;
import com.evernote.hello.contact.Place;
import com.evernote.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PlaceAdapter extends ArrayAdapter {
   private final LayoutInflater inflater;
   private String filterText;
   List places;
   List allPlaces;
   private UnderlineSpan underlineSpan;
   private Place selectedPlace;
   /**
    * -1 means no index has been chosen.
    */
   private int selectedIndex = -1;

   @Override
   public final Object getItem(int position) {
      return this.getPlace(position);
   }

   public PlaceAdapter(Context context) {
      super(context, R.layout.place_item, R.id.place);
      this.inflater = LayoutInflater.from(context);
      this.places = new ArrayList();
      this.allPlaces = new ArrayList();
      this.underlineSpan = new UnderlineSpan();
   }

   /**
    * Names match when they are equal or when both are blank, and the coordinates must match
    * exactly with ==. Example: client "Cafe" at 1.5, 2.5 against a stored "Cafe" at 1.5, 2.5 is
    * exact and goes first, while the same name at 1.5, 2.6 is appended.
    */
   public final void addPlace(Place place, String clientPlaceName, double clientLatitude, double clientLongitude) {
      String dbPlaceName = place.getName();
      boolean placeNamesMatch = false;
      if(dbPlaceName != null && clientPlaceName != null && dbPlaceName.equals(clientPlaceName) || StringUtils.isBlank(dbPlaceName) && StringUtils.isBlank(clientPlaceName)) {
         placeNamesMatch = true;
      }

      boolean coordinateMatch = clientLatitude == place.getLatitude() && clientLongitude == place.getLongitude();
      // The name check keeps a second exact place from being pinned when the shown list already
      // has a place of that name, ignoring case. An exact hit also becomes the selected place.
      if(placeNamesMatch && coordinateMatch && !this.containsPlaceNamed(dbPlaceName)) {
         this.selectedPlace = place;
         place.setExact(true);
         // Added to both lists so the place survives a later filter pass over allPlaces.
         this.places.add(0, place);
         this.allPlaces.add(0, place);
      } else {
         this.places.add(place);
         this.allPlaces.add(place);
      }

   }

   /**
    * Clears both lists; the selection fields are kept and no observer is notified.
    */
   @Override
   public final void clear() {
      this.places.clear();
      this.allPlaces.clear();
   }

   @Override
   public final int getCount() {
      return this.places.size();
   }

   private Place getPlace(int position) {
      return (Place)this.places.get(position);
   }

   public final void setSelectedPlace(Place place) {
      if(this.selectedPlace != place) {
         this.selectedPlace = place;
         this.notifyDataSetChanged();
      }

   }

   /**
    * An index outside places, for example 3 when there are three places, or -1, clears
    * selectedPlace. The index is still recorded, so passing it again returns early.
    */
   public final void setSelectedIndex(int index) {
      if(this.selectedIndex != index) {
         this.selectedIndex = index;
         if(this.selectedIndex < 0 || this.places.size() <= this.selectedIndex) {
            this.selectedPlace = null;
         } else {
            this.selectedPlace = (Place)this.places.get(this.selectedIndex);
         }

         this.notifyDataSetChanged();
      }

   }

   public final List getPlaces() {
      return this.places;
   }

   /**
    * Name lookup over the shown places, not allPlaces, ignoring case; places without a name are
    * skipped.
    */
   public final boolean containsPlaceNamed(String placeName) {
      Iterator iterator = this.places.iterator();

      Place place;
      String name;
      do {
         if(!iterator.hasNext()) {
            return false;
         }

         place = (Place)iterator.next();
         name = place.getName();
      } while(name == null || !name.equalsIgnoreCase(placeName));

      return true;
   }

   /**
    * Returns the first shown place whose name equals placeName ignoring case, or null.
    */
   public final Place findPlaceByName(String placeName) {
      Iterator iterator = this.places.iterator();

      Place place;
      String name;
      do {
         if(!iterator.hasNext()) {
            return null;
         }

         place = (Place)iterator.next();
         name = place.getName();
      } while(name == null || !name.equalsIgnoreCase(placeName));

      return place;
   }

   @Override
   public final View getView(int position, View view, ViewGroup parent) {
      PlaceViewHolder holder;
      if(view == null) {
         view = this.inflater.inflate(R.layout.place_item, parent, false);
         holder = new PlaceViewHolder(this);
         holder.titleView = (TextView)view.findViewById(R.id.title);
         holder.dividerView = view.findViewById(R.id.title_divider);
         holder.placeView = (TextView)view.findViewById(R.id.place);
         holder.addressView = (TextView)view.findViewById(R.id.address);
         holder.checkView = (ImageView)view.findViewById(R.id.check);
         view.setTag(holder);
      } else {
         holder = (PlaceViewHolder)view.getTag();
      }

      Place place = (Place)this.places.get(position);
      // Row 0 always gets a title: custom for an exact place, nearby otherwise. Later rows get the
      // nearby title only where the exact flag differs from the row above, which is the first
      // non-exact row after an exact one.
      if(position == 0) {
         holder.titleView.setVisibility(0);
         holder.dividerView.setVisibility(0);
         if(place.isExact()) {
            holder.titleView.setText(this.getContext().getString(R.string.place_custom));
         } else {
            holder.titleView.setText(this.getContext().getString(R.string.place_nearby));
         }
      } else if(place.isExact() != ((Place)this.places.get(position - 1)).isExact()) {
         holder.titleView.setVisibility(0);
         holder.dividerView.setVisibility(0);
         holder.titleView.setText(this.getContext().getString(R.string.place_nearby));
      } else {
         holder.titleView.setVisibility(8);
         holder.dividerView.setVisibility(8);
      }

      String placeName = place.getName();
      // filterText is already lowercase, so lowering the name makes the match ignore case: "caf"
      // in "My Cafe" starts at 3 and underlines characters 3 to 6.
      if(placeName != null && !StringUtils.isBlank(this.filterText)) {
         int filterStart = placeName.toLowerCase().indexOf(this.filterText);
         if(filterStart != -1) {
            SpannableString spannableName = new SpannableString(placeName);
            spannableName.setSpan(this.underlineSpan, filterStart, filterStart + this.filterText.length(), 0);
            holder.placeView.setText(spannableName);
         } else {
            holder.placeView.setText(placeName);
         }
      } else {
         holder.placeView.setText(placeName);
      }

      String address = place.getAddress();
      holder.addressView.setText(address);
      if(TextUtils.isEmpty(address)) {
         holder.addressView.setVisibility(8);
      } else {
         holder.addressView.setVisibility(0);
      }

      // The selection is compared with Place.equals, not by reference.
      if(place.equals(this.selectedPlace)) {
         holder.checkView.setVisibility(0);
      } else {
         holder.checkView.setVisibility(8);
      }

      return view;
   }

   /**
    * Stored lowercase for getView; it needs to be kept in step with the constraint given to the
    * filter.
    */
   public final void setFilterText(String text) {
      this.filterText = text.toLowerCase();
   }

   @Override
   public final Filter getFilter() {
      return new PlaceFilter(this, (byte)0);
   }
}
