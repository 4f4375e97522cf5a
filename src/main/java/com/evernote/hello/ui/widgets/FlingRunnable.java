/*
 * Animates a fling on its own thread: it marks the swiper as swiping, then every 16 ms copies the
 * scroller's current x into the content view's offset, until something clears swiping.
 */
package com.evernote.hello.ui.widgets;

final class FlingRunnable implements Runnable {
    private final SmoothSwiper swiper;

    FlingRunnable(SmoothSwiper swiper) {
        this.swiper = swiper;
    }

    @Override
    public final void run() {
        swiper.swiping = true;
        while (swiper.swiping) {
            if (swiper.scroller.computeScrollOffset()) {
                swiper.contentView.setOffset(swiper.scroller.getCurrX());
            }
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                swiper.scroller.forceFinished(true);
            }
        }
    }
}
