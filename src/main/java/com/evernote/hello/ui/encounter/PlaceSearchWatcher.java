/*
 * Drives the place search box. On each text change it trims the query, filters the adapter, stores
 * the filter text for underlining and copies the query into the add field.
 */
package com.evernote.hello.ui.encounter;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

final class PlaceSearchWatcher implements TextWatcher
{

    PlaceSearchWatcher(PlaceFragment placeFragment)
    {
        fragment = placeFragment;
    }
    

    @Override
    public final void afterTextChanged(Editable s)
    {
    }
    

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }
    

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
        String q = s.toString().trim();
        // Filter.filter publishes its results later on this thread, so setFilterText on the next
        // line is set before the rows redraw.
        fragment.placesAdapter.getFilter().filter(q);
        fragment.placesAdapter.setFilterText(q);
        fragment.addPlaceField.setText(q);
        // The add-new row shows only while the trimmed query is non-empty, so typing only spaces
        // hides it.
        if (!TextUtils.isEmpty(q))
          fragment.addNewPlaceField.setVisibility(0);
        else
          fragment.addNewPlaceField.setVisibility(8);
    }
    


    final PlaceFragment fragment;
}
