/*
 * Fills the step-two form on the UI thread from a fetched SocialContact, then hides the loading
 * overlay. It sets the first-name, last-name, phone and Twitter inputs; the email input is not
 * touched.
 */
package com.evernote.hello.ui.capture;

import com.evernote.hello.contact2.LinkedInPhone;
import com.evernote.hello.contact2.SocialContact;
import com.evernote.hello.contact2.TwitterProfile;

import java.util.List;

final class UpdateProfileViewRunnable implements Runnable {
   final SocialProfileCallback callback;
   final SocialContact profile;

   UpdateProfileViewRunnable(SocialProfileCallback callback, final SocialContact profile) {
      this.callback = callback;
      this.profile = profile;
   }

   public final void run() {
      this.callback.stepTwo.firstNameInput.setText(this.profile.getFirstName());
      this.callback.stepTwo.lastNameInput.setText(this.profile.getHeadline());
      List<LinkedInPhone> phones = this.profile.getPhones();
      // Only the first phone is used; a null or empty list leaves the phone field as it was.
      if (!(phones == null || phones.isEmpty())) {
         Object phone = phones.get(0);
         this.callback.stepTwo.phoneInput.setText(((LinkedInPhone) phone).getPhoneNumber());
      }
      TwitterProfile twitterProfile = this.profile.getTwitterProfile();
      // Without a Twitter profile the Twitter field keeps its current text.
      if (twitterProfile != null) {
         String twitterString = twitterProfile.getAccountName();
         this.callback.stepTwo.twitterInput.setText(twitterString);
      }
      this.callback.stepTwo.showLoadingOverlay(false);
   }
}
