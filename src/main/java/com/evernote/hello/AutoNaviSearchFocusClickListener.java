/*
 * On click, leaves map mode. If the clicked view was unfocusable, it can take focus again by
 * touch.
 */
package com.evernote.hello;

import android.view.View;

final class AutoNaviSearchFocusClickListener implements View.OnClickListener {
   final EncounterLocationAutoNaviActivity activity;

   AutoNaviSearchFocusClickListener(EncounterLocationAutoNaviActivity activity) {
      this.activity = activity;
   }

   public final void onClick(View view) {
      this.activity.setMapMode(false);
      if(!view.isFocusable()) {
         view.setFocusableInTouchMode(true);
      }

   }
}
