/*
 * Handles an editor action on a suggestion field by asking that field to auto-complete its own
 * text.
 */
package com.evernote.hello.ui.encounter;

import android.view.KeyEvent;
import android.widget.TextView;

import com.evernote.hello.ui.widgets.EmailSuggestionViewV2;

final class AutoCompleteEditorActionListener
  implements TextView.OnEditorActionListener
{
  final EncounterFragment fragment;

  AutoCompleteEditorActionListener(EncounterFragment encounterFragment)
  {
    fragment = encounterFragment;
  }
  
  @Override
  public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
  {
    // The cast requires this listener to be attached only to EmailSuggestionViewV2 views, since
    // any other TextView throws ClassCastException. The returned boolean tells the framework
    // whether the action was consumed.
    return ((EmailSuggestionViewV2)textView).autoCompleteText();
  }
}
