/*
 * Runs the slideshow loop on its own thread. While the drawable is running and not paused, it
 * advances the index and requests that image with a FadeCallback, which fades to the image once it
 * has loaded, then sleeps for nextInterval. While paused it polls every 50 ms. When stopped it
 * recycles both bitmaps and ends.
 */
package com.evernote.hello.ui.widgets;

final class SlideshowRunnable implements Runnable {
    /**
     * associated drawable
     */
    final SlideshowDrawable drawable;

    SlideshowRunnable(SlideshowDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        if (drawable.frameCount <= 1) {
            // no frames or a single frame (nothing to transition to)
            return;
        }

        while (!Thread.currentThread().isInterrupted()) {
            if (!drawable.running) {
                // we're stopped - release images and get out
                synchronized (drawable.currentLock) {
                    // Recycling happens under the same locks that draw() takes, so a bitmap is not
                    // recycled while it is being drawn.
                    if ((drawable.currentBitmap != null) && !drawable.currentBitmap.isRecycled()) {
                        drawable.currentBitmap.recycle();
                        drawable.currentBitmap = null;
                    }
                }

                synchronized (drawable.nextLock) {
                    if ((drawable.nextBitmap != null) && !drawable.nextBitmap.isRecycled()) {
                        drawable.nextBitmap.recycle();
                        drawable.nextBitmap = null;
                    }
                }

                return;
            }

            if (drawable.paused) {
                try {
                    // sleep while paused but not so long we can't
                    // re-activate promptly
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            } else {
                drawable.advanceIndex();
                drawable.loadImage(drawable.currentIndex, new FadeCallback(this));

                try {
                    // With interval 8000 and no random interval this sleeps 7000 ms, and the
                    // subtracted second covers the 1000 ms fade.
                    Thread.sleep(drawable.nextInterval());
                } catch (InterruptedException e) {
                    // Restoring the interrupt flag makes the while condition end the loop on its
                    // next check.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
