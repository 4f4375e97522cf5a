/*
 * Handles a social profile lookup for step two. The first returned profile is stored as the
 * default in SocialProfileStore and pushed into the form on the UI thread. A null or empty result
 * only hides the loading overlay, and the exception argument is not examined.
 */
package com.evernote.hello.ui.capture;

import com.evernote.hello.actionbar.SocialProfileStore;
import com.evernote.hello.contact2.ProfilesCallback;
import com.evernote.hello.contact2.SocialContact;

import java.util.Collection;

final class SocialProfileCallback implements ProfilesCallback {
   final CreateProfileStepTwo stepTwo;

   SocialProfileCallback(CreateProfileStepTwo owner) {
      this.stepTwo = owner;
   }

   public final void onResult(Collection contacts, Exception e) {
      if (contacts != null && !contacts.isEmpty()) {
         final SocialContact profile = (SocialContact) contacts.iterator().next();
         SocialProfileStore.saveDefaultProfile(profile);
         this.stepTwo.activity.runOnUiThread(new UpdateProfileViewRunnable(this, profile));
      } else {
         this.stepTwo.activity.runOnUiThread(new RefreshAfterLoadRunnable(this));
      }
   }
}
