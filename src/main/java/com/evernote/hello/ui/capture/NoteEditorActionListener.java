package com.evernote.hello.ui.capture;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Ignores which action or key fired it: every editor action moves on via onNextClicked and is
 * reported as consumed.
 */
final class NoteEditorActionListener implements TextView.OnEditorActionListener {
    final CaptureNewFragment fragment;

    NoteEditorActionListener(CaptureNewFragment noteFragment) {
        this.fragment = noteFragment;
    }

    /**
     * Called on an editor action; moves on to the next step.
     *
     * @param textView    The text view.
     * @param actionEvent The action event.
     * @param keyEvent    The key event.
     * @return <code>true</code> if the event has been consumed and <code>false</code> otherwise.
     */
    @Override
    public final boolean onEditorAction(TextView textView, int actionEvent, KeyEvent keyEvent) {
      this.fragment.onNextClicked();
      return true;
    }

}
