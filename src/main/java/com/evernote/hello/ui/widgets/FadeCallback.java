package com.evernote.hello.ui.widgets;

/**
 * starts the fade once the next image is ready
 * 
 *
 */
final class FadeCallback implements ReadyListener {
    /**
     * the slideshow loop that requested the image
     */
    private final SlideshowRunnable runnable;

    FadeCallback(SlideshowRunnable runnable) {
        this.runnable = runnable;
    }

    /**
     * The fade runs on the thread that calls onReady and blocks it for about 100 or 1000 ms.
     */
    @Override
    public final void onReady() {
        // next image is ready; fade now
        runnable.drawable.fadeBetween();
    }
}
