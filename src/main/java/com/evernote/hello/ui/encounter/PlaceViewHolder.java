/*
 * Caches the four views of one place row, so PlaceAdapter.getView looks them up only when a row is
 * inflated.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class PlaceViewHolder
{

    PlaceViewHolder(PlaceAdapter placeadapter)
    {
        adapter = placeadapter;
    }
    

    TextView placeView;
    TextView titleView;
    View dividerView;
    ImageView checkView;
    final PlaceAdapter adapter;
}
