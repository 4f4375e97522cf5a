/*
 * Watches the place adapter. While it is empty, shows a single short toast about no nearby
 * locations, and cancels that toast once places appear.
 */
package com.evernote.hello;

import android.database.DataSetObserver;
import android.widget.Toast;

final class AutoNaviEmptyListObserver extends DataSetObserver {
   final EncounterLocationAutoNaviActivity activity;

   AutoNaviEmptyListObserver(EncounterLocationAutoNaviActivity activity) {
      this.activity = activity;
   }

   public final void onChanged() {
      super.onChanged();
      if(this.activity.placeAdapter.getCount() == 0) {
         // The shared toast field keeps repeated empty notifications from stacking toasts. It is
         // reset to null so that a later empty list can show one again.
         if(this.activity.toast == null) {
            this.activity.toast = Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.map_activity_no_nearby_locations), 0);
            this.activity.toast.show();
         }
      } else if(this.activity.toast != null) {
         this.activity.toast.cancel();
         this.activity.toast = null;
      }

   }
}
