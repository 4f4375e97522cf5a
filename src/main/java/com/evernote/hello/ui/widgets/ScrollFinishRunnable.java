package com.evernote.hello.ui.widgets;

/**
 * runnable that drives the scrolling animation until the scroller has finished, then updates the views
 * 
 *
 */
final class ScrollFinishRunnable implements Runnable {
    /**
     * containing swiper
     */
    private final SmoothSwiper swiper;

    /**
     * @param swiper the swiper to animate
     */
    ScrollFinishRunnable(SmoothSwiper swiper) {
        this.swiper = swiper;
    }

    @Override
    public final void run() {
        // Steps about every 16 ms, roughly 60 frames per second.
        while (swiper.scroller.computeScrollOffset()) {
            swiper.contentView.setOffset(swiper.scroller.getCurrX());
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                // Aborting makes computeScrollOffset false, so the loop ends and updateViews still
                // runs.
                swiper.scroller.abortAnimation();
            }
        }
        // Runs on this worker thread, not the UI thread.
        swiper.updateViews();
    }
}
