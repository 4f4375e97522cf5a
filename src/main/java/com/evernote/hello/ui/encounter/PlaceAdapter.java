/*
 * Backs the place picker list with two lists of Place: allItems holds every place added, and items
 * holds the rows shown, which PlaceFilter rebuilds from allItems. Places arrive through addPlace
 * from the location and message callbacks; one matching the fragment's original name and address
 * is marked exact and put at index 0. getView draws section titles from the exact flag, underlines
 * the filter match and checks the selected place, which setSelectedPosition and insertPlaceAtTop
 * update.
 */
package com.evernote.hello.ui.encounter;

import android.content.Context;
import android.text.SpannableString;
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

final class PlaceAdapter extends ArrayAdapter
{

    public PlaceAdapter(PlaceFragment placeFragment, Context context)
    {
        super(context, R.layout.place_item, R.id.place);
        fragment = placeFragment;
        // -1 means no row is selected; setSelectedPosition compares against it, so the first real
        // selection always triggers an invalidate.
        selectedPosition = -1;
        items = new ArrayList();
        allItems = new ArrayList();
        inflater = LayoutInflater.from(context);
        underlineSpan = new UnderlineSpan();
    }

    public final void addPlace(Place pl)
    {
        String plname = pl.getName();
        String pladdress = pl.getAddress();
        boolean nameMatch = false;
        boolean addMatch = false;
        // The name matches when it equals the fragment's original name, or when
        // StringUtils.isBlank holds for both of them.
        if (plname != null && fragment.originalPlace != null && plname.equals(fragment.originalPlace) || StringUtils.isBlank(plname) && StringUtils.isBlank(fragment.originalPlace))
          nameMatch = true;
        // The address uses the same rule against the original address, and both must hold for the
        // place to become exact.
        if (pladdress != null && fragment.originalAddress != null && pladdress.equals(fragment.originalAddress) || StringUtils.isBlank(pladdress) && StringUtils.isBlank(fragment.originalAddress))
          addMatch = true;
        if (nameMatch && addMatch)
        {
            selectedPlace = pl;
            pl.setExact(true);
            // With a suggestion already selected, index 0 is overwritten rather than pushed down,
            // so both lists must already hold an element there.
            if (fragment.suggestionSelected)
            {
                items.set(0, pl);
                allItems.set(0, pl);
            } else
            {
                items.add(0, pl);
                allItems.add(0, pl);
            }
        } else
        {
            // Non-matching places are appended, so their order follows the order of addPlace
            // calls.
            items.add(pl);
            allItems.add(pl);
        }
    }

    public final void insertPlaceAtTop(Place pl)
    {
        // Puts the place first in both lists and makes it the checked row without changing
        // selectedPosition or notifying observers.
        items.add(0, pl);
        allItems.add(0, pl);
        selectedPlace = pl;
    }

    /**
     * Empties both lists but keeps selectedPlace, selectedPosition and the filter text.
     */
    public final void clear()
    {
        items.clear();
        allItems.clear();
    }

    public final int getCount()
    {
        return items.size();
    }

    private Place getItemAt(int position)
    {
        return (Place)items.get(position);
    }

    public final Object getItem(int position)
    {
        return getItemAt(position);
    }

    public final void setSelectedPosition(int position)
    {
        // Repeating the same position does nothing. A position outside items, such as -1 or one
        // past the end, clears selectedPlace.
        if (selectedPosition != position)
        {
            selectedPosition = position;
            if (selectedPosition >= 0 && items.size() > selectedPosition)
              selectedPlace = (Place)items.get(selectedPosition);
            else
              selectedPlace = null;
            // Invalidating makes every visible row redraw its check mark.
            notifyDataSetInvalidated();
        }
    }

    public final int getSelectedPosition()
    {
        // Searches allItems, not the shown items, by Place.equals, so the index refers to the
        // unfiltered list; -1 when nothing is selected or the place is absent.
        if (selectedPlace != null)
        {
            int sz = allItems.size();
            for (int i = 0; i < sz; i++)
            {
                Place pl = (Place)allItems.get(i);
                if (pl.equals(selectedPlace))
                  return i;
            }

            return -1;
        } else
        {
            return -1;
        }
    }

