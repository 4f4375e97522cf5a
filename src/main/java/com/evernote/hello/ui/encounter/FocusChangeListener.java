/*
 * When the given field loses focus, fits its text size into the fragment's range using
 * EncounterFragment.fitTextSize.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;
import android.widget.EditText;

final class FocusChangeListener
  implements View.OnFocusChangeListener
{
  final EncounterFragment fragment;
  final EditText editText;

  FocusChangeListener(EncounterFragment encounterFragment, EditText editTextView)
  {
    fragment = encounterFragment;
    editText = editTextView;
  }
  
  @Override
  public final void onFocusChange(View view, boolean hasFocus)
  {
    // Gaining focus does nothing. The stored editText is resized, not view.
    if (!hasFocus) {
      // textSizeMin and textSizeMax are read from the fragment each time focus is lost, so later
      // changes to either bound take effect.
      EncounterFragment.fitTextSize(editText, fragment.textSizeMin, fragment.textSizeMax);
    }
  }
}
