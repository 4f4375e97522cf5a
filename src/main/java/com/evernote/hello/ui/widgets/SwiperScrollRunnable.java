package com.evernote.hello.ui.widgets;

/**
 * visually updates the swiper to the scroller's position
 * 
 *
 */
final class SwiperScrollRunnable implements Runnable {
    /**
     * the swiper
     */
    private final Swiper swiper;

    SwiperScrollRunnable(Swiper swiper) {
        super();
        this.swiper = swiper;
    }

    @Override
    public final void run() {
        // Reads the scroller position without advancing it; SwiperAnimationRunnable calls
        // computeScrollOffset.
        swiper.scrollTo(swiper.scroller.getCurrX(), swiper.scroller.getCurrY());
        swiper.invalidate();
    }
}
