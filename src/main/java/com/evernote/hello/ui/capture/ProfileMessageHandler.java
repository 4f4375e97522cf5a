package com.evernote.hello.ui.capture;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evernote.hello.actionbar.SocialProfileStore;
import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.contact2.SocialContact;
import com.evernote.hello.contact.HelloContact;
import com.evernote.sdk.Result;
import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.attribute.AttributeList;

import java.lang.ref.WeakReference;

// Handles the lookup results for CreateProfileStepOne
final class ProfileMessageHandler extends Handler {
   /**
    * A weak reference keeps pending messages from holding the step alive, so every case re-reads
    * it and checks for null.
    */
   private WeakReference ownerRef;

   public ProfileMessageHandler(CreateProfileStepOne owner) {
      this.ownerRef = new WeakReference(owner);
   }

   /**
    * This overrides dispatchMessage itself, so handleMessage and posted Runnable callbacks are
    * never run by this handler.
    */
   public final void dispatchMessage(Message msg) {
      CreateProfileStepOne owner;
      switch (msg.what) {
      // 1001 selects LinkedIn and 1002 Facebook below; a positive arg1 continues with that source.
      case 1001:
      case 1002:
         owner = (CreateProfileStepOne) this.ownerRef.get();
         // Attempt to hide the dialogs
         if (this.ownerRef.get() != null) {
            ((CreateProfileStepOne) this.ownerRef.get()).showLoadingOverlay(false);
         }
         if (msg.arg1 > 0) {
            if (owner != null) {
               // Check if this is LinkedIn and if we are modifying
               // contact
               int socialSource;
               if (msg.what == 1001) {
                  socialSource = ContactSource.LINKEDIN.getId();
               } else {
                  socialSource = ContactSource.FACEBOOK.getId();
               }
               // Only in modify steps with LinkedIn is the default profile re-requested by email.
               // The loading view is then hidden by the profile callback, or immediately if the
               // request was not started.
               if (SettingsStore.isModifySteps(owner.activity) &&
                   socialSource == ContactSource.LINKEDIN.getId()) {
                  SocialContact socialContact = SocialProfileStore.getDefaultProfile(ContactSource
                        .fromId(socialSource));
                  boolean requested = ContactSource.LINKEDIN.getLoader()
                        .loadByEmail(socialContact.getEmail(), new ProfileLoadCallback(this, owner));
                  if (!requested) {
                     // The profile request could not be started
                     owner.showLoadingOverlay(false);
                  }
               } else {
                  // Continue as normal
                  owner.applySocialSource(socialSource);
                  owner.showLoadingOverlay(false);
               }
            }
         } else if (owner != null) {
            owner.showLoadingOverlay(false);
         }
         break;
      case 1003:
         owner = (CreateProfileStepOne) this.ownerRef.get();
         // Did we get a user contact?
         if (owner != null) {
            Result result = (Result) msg.obj;
            boolean hasOwner = false;
            if (result != null && result.isOk()) {
               if (result.data != null) {
                  hasOwner = true;
                  owner.user = (HelloContact) result.data;
               } else {
                  Log.e(CreateProfileStepOne.logTag,"couldn't find the owner");
               }
            }
            // This method will figure out which buttons should be enabled
            // and set those states accordingly
            ContactSource linkedIn = ContactSource.LINKEDIN;
            // LinkedIn counts as found when it is enabled and connected. Facebook needs to be
            // enabled and connected, with authorizing in progress and a stored default profile.
            // LinkedIn wins when both are found.
            boolean linkedInFound = linkedIn.isEnabled() && linkedIn.getConnector().isLoaded();
            boolean facebookFound = ContactSource.FACEBOOK.isEnabled() &&
                  ContactSource.FACEBOOK.getConnector().isLoaded() && owner.facebookAuthorizing &&
                  SocialProfileStore.getDefaultProfile(ContactSource.FACEBOOK) != null;
            if (linkedInFound || facebookFound) {
               ContactSource usingSource = linkedInFound ? ContactSource.LINKEDIN : facebookFound ?
                                           ContactSource.FACEBOOK : null;
               owner.handleSocialResult(hasOwner, true, usingSource);
            } else {
               owner.handleSocialResult(hasOwner, false, null);
            }
         }
         break;
      case 1004:
         owner = (CreateProfileStepOne) this.ownerRef.get();
         if (owner != null) {
            Result result = (Result) msg.obj;
            if (result != null && result.isOk()) {
               if (result.data != null) {
                  // A failed result is ignored, and an ok result without data only logs; both
                  // leave contactFlags unchanged.
                  owner.contactFlags = (AttributeList) result.data;
               } else {
                  Log.e(CreateProfileStepOne.logTag,"couldn't find the owner's attributes");
               }
            }
         }
         break;
      }  // Switch
   }
}
