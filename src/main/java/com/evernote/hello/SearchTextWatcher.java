/*
 * Keeps the place search in step with enterPlaceField: the trimmed text filters placesAdapter, is
 * copied into addPlaceField and fills the add-place instructional line, whose row shows only for
 * non-empty text.
 */
package com.evernote.hello;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
    final EncounterLocationActivity activity;

    SearchTextWatcher(EncounterLocationActivity encounterLocationActivity) {
        this.activity = encounterLocationActivity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Changes made while enterPlaceField is not focusable are ignored, so the adapter filter
        // and add-place fields keep their previous values.
        if (this.activity.enterPlaceField.isFocusable()) {
            String searchText = s.toString().trim();
            this.activity.placesAdapter.getFilter().filter(searchText);
            this.activity.placesAdapter.setFilterText(searchText);
            this.activity.addPlaceField.setText(searchText);
            // addPlaceInstructionalText is used as a format pattern; with a pattern of "Add %s"
            // and typed text " Cafe ", the line reads "Add Cafe".
            this.activity.addPlaceInstructional.setText(String.format(this.activity.addPlaceInstructionalText, new Object[]{searchText}));
            if (TextUtils.isEmpty(searchText)) {
                this.activity.addNewPlaceField.setVisibility(8);
            } else {
                this.activity.addNewPlaceField.setVisibility(0);
            }
        }
    }
}
