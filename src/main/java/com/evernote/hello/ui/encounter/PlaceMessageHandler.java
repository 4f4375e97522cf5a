/*
 * Handler callback for the place fragment. A message with what 901 carries a Result whose data is
 * a list of custom places; these are added to the adapter as exact entries before the fragment is
 * told custom places have loaded.
 */
package com.evernote.hello.ui.encounter;

import android.os.Message;

import com.evernote.hello.contact.Place;
import com.evernote.sdk.Result;

import java.util.Iterator;
import java.util.List;

final class PlaceMessageHandler implements android.os.Handler.Callback
{

    PlaceMessageHandler(PlaceFragment placeFragment)
    {
        fragment = placeFragment;
    }
    


    @Override
    public final boolean handleMessage(Message msg)
    {
        long start;
        start = System.currentTimeMillis();
        // Other codes are ignored, and returning false lets the Handler's own handleMessage run as
        // well.
        switch (msg.what)
        {
        case 901:
            Result result = (Result)msg.obj;
            // A null, failed or data-less result adds nothing, but onCustomPlacesLoaded still
            // runs.
            if (result != null && result.isOk() && result.data != null)
            {
                List places = (List)result.data;
                if (places != null)
                {
                    Place pl;
                    for (Iterator iterator = places.iterator(); iterator.hasNext(); fragment.placesAdapter.notifyDataSetChanged())
                    {
                        pl = (Place)iterator.next();
                        // Exact places appear under the custom title in getView, and addPlace
                        // still moves a match of the original place to index 0.
                        pl.setExact(true);
                        fragment.placesAdapter.addPlace(pl);
                    }

                }
            }
            fragment.onCustomPlacesLoaded();
            break;
        default:
            break;
        }
        String s = (new StringBuilder()).append(" PlaceFragment handle").append(msg.what).append(" t=").append(System.currentTimeMillis() - start).toString();
        return false;
    }
    


    final PlaceFragment fragment;
}
