/*
 * Runnable that only hides the loading overlay of the CreateProfileStepTwo it holds.
 */
package com.evernote.hello.ui.capture;

final class RefreshStepTwoRunnable implements Runnable {
   final CreateProfileStepTwo stepTwo;

   RefreshStepTwoRunnable(CreateProfileStepTwo owner) {
      this.stepTwo = owner;
   }

   public final void run() {
      this.stepTwo.showLoadingOverlay(false);
   }
}
