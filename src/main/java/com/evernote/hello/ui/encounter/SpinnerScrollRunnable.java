/*
 * When run, scrolls the spinner dialog's scroll view to the bottom so its last content is visible.
 */
package com.evernote.hello.ui.encounter;

import android.widget.ScrollView;

final class SpinnerScrollRunnable implements Runnable {
    final SpinnerDialog dialog;
    SpinnerScrollRunnable(SpinnerDialog d) {
        dialog = d;
    }

    @Override
    public final void run() {
        dialog.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
