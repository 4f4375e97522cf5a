/*
 * Runnable that calls invalidateSelf on its SlideshowDrawable, so a redraw request can be posted
 * as a task.
 */
package com.evernote.hello.ui.widgets;

final class DrawableInvalidator implements Runnable {
    final SlideshowDrawable owner;

    DrawableInvalidator(SlideshowDrawable slideshowDrawable) {
        owner = slideshowDrawable;
    }

    @Override
    public final void run() {
        owner.invalidateSelf();
    }
}
