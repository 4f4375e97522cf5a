/*
 * When the slide animation starts, shows the places list container and gives its shadow view the
 * bottom shadow, so the list is visible during the slide. End and repeat are ignored.
 */
package com.evernote.hello;

import android.view.animation.Animation;

final class JSSlideAnimationListener implements Animation.AnimationListener {
   final EncounterLocationJSActivity activity;

   JSSlideAnimationListener(EncounterLocationJSActivity activity) {
      this.activity = activity;
   }

   public final void onAnimationEnd(Animation animation) {
   }

   public final void onAnimationRepeat(Animation animation) {
   }

   public final void onAnimationStart(Animation animation) {
      this.activity.placesListContainer.setVisibility(0);
      this.activity.placesListShadow.setBackgroundResource(R.drawable.bottom_shadow);
   }
}
