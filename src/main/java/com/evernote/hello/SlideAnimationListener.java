/*
 * Animation listener that shows the places list as soon as the slide animation starts rather than
 * when it ends; the repeat and end callbacks do nothing.
 */
package com.evernote.hello;

import android.view.animation.Animation;

final class SlideAnimationListener implements Animation.AnimationListener {
    final EncounterLocationActivity activity;

    SlideAnimationListener(EncounterLocationActivity encounterLocationActivity) {
        this.activity = encounterLocationActivity;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        this.activity.showPlacesList();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
    }
}
