/*
 * Acts only when the shrink animation of EncounterLocationActivity's places list ends, setting its
 * container to GONE so it no longer takes layout space.
 */
package com.evernote.hello;

import android.view.View;
import android.view.animation.Animation;

final class ShrinkAnimationListener implements Animation.AnimationListener {
    final EncounterLocationActivity activity;

    ShrinkAnimationListener(EncounterLocationActivity encounterLocationActivity) {
        this.activity = encounterLocationActivity;
    }

    /**
     * Start and repeat need no action; the interface requires both methods.
     */
    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    /**
     * The places list is hidden once it has shrunk away.
     */
    @Override
    public final void onAnimationEnd(Animation animation) {
        this.activity.placesListContainer.setVisibility(View.GONE);
    }
}
