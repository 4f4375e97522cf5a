/*
 * Works on the fragment reached through RelatedSaveCallback. Calling setupActionBar after
 * hideProgress restores the normal action bar before the capture_save_error toast appears.
 */
package com.evernote.hello.ui.capture;

import android.widget.Toast;

import com.evernote.hello.R;

// Hide the progress and show the save error toast
final class ShowSaveErrorRunnable implements Runnable {
   final RelatedSaveCallback owner;

   ShowSaveErrorRunnable(RelatedSaveCallback owner) {
      this.owner = owner;
   }

   public final void run() {
      this.owner.fragment.getActionBar().hideProgress();
      this.owner.fragment.setupActionBar();
      Toast.makeText(this.owner.fragment.activity, R.string.capture_save_error, Toast.LENGTH_SHORT).show();
   }
}
