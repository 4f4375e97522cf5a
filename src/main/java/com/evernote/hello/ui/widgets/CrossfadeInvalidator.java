/*
 * Runnable that asks its CrossfadeDrawable to redraw; scheduleInvalidate posts it to run on
 * handler4's thread.
 */
package com.evernote.hello.ui.widgets;

final class CrossfadeInvalidator implements Runnable {
    final CrossfadeDrawable owner;

    CrossfadeInvalidator(CrossfadeDrawable crossfadeDrawable) {
        owner = crossfadeDrawable;
    }

    @Override
    public final void run() {
        owner.invalidateSelf();
    }
}
