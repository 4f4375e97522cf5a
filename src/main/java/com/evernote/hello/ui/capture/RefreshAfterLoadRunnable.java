/*
 * Runs on the UI thread when a step-two social lookup returns nothing, and hides the loading
 * overlay.
 */
package com.evernote.hello.ui.capture;

final class RefreshAfterLoadRunnable implements Runnable {
   final SocialProfileCallback callback;

   RefreshAfterLoadRunnable(SocialProfileCallback callback) {
      this.callback = callback;
   }

   public final void run() {
      this.callback.stepTwo.showLoadingOverlay(false);
   }
}
