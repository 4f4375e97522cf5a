/*
 * Touch listener holding a CreateProfileStepOne; onTouch returns true, so each event counts as
 * handled and the view's own onTouchEvent is skipped.
 */
package com.evernote.hello.ui.capture;

import android.view.MotionEvent;
import android.view.View;

// Consumes every touch
final class ConsumeTouchListener implements View.OnTouchListener {
   final CreateProfileStepOne stepOne;
   ConsumeTouchListener(CreateProfileStepOne stepOne) {
      this.stepOne = stepOne;
   }
   public final boolean onTouch(View view, MotionEvent motionEvent) {
      return true;
   }
}
