package com.evernote.hello.ui.encounter;

import android.view.View;
import android.widget.EditText;

/**
 * Refits the text size when the field loses focus.
 */
final class FocusChangeListener
  implements View.OnFocusChangeListener
{
  final EncounterFragment fragment;
  final EditText editText;

  FocusChangeListener(EncounterFragment paramEncounterFragment, EditText paramEditText)
  {
    fragment = paramEncounterFragment;
    editText = paramEditText;
  }
  
  @Override
  public final void onFocusChange(View paramView, boolean paramBoolean)
  {
    // Gaining focus does nothing. The stored editText is resized, not paramView.
    if (!paramBoolean) {
      EncounterFragment.fitTextSize(editText, fragment.textSizeMin, fragment.textSizeMax);
    }
  }
}
