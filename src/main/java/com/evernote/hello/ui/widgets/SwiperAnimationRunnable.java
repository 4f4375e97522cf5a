package com.evernote.hello.ui.widgets;

/**
 * continues any drawing that's needed to complete the scroll animation
 * 
 *
 */
final class SwiperAnimationRunnable implements Runnable {
    /**
     * containing class, performing the scrolling
     */
    private final Swiper swiper;

    SwiperAnimationRunnable(Swiper swiper) {
        super();
        this.swiper = swiper;
    }

    @Override
    public final void run() {
        while (swiper.scroller.computeScrollOffset()) {
            // Posts a scroll update about every 30 ms while the scroller is still moving.
            swiper.handler.post(swiper.scrollRunnable);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // On interrupt, aborts and posts one last update so the view lands on the final
                // position.
                swiper.scroller.abortAnimation();
                swiper.handler.post(swiper.scrollRunnable);
                break;
            }

        }
        // Runs on the UI thread once, when the animation ends.
        swiper.handler.post(new Runnable() {
            @Override
            public void run() {
                swiper.setScrollingCacheEnabled(false);
            }
        });
    }
}
