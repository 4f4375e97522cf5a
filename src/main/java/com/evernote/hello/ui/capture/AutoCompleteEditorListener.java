package com.evernote.hello.ui.capture;

import android.view.KeyEvent;
import android.widget.TextView;

import com.evernote.hello.ui.widgets.EmailSuggestionViewV2;

final class AutoCompleteEditorListener implements TextView.OnEditorActionListener {

    final CaptureNewFragment fragment;

  AutoCompleteEditorListener(CaptureNewFragment autoCompleteTextFragment) {
      this.fragment = autoCompleteTextFragment;
  }

  /**
   * Completes the text of the email suggestion view on an editor action.
   *
   * @param textView The text view.
   * @param actionEvent The action event.
   * @param keyEvent The key event.
   * @return <code>true</code> if the event has been consumed and <code>false</code> otherwise.
   */
  @Override
  public final boolean onEditorAction(TextView textView, int actionEvent, KeyEvent keyEvent) {
      // The cast requires this listener to be set only on an EmailSuggestionViewV2. The result of
      // its autoCompleteText decides whether the action is consumed.
      return ((EmailSuggestionViewV2) textView).autoCompleteText();
  }

}
