package com.evernote.hello.ui.capture;

import com.evernote.hello.contact2.SocialContact;

final class ApplyProfileRunnable implements Runnable {
   final ProfileLoadCallback callback;
   final SocialContact profile;

   ApplyProfileRunnable(ProfileLoadCallback callback, SocialContact profile) {
      this.callback = callback;
      this.profile = profile;
   }

   /**
    * profile may be null when the lookup returned nothing; handleSearchResults receives it as is.
    */
   public final void run() {
      this.callback.owner.handleSearchResults(this.profile);
   }
}
