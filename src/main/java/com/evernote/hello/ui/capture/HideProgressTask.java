/*
 * Runnable that ends a PictureViewFragment busy state: it hides the action bar progress, shows the
 * bar's items again and hides the swiper view.
 */
package com.evernote.hello.ui.capture;

import android.view.View;

final class HideProgressTask implements Runnable {

    final PictureViewFragment fragment;
    
    HideProgressTask(PictureViewFragment fragment) {
        
        this.fragment = fragment;
    }
    
    public final void run() {
        
        this.fragment.getActionBar().hideProgress();
        this.fragment.getActionBar().showItemsInBar();
        this.fragment.swiper.setVisibility(View.GONE);
    }
}
