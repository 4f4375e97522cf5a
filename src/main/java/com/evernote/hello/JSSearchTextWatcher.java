/*
 * Filters the places adapter live as the search field changes. Changes are ignored while the field
 * is unfocusable, which JSAddressCallback sets after a geocode.
 */
package com.evernote.hello;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

final class JSSearchTextWatcher implements TextWatcher {
   final EncounterLocationJSActivity activity;

   JSSearchTextWatcher(EncounterLocationJSActivity activity) {
      this.activity = activity;
   }

   public final void afterTextChanged(Editable editable) {
   }

   public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
   }

   public final void onTextChanged(CharSequence text, int start, int before, int count) {
      if(this.activity.searchField.isFocusable()) {
         // The trimmed query also becomes the add-place name and fills placeInstructionalText. "
         // " gives an empty query and hides the add-new-place row, while "Cafe" shows it.
         String query = text.toString().trim();
         this.activity.placesAdapter.getFilter().filter(query);
         this.activity.placesAdapter.setFilterText(query);
         this.activity.addPlaceField.setText(query);
         this.activity.addPlaceInstructional.setText(String.format(this.activity.placeInstructionalText, new Object[]{query}));
         if(!TextUtils.isEmpty(query)) {
            this.activity.addNewPlaceField.setVisibility(0);
            return;
         }

         this.activity.addNewPlaceField.setVisibility(8);
      }

   }
}
