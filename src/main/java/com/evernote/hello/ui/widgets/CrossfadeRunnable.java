/*
 * Runs on CrossfadeDrawable's single-thread executor, stepping both paint alphas about every 10 ms
 * and posting redraws. When the time is up it promotes the next bitmap to current. If the drawable
 * is still active, it then asks for the next image after 5 seconds.
 */
package com.evernote.hello.ui.widgets;

/**
 * Fades the next bitmap in over {@code durationMs}, then makes it the current one.
 */
final class CrossfadeRunnable implements Runnable {
    final int durationMs;
    final CrossfadeDrawable owner;

    CrossfadeRunnable(CrossfadeDrawable crossfadeDrawable, int durationMs) {
        owner = crossfadeDrawable;
        this.durationMs = durationMs;
    }

    @Override
    public final void run() {
        long startTime = System.currentTimeMillis();
        while (!Thread.currentThread().isInterrupted()) {
            long elapsed = System.currentTimeMillis() - startTime;
            if (elapsed > ((long) durationMs)) {
                owner.currentBitmap2 = owner.nextBitmap2;
                synchronized (owner.nextLock2) {
                    owner.nextBitmap2 = null;
                }
                owner.currentPaint2.setAlpha(255);
                owner.nextPaint2.setAlpha(0);
                break;
            }
            // Linear ramp: with durationMs 1000 and 250 ms elapsed, alpha is 63 (255 × 0.25,
            // truncated), so next is at 63 and current at 192.
            int alpha = (int) (((double) elapsed) / ((double) durationMs) * 255.0d);
            owner.nextPaint2.setAlpha(alpha);
            owner.currentPaint2.setAlpha(255 - alpha);
            owner.scheduleInvalidate();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restoring the flag ends the loop at its next check, so cancel(true) stops the
                // fade without promoting the next bitmap.
                Thread.currentThread().interrupt();
            }
        }
        // Also reached after an interrupted fade.
        if (owner.active) {
            owner.handler4.sendEmptyMessageDelayed(2, 5000);
        }
    }
}
