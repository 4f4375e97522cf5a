/*
 * Touch listener for the note editor that reports every touch as handled, so the touched view's
 * own touch handling does not run.
 */
package com.evernote.hello.ui.encounter;

import android.view.MotionEvent;
import android.view.View;

final class EditNoteTouchListener implements View.OnTouchListener {
    final EditNoteFragment fragment;
    EditNoteTouchListener(EditNoteFragment f) {
        fragment = f;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
