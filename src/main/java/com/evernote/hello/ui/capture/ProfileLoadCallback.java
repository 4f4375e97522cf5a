/*
 * Receives LinkedIn profile lookups that ProfileMessageHandler starts for step one. It keeps only
 * the first result and passes it to the owner's handleSearchResults on the UI thread through
 * ApplyProfileRunnable.
 */
package com.evernote.hello.ui.capture;

import com.evernote.hello.contact2.ProfilesCallback;
import com.evernote.hello.contact2.SocialContact;

import java.util.Collection;

final class ProfileLoadCallback implements ProfilesCallback {
   final ProfileMessageHandler handler;
   final CreateProfileStepOne owner;

   ProfileLoadCallback(ProfileMessageHandler handler, CreateProfileStepOne owner) {
      this.handler = handler;
      this.owner = owner;
   }

   public final void onResult(Collection found, Exception exception) {
      final SocialContact profile;
      // A null or empty collection yields a null profile; the exception argument is not consulted.
      if (found != null && found.iterator().hasNext()) {
         profile = (SocialContact) found.iterator().next();
      } else {
         profile = null;
      }
      this.owner.activity.runOnUiThread(new ApplyProfileRunnable(this, profile));
   }
}
