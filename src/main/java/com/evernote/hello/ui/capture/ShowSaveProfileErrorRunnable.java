/*
 * Run on the UI thread by SaveProfileCallback.onDone: shows a short create_profile_error toast and
 * hides the step-two loading overlay.
 */
package com.evernote.hello.ui.capture;

import android.widget.Toast;

import com.evernote.hello.R;

final class ShowSaveProfileErrorRunnable implements Runnable {
   final SaveProfileCallback callback;

   ShowSaveProfileErrorRunnable(SaveProfileCallback callback) {
      this.callback = callback;
   }

   public final void run() {
      Toast.makeText(this.callback.saveTask.stepTwo.activity, R.string.create_profile_error,
                     Toast.LENGTH_SHORT).show();
      this.callback.saveTask.stepTwo.showLoadingOverlay(false);
   }
}
