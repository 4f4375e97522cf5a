/*
 * Handles taps on the place list: it marks the tapped row selected, passes that shown place to the
 * fragment and ends picking.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;
import android.widget.AdapterView;

import com.evernote.hello.contact.Place;

import java.util.List;

final class PlaceItemClickListener implements android.widget.AdapterView.OnItemClickListener
{

    PlaceItemClickListener(PlaceFragment placeFragment)
    {
        fragment = placeFragment;
    }
    

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // position indexes the shown items list, the same list read below, so the checked row and
        // the chosen place agree.
        fragment.placesAdapter.setSelectedPosition(position);
        List items = fragment.placesAdapter.getItems();
        if (items != null)
        {
            Place match = (Place)items.get(position);
            fragment.selectPlace(match);
            fragment.finishPicking();
        }
    }
    


    final PlaceFragment fragment;
}
