/*
 * Editor listener that hides the keyboard on the Done action (6), and on large screens also on the
 * unspecified action (0). Returning false keeps the default handling.
 */
package com.evernote.hello;

import android.view.KeyEvent;
import android.widget.TextView;

import com.evernote.sdk.util.AppUtils;

final class EncounterSearchEditorListener implements TextView.OnEditorActionListener {
   final EncounterLocationActivity activity;

   EncounterSearchEditorListener(EncounterLocationActivity activity) {
      this.activity = activity;
   }

   public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      if(actionId == 6 || PeopleApp.isLargeScreen() && actionId == 0) {
         AppUtils.hideKeyboard(this.activity.getApplicationContext(), view);
      }

      return false;
   }
}
