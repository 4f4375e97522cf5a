/*
 * Moves the fragment's view swiper from page 0 to page 1 with the animation flag set, and leaves
 * any other current page alone.
 */
package com.evernote.ui;

final class LandingPageAdvancer implements Runnable {
    final LandingPageFragment fragment;

    LandingPageAdvancer(LandingPageFragment landingpagefragment)
    {
        fragment = landingpagefragment;
    }

    @Override
    public final void run()
    {
        if(fragment.viewSwiper.getCurrentPage() == 0)
        {
            fragment.viewSwiper.setCurrentPage(1, true);
        }
    }
}
