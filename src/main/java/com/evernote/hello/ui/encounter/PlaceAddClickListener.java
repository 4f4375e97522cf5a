/*
 * Handles the add button of the place picker. It selects the place typed in the add field,
 * creating and saving a new exact place only when no shown place has that name.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;

import com.evernote.hello.contact.Place;

final class PlaceAddClickListener implements android.view.View.OnClickListener
{

    PlaceAddClickListener(PlaceFragment placeFragment)
    {
        fragment = placeFragment;
    }
    

    @Override
    public final void onClick(View v)
    {
        String name = fragment.addPlaceField.getText().toString();
        Place pl;
        // The name check ignores case over shown items, so typing "cafe" reuses a listed "Cafe"
        // instead of saving another.
        if (!fragment.placesAdapter.containsPlace(name))
        {
            pl = new Place();
            pl.setName(name);
            // A new place gets an empty address and the coordinates the fragment picked.
            pl.setAddress("");
            pl.setLatitude(fragment.pickedLatitude);
            pl.setLongitude(fragment.pickedLongitude);
            pl.setExact(true);
            fragment.prepareNewPlace();
            fragment.selectPlace(pl);
            fragment.saveNewPlace(pl);
        } else
        {
            pl = fragment.placesAdapter.findPlaceByName(name);
            fragment.prepareNewPlace();
            fragment.selectPlace(pl);
        }
        // Both branches end picking the same way.
        fragment.finishPicking();
    }
    


    final PlaceFragment fragment;
}