    /**
     * Hands out the adapter's own list object, so callers see later filter changes.
     */
    public final List getItems()
    {
        return items;
    }

    /**
     * Compares names ignoring case against shown items only; places with null names never match.
     */
    public final boolean containsPlace(String name)
    {
        String plname;
        for (Iterator iterator = items.iterator(); iterator.hasNext();)
        {
            Place pl = (Place)iterator.next();
            plname = pl.getName();
            if (plname != null && plname.equalsIgnoreCase(name))
              return true;
        }

        return false;
    }

    public final Place findPlaceByName(String name)
    {
        // Returns the first shown place whose name equals name ignoring case, or null, by the same
        // rule as containsPlace.
        Iterator iterator = items.iterator();
        String plname;
        Place pl;
        do
        {
            if (!iterator.hasNext())
              break;
            pl = (Place)iterator.next();
            plname = pl.getName();
            if (plname != null && plname.equalsIgnoreCase(name))
              return pl;
        } while (true);
        return null;
    }

    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View v;
        PlaceViewHolder vh;
        // Rows are inflated once and keep their holder in the view tag for reuse.
        if (convertView == null)
        {
            v = inflater.inflate(R.layout.place_item, parent, false);
            vh = new PlaceViewHolder(this);
            vh.titleView = (TextView)v.findViewById(R.id.title);
            vh.dividerView = v.findViewById(R.id.title_divider);
            vh.placeView = (TextView)v.findViewById(R.id.place);
            vh.checkView = (ImageView)v.findViewById(R.id.check);
            v.setTag(vh);
        } else
        {
            vh = (PlaceViewHolder)convertView.getTag();
            v = convertView;
        }
        Place pl = (Place)items.get(position);
        // The first row always gets a title: custom when its place is exact, nearby otherwise.
        if (position == 0)
        {
            vh.titleView.setVisibility(0);
            vh.dividerView.setVisibility(0);
            if (pl.isExact())
              vh.titleView.setText(fragment.activity.getString(R.string.place_custom));
            else
              vh.titleView.setText(fragment.activity.getString(R.string.place_nearby));
        } else
        {
            Place prenv = (Place)items.get(position - 1);
            // Later rows get a title only where the exact flag differs from the row above, and it
            // is always nearby; exact, exact, inexact gives titles on rows 0 and 2.
            if (pl.isExact() != prenv.isExact())
            {
                vh.titleView.setVisibility(0);
                vh.dividerView.setVisibility(0);
                vh.titleView.setText(fragment.activity.getString(R.string.place_nearby));
            } else
            {
                vh.titleView.setVisibility(8);
                vh.dividerView.setVisibility(8);
            }
        }
        String name = pl.getName();
        // filterText is already lower-case and indexOf searches the lower-cased name, so "Cafe
        // Roma" with filter "roma" underlines indices 5 to 9.
        if (name != null && !StringUtils.isBlank(filterText))
        {
            // underline the part of the name that matches the filter text
            int index = name.toLowerCase().indexOf(filterText);
            if (index != -1)
            {
                SpannableString sstext = new SpannableString(name);
                sstext.setSpan(underlineSpan, index, index + filterText.length(), 0);
                vh.placeView.setText(sstext);
            } else
            {
                vh.placeView.setText(name);
            }
        } else
        {
            vh.placeView.setText(name);
        }
        // The check mark follows selectedPlace by equals, not the row position.
        if (pl.equals(selectedPlace))
          vh.checkView.setVisibility(0);
        else
          vh.checkView.setVisibility(8);
        return v;
    }

    public final void setFilterText(String text)
    {
        // Stored lower-cased to match against lower-cased names in getView; a null text throws
        // here.
        filterText = text.toLowerCase();
    }

    public final Filter getFilter()
    {
        // Each call builds a new filter that works on this adapter's lists.
        return new PlaceFilter(this);
    }

    private final LayoutInflater inflater;
    /**
     * One span instance is reused for every row's underline.
     */
    private UnderlineSpan underlineSpan;
    private int selectedPosition;
    private Place selectedPlace;
    private String filterText;
    /**
     * Rows currently shown; PlaceFilter clears and refills it.
     */
    List items;
    /**
     * Every added place, the list PlaceFilter searches.
     */
    List allItems;
    final PlaceFragment fragment;
}
