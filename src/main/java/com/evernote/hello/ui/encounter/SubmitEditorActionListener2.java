package com.evernote.hello.ui.encounter;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Saves the profile when the keyboard's Done action fires.
 */
final class SubmitEditorActionListener2
  implements TextView.OnEditorActionListener
{
  final EncounterFragment fragment;

  SubmitEditorActionListener2(EncounterFragment paramEncounterFragment)
  {
    fragment = paramEncounterFragment;
  }
  
  @Override
  public final boolean onEditorAction(TextView paramTextView, int paramInt, KeyEvent paramKeyEvent)
  {
    // 6 is EditorInfo.IME_ACTION_DONE
    if (paramInt == 6) {
      fragment.saveProfile();
    }
    // Returning false leaves the action unconsumed, so default handling still runs. Other action
    // ids are ignored.
    return false;
  }
}
