/*
 * Swallows every touch on the notebook picker's root view by always returning true.
 */
package com.evernote.hello.ui.profile;

import android.view.MotionEvent;
import android.view.View;

final class NotebookTouchListener implements View.OnTouchListener {
    final NotebookFragment fragment;

    NotebookTouchListener(NotebookFragment notebookFragment) {
        fragment = notebookFragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
