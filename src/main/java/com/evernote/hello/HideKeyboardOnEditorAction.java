package com.evernote.hello;

import android.view.KeyEvent;
import android.widget.TextView;

import com.evernote.sdk.util.AppUtils;

final class HideKeyboardOnEditorAction implements TextView.OnEditorActionListener {
   final EncounterLocationAutoNaviActivity activity;

   HideKeyboardOnEditorAction(EncounterLocationAutoNaviActivity activity) {
      this.activity = activity;
   }

   /**
    * Done (6), or any action on a large screen, hides the keyboard; the event is never consumed.
    */
   public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      if(actionId == 6 || PeopleApp.isLargeScreen() && actionId == 0) {
         AppUtils.hideKeyboard(this.activity.getApplicationContext(), view);
      }
      return false;
   }
}
