package com.evernote.hello.ui.widgets;

import android.database.DataSetObserver;

/**
 * listener for changes to page data that invalidates the views
 * 
 *
 */
final class SwiperDataObserver extends DataSetObserver {
    /**
     * the observed object
     */
    private final SmoothSwiper swiper;

    SwiperDataObserver(SmoothSwiper swiper) {
        super();
        this.swiper = swiper;
    }

    @Override
    public final void onChanged() {
        // Any data change rebuilds every page view, not just the changed ones.
        swiper.resetViews();
    }
}
