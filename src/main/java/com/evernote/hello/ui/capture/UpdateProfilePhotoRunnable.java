/*
 * Applies a loaded profile photo on the UI thread. A non-empty filename replaces the contents of
 * avatarPaths and is shown in avatarView; the loading overlay is hidden either way.
 */
package com.evernote.hello.ui.capture;

import android.text.TextUtils;

final class UpdateProfilePhotoRunnable implements Runnable {
   final LoadProfilePhotoRunnable task;
   final String encodedPhoto;

   UpdateProfilePhotoRunnable(LoadProfilePhotoRunnable task, String encodedPhoto) {
      this.task = task;
      this.encodedPhoto = encodedPhoto;
   }

   public final void run() {
      if (!TextUtils.isEmpty(this.encodedPhoto)) {
         // Bind this to the avatar view
         this.task.stepTwo.avatarPaths.clear();
         this.task.stepTwo.avatarPaths.add(this.encodedPhoto);
         this.task.stepTwo.showAvatar(this.task.stepTwo.avatarView, this.task.stepTwo.avatarPaths);
      }

      this.task.stepTwo.showLoadingOverlay(false);
   }
}
