/*
 * Touch listener holding a CreateProfileStepTwo; onTouch returns true, so each event counts as
 * handled and the view's own onTouchEvent is skipped.
 */
package com.evernote.hello.ui.capture;

import android.view.MotionEvent;
import android.view.View;

// Consumes every touch
final class ConsumeTouchStepTwoListener implements View.OnTouchListener {
   final CreateProfileStepTwo stepTwo;

   ConsumeTouchStepTwoListener(CreateProfileStepTwo owner) {
      this.stepTwo = owner;
   }

   public final boolean onTouch(View view, MotionEvent motionEvent) {
      return true;
   }
}
