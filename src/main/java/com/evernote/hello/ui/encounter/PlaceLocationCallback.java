/*
 * Receives nearby places from the location lookup. It hides the fragment's progress bar on success
 * and on error, and feeds each found place to the adapter as a non-exact entry.
 */
package com.evernote.hello.ui.encounter;

import com.evernote.hello.contact.Place;
import com.evernote.hello.location.PlacesListener;

import java.util.Iterator;
import java.util.List;

final class PlaceLocationCallback implements PlacesListener
{

    PlaceLocationCallback(PlaceFragment placeFragment)
    {
        fragment = placeFragment;
    }
    


    @Override
    public final void onPlacesError()
    {
        fragment.progressBar.setVisibility(8);
    }
    

    @Override
    public final void onPlacesFound(List places)
    {
        fragment.progressBar.setVisibility(8);
        if (places != null && places.size() != 0)
        {
            Place pl;
            // The list is notified after each place is added, not once at the end.
            for (Iterator iterator = places.iterator(); iterator.hasNext(); fragment.placesAdapter.notifyDataSetChanged())
            {
                pl = (Place)iterator.next();
                // Clearing the flag first still lets addPlace mark the place exact when its name
                // and address match the original.
                pl.setExact(false);
                fragment.placesAdapter.addPlace(pl);
            }

        }
    }
    


    final PlaceFragment fragment;
}
