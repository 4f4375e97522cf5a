/*
 * Builds the owner's profile card from the step-two inputs and saves it as an encounter. It starts
 * from the loaded user or a new HelloContact, then sets the fixed profile title, the trimmed names
 * and the owner flag. It collects the non-empty email, phone and Twitter handle into an
 * AttributeList. Each enabled, connected ContactSource may then add to the card and list through
 * applySocialProfile. EncounterSaver saves the result with avatarPaths and reports to
 * SaveProfileCallback.
 */
package com.evernote.hello.ui.capture;

import android.text.TextUtils;

import com.evernote.hello.R;
import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.contact.HelloContact;
import com.evernote.sdk.attribute.AttributeList;
import com.evernote.sdk.name.NameClassifier;
import com.evernote.sdk.name.ParsedName;
import com.evernote.sdk.util.EncounterSaver;

final class SaveProfileRunnable implements Runnable {
   final CreateProfileStepTwo stepTwo;

   SaveProfileRunnable(CreateProfileStepTwo owner) {
      this.stepTwo = owner;
   }

   public final void run() {
      // Build the contact with defaults
      HelloContact profileCard = this.stepTwo.user;
      // With no loaded user a fresh card is used; otherwise the existing user's fields are
      // overwritten in place.
      if (profileCard == null) {
         profileCard = new HelloContact();
      }
      profileCard.setTitle(this.stepTwo.activity.getString(R.string.title_my_evernote_hello_profile));
      // Override them with the specified names, emails and phones
      String firstName = this.stepTwo.firstNameInput.getText().toString().trim();
      String lastName = this.stepTwo.lastNameInput.getText().toString().trim();
      // The given name is set even when empty. The family name is set only when non-empty, so an
      // existing one survives a blank field.
      profileCard.setGivenName(firstName);
      if (!TextUtils.isEmpty(lastName)) {
         profileCard.setFamilyName(lastName);
      }
      profileCard.setOwner(true);
      // The language is detected from the first name alone.
      ParsedName parsed = NameClassifier.parseName(this.stepTwo.activity, firstName);
      if (parsed != null) {
         profileCard.setLanguage(parsed.getRomanized());
      }

      // Save emails and phones
      String email = this.stepTwo.emailInput.getText().toString().trim();
      String phone = this.stepTwo.phoneInput.getText().toString().trim();
      String twitterHandle = this.stepTwo.getTwitterHandle();
      AttributeList list = new AttributeList();
      if (!TextUtils.isEmpty(email)) {
         list.add(AttributeList.createTypeZero(email));
      }
      if (!TextUtils.isEmpty(phone)) {
         list.add(AttributeList.createTypeOne(phone));
      }
      if (!TextUtils.isEmpty(twitterHandle)) {
         list.add(AttributeList.createTypeTwo(twitterHandle));
      }

      for (ContactSource source : ContactSource.values()) {
         if (source.isEnabled() && source.getConnector().isLoaded()) {
            this.stepTwo.applySocialProfile(profileCard, list, source);
         }
      }

      // Turn the contact into an owner encounter
      EncounterSaver encounterSaver = new EncounterSaver(this.stepTwo.activity, new SaveProfileCallback(this));
      // null is passed for in-memory bitmaps, so only the files in avatarPaths supply the photo.
      encounterSaver.saveEncounter(profileCard, list, null, this.stepTwo.avatarPaths);
   }
}
