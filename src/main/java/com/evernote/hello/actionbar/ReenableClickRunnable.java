/*
 * Delayed task posted by IconClickListener that makes the icon view clickable again once the
 * blocking interval ends.
 */
package com.evernote.hello.actionbar;

import android.view.View;

final class ReenableClickRunnable implements Runnable {
    final IconClickListener owner;
    final View view;
    ReenableClickRunnable(IconClickListener owner, View view) {
        this.owner = owner;
        this.view = view;
    }
    public final void run() {
        view.setClickable(true);
    }
}
