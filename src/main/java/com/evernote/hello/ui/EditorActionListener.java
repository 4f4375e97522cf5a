/*
 * Editor action handler for ContactContainer text fields. On the IME Done action it reports the
 * field to owner.listener, if one is set, and consumes the event.
 */
package com.evernote.hello.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class EditorActionListener implements TextView.OnEditorActionListener {
  final ContactContainer owner;

  private EditorActionListener(ContactContainer owner) {
    this.owner = owner;
  }

  /**
   * The byte argument is ignored; this package-level constructor only delegates to the private
   * one.
   */
  EditorActionListener(ContactContainer owner, byte b) {
    this(owner);
  }

  @Override
  public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    boolean result = false;

    // Other actions return false, so the text view's default handling still runs.
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      // Notify the listener
      if (this.owner.listener != null) {
        this.owner.listener.onTextFieldSelected(v);
      }
      result = true;
    }

    return result;
  }
}
