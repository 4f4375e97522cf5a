/*
 * Animation listener for opening the more menu: showMoreMenu leaves the container invisible, and
 * it is made visible only when the grow animation starts; repeat and end do nothing.
 */
package com.evernote.hello.actionbar;

import android.view.View;
import android.view.animation.Animation;

final class MoreAnimationListener implements Animation.AnimationListener {
    final ActionBar bar;
    MoreAnimationListener(ActionBar actionBar) {
        this.bar = actionBar;
    }
    public final void onAnimationStart(final Animation animation) {
        bar.moreContainer.setVisibility(View.VISIBLE);
    }
    public final void onAnimationRepeat(final Animation animation) { }
    public final void onAnimationEnd(final Animation animation) { }
}
