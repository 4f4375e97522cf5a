/*
 * Delayed task posted by ItemClickListener that re-enables the item view it disabled on click,
 * ending the repeat-click guard.
 */
package com.evernote.hello.actionbar;

import android.view.View;

final class ReenableItemRunnable implements Runnable {
    final ItemClickListener owner;
    final View view;
    ReenableItemRunnable(ItemClickListener owner, View view) { 
        this.owner = owner; 
        this.view = view;
    }
    @Override
    public final void run() {
        view.setEnabled(true);
    }
}
