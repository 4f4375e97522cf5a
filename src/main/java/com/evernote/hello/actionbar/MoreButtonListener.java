/*
 * Toggles the more menu on each click: a GONE container is shown with the grow animation, while a
 * visible or invisible one is hidden.
 */
package com.evernote.hello.actionbar;

import android.view.View;

final class MoreButtonListener implements View.OnClickListener {
    final ActionBar bar;
    MoreButtonListener(ActionBar bar) { 
        this.bar = bar;
    }
    @Override
    public final void onClick(final View v) {
        if (bar.moreContainer.getVisibility() == View.GONE) {
            bar.showMoreMenu();
        } else {
            bar.hideMoreMenu();
        }
    }
}
