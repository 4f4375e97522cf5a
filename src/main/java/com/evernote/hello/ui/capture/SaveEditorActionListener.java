package com.evernote.hello.ui.capture;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Implements an event listener for the text fields.
 */
final class SaveEditorActionListener implements TextView.OnEditorActionListener {

    final CaptureNewFragment fragment;

    SaveEditorActionListener(CaptureNewFragment fragment1) {
        this.fragment = fragment1;
    }

    /**
     * Called on an editor action. Hides the keyboard and imports the contacts.
     *
     * @param textView    The text view.
     * @param actionEvent The action event.
     * @param keyEvent    The key event.
     * @return <code>true</code> if the event has been consumed and <code>false</code> otherwise.
     */
    @Override
    public final boolean onEditorAction(TextView textView, int actionEvent, KeyEvent keyEvent) {
        //hide keyboard
      this.fragment.hideKeyboard();
      // Every editor action, whatever its id, hides the keyboard first and then imports. The event
      // is always reported as consumed.
      this.fragment.importContacts();
        return true;
    }

}
