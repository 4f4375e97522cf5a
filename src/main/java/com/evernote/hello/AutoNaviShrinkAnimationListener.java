/*
 * Watches the place list's shrink animation and hides the list's container once the animation
 * ends; start and repeat do nothing.
 */
package com.evernote.hello;

import android.view.View;
import android.view.animation.Animation;

final class AutoNaviShrinkAnimationListener implements Animation.AnimationListener {
   final EncounterLocationAutoNaviActivity activity;

   AutoNaviShrinkAnimationListener(EncounterLocationAutoNaviActivity activity) {
      this.activity = activity;
   }

   public final void onAnimationStart(Animation animation) {
   }

   public final void onAnimationRepeat(Animation animation) {
   }

   /**
    * The place list is hidden once it has shrunk away.
    */
   public final void onAnimationEnd(Animation animation) {
      // GONE rather than INVISIBLE, so the container stops taking layout space.
      this.activity.placesListContainer.setVisibility(View.GONE);
   }
}
