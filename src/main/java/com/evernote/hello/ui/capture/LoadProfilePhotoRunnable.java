/*
 * Looks up the stored default profile for one ContactSource and loads its photo when the URL is
 * not blank. It writes the photo to a file with CreateProfileStepTwo.saveBitmapToFile and posts
 * the filename to the UI thread via UpdateProfilePhotoRunnable.
 */
package com.evernote.hello.ui.capture;

import android.graphics.Bitmap;

import com.evernote.hello.actionbar.SocialProfileStore;
import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.contact2.SocialContact;

final class LoadProfilePhotoRunnable implements Runnable {
   final CreateProfileStepTwo stepTwo;
   final ContactSource network;

   LoadProfilePhotoRunnable(CreateProfileStepTwo owner, ContactSource source) {
      this.stepTwo = owner;
      this.network = source;
   }

   public final void run() {
      SocialContact defaultProfile = SocialProfileStore.getDefaultProfile(this.network);
      String filename = null;
      if (defaultProfile != null && !defaultProfile.getPhoto().isUrlBlank()) {
         Bitmap photo = defaultProfile.getPhoto().loadBitmap();
         if (photo != null) {
            filename = CreateProfileStepTwo.saveBitmapToFile(photo);
         }
      }
      // Posted even when filename is null, so the loading overlay is still hidden.
      this.stepTwo.activity.runOnUiThread(new UpdateProfilePhotoRunnable(this, filename));
   }
}
