/*
 * Saves the profile when the keyboard's Done action fires from the field; any other action id is
 * passed over.
 */
package com.evernote.hello.ui.encounter;

import android.view.KeyEvent;
import android.widget.TextView;

final class SubmitEditorActionListener
  implements TextView.OnEditorActionListener
{
  final EncounterFragment fragment;

  SubmitEditorActionListener(EncounterFragment encounterFragment)
  {
    fragment = encounterFragment;
  }
  
  @Override
  public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
  {
    // 6 is EditorInfo.IME_ACTION_DONE
    if (actionId == 6) {
      fragment.saveProfile();
    }
    // Returning false, even after a save, leaves the event unconsumed, so the framework's default
    // Done handling still runs.
    return false;
  }
}
