/*
 * Cached views of one place row, held as the row's tag so recycled rows reuse them instead of
 * looking them up again.
 */
package com.evernote.hello.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class PlaceViewHolder {
   ImageView checkView;
   View dividerView;
   TextView addressView;
   TextView placeView;
   TextView titleView;
   final PlaceAdapter adapter;

   PlaceViewHolder(PlaceAdapter adapter) {
      this.adapter = adapter;
   }
}
