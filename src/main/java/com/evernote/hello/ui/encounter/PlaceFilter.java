/*
 * Filters the place adapter by a case-insensitive substring of the place name. performFiltering
 * builds a result from allItems, and publishResults copies it into the adapter's shown items and
 * notifies the list.
 */
package com.evernote.hello.ui.encounter;

import android.widget.Filter;

import com.evernote.hello.contact.Place;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class PlaceFilter extends Filter
{

    PlaceFilter(PlaceAdapter placeadapter)
    {
        adapter = placeadapter;
    }
    

    protected final android.widget.Filter.FilterResults performFiltering(CharSequence constraint)
    {
        // constraint must not be null; it is lower-cased once and compared with lower-cased names,
        // so "ROM" matches "Cafe Roma".
        String filterString = constraint.toString().toLowerCase();
        android.widget.Filter.FilterResults results = new android.widget.Filter.FilterResults();
        if (filterString != null && filterString.toString().length() > 0)
        {
            List filteredItems = new ArrayList();
            Place place;
            for (Iterator iterator = adapter.allItems.iterator(); iterator.hasNext(); )
            {
                place = (Place)iterator.next();
                // A place with a null name throws here.
                String plName = place.getName().toLowerCase();
                if (plName.contains(filterString))
                  filteredItems.add(place);
            }

            results.values = filteredItems;
            results.count = filteredItems.size();
        } else
        {
            // An empty query returns allItems itself rather than a copy, and publishResults then
            // copies it into items.
            results.values = adapter.allItems;
            results.count = adapter.allItems.size();
        }
        return results;
    }

    protected final void publishResults(CharSequence constraint, android.widget.Filter.FilterResults results)
    {
        // items and allItems are separate lists from the adapter's constructor, so clearing items
        // does not empty an allItems result.
        adapter.items.clear();
        List filteredItems = (List)results.values;
        if (filteredItems != null)
        {
            Place pl;
            // The loop's update clause adds each place after the body reads it.
            for (Iterator iterator = filteredItems.iterator(); iterator.hasNext(); adapter.items.add(pl))
              pl = (Place)iterator.next();

        }
        adapter.notifyDataSetChanged();
    }

    final PlaceAdapter adapter;
}
