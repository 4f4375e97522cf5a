/*
 * Reads the capture fragment's form values, builds a Contact plus an AttributeList of email, phone
 * and Twitter entries, and passes both, with any photo and location, to EncounterSaver. The name
 * is rebuilt with NameClassifier, except for address-book contacts where the single tapped first
 * or last name matches the parsed name; then the tapped name is kept. Before saving, it sets the
 * fragment's groupsChanged and contactChanged flags by comparing against the fragment's original
 * emailList, phoneList and source. It then re-adds original entries the form no longer has, marked
 * pending. After the save call, if the email switch is on, a thank-you email goes to the collected
 * addresses.
 */
package com.evernote.hello.ui.capture;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;

import com.evernote.api.type.NoteAttributes;
import com.evernote.client.dao2.BootstrapHelper;
import com.evernote.hello.contact.AttachmentItem;
import com.evernote.hello.contact.Contact;
import com.evernote.hello.ui.ContactContainer;
import com.evernote.hello.ui.ContactFieldType;
import com.evernote.sdk.attribute.AttributeList;
import com.evernote.sdk.name.NameClassifier;
import com.evernote.sdk.name.ParsedName;
import com.evernote.sdk.util.EncounterSaver;
import com.evernote.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

// Run in background -- collect the entered contact fields and save them as an encounter
final class ContactSaveTask implements Runnable {
   /**
    * Receives the finished contact at the end of run(); supplied by the fragment that builds this
    * task.
    */
   final EncounterSaver saver;
   /**
    * Source of every form value and of the original lists; run() also writes groupsChanged and
    * contactChanged back to it.
    */
   final CaptureRelatedEncounterFragment fragment;

   ContactSaveTask(CaptureRelatedEncounterFragment owner, EncounterSaver saver) {
      this.fragment = owner;
      this.saver = saver;
   }

   public final void run() {
      AttributeList toSave = new AttributeList();

      // Grab all fields and populate the encounter
      SparseArray values = this.fragment.contactContainer.getValues();
      // firstValue keeps only the first entry of single-valued fields. An empty name sends the
      // display name down the email and then phone fallback below.
      String fullname = ContactContainer.firstValue(values, ContactFieldType.NAME);
      String phoname = ContactContainer.firstValue(values, ContactFieldType.PHONETIC_FAMILY_NAME);
      String phogiven = ContactContainer.firstValue(values, ContactFieldType.PHONETIC_GIVEN_NAME);
      // Copy emails and phones to AttributeList
      String primaryEmail = null;
      String primaryPhone = null;
      // valuesFor may return null when no field of that type exists; each loop checks for that and
      // skips empty entries.
      Collection emails = ContactContainer.valuesFor(values, ContactFieldType.EMAIL);
      String email;
      if (emails != null) {
         for (Iterator iterator = emails.iterator(); iterator.hasNext(); ) {
            email = (String) iterator.next();
            if (!TextUtils.isEmpty(email)) {
               toSave.addTypeZero(AttributeList.createTypeZero(email));
               // The first non-empty email becomes primaryEmail, used as display name when no name
               // was typed; e.g. emails ["", "a@x", "b@y"] give "a@x".
               if (TextUtils.isEmpty(primaryEmail)) {
                  primaryEmail = email;
               }
            }
         }
      }
      Collection phones = ContactContainer.valuesFor(values, ContactFieldType.PHONE);
      String phone;
      if (phones != null) {
         for (Iterator iterator = phones.iterator(); iterator.hasNext(); ) {
            phone = (String) iterator.next();
            if (!TextUtils.isEmpty(phone)) {
               toSave.addTypeOne(AttributeList.createTypeOne(phone));
               // Same rule as for email: the first non-empty phone is kept as the last
               // display-name fallback.
               if (TextUtils.isEmpty(primaryPhone)) {
                  primaryPhone = phone;
               }
            }
         }
      }

      String twitterHandle;
      Collection twitters = ContactContainer.valuesFor(values, ContactFieldType.TWITTER);
      if (twitters != null) {
         for (Iterator iterator = twitters.iterator(); iterator.hasNext(); ) {
            twitterHandle = (String) iterator.next();
            if (!TextUtils.isEmpty(twitterHandle)) {
               // Under isEvernoteChina() the handle is built with createTypeSeven and added with
               // plain add(), not with addTypeTwo.
               if (BootstrapHelper.isEvernoteChina()) {
                  toSave.add(AttributeList.createTypeSeven(twitterHandle));
               } else {
                  toSave.addTypeTwo(AttributeList.createTypeTwo(twitterHandle));
               }
            }
         }
      }

      String title = ContactContainer.firstValue(values, ContactFieldType.CONTACT_TITLE);
      String org = ContactContainer.firstValue(values, ContactFieldType.CONTACT_ORG);
      // The first URL value is later stored as the contact's nickname.
      String nick = ContactContainer.firstValue(values, ContactFieldType.URL);

      Contact editOwner = new Contact();
      // The encounter time comes from the fragment, not from the moment this task runs.
      editOwner.setTime(this.fragment.encounterTime);

      // Turn the full name back into first, last
      if (!TextUtils.isEmpty(fullname)) {
         ParsedName parsed = NameClassifier.parseName(this.fragment.activity, fullname);
         if (parsed != null) {
            // We need to see if this saved name matches what the person
            // tapped
            // on. If so, make it so, too. Otherwise, follow the rules of
            // fullname vs. fields, don't rewrite the fullname here.
            final boolean firstNameProvided = !TextUtils.isEmpty(this.fragment.firstName);
            final boolean lastNameProvided = !TextUtils.isEmpty(this.fragment.lastName);
            // Alignment is only tried for address-book entries. Exactly one of firstName or
            // lastName must be set, and it must equal the parsed first or last name, ignoring
            // case; otherwise parsed names are used. E.g. tapped first name "ann" with parsed "Ann
            // Lee" keeps given name and display "ann".
            boolean chosenAlignedWithSaved = this.fragment.fromAddressBook;
            if (chosenAlignedWithSaved) {
               if (firstNameProvided && !lastNameProvided) {
                  // First name matches either first or last
                  if (this.fragment.firstName.equalsIgnoreCase(parsed.getFirstName()) ||
                      this.fragment.firstName.equalsIgnoreCase(parsed.getLastName())) {
                     // Good, carry on
                  } else {
                     chosenAlignedWithSaved = false;
                  }
               } else if (lastNameProvided && !firstNameProvided) {
                  // Last name matches either first or last
                  if (this.fragment.lastName.equalsIgnoreCase(parsed.getFirstName()) ||
                      this.fragment.lastName.equalsIgnoreCase(parsed.getLastName())) {
                     // Good, carry on
                  } else {
                     chosenAlignedWithSaved = false;
                  }
               } else {
                  // Both tapped names set, or neither, turns alignment off.
                  chosenAlignedWithSaved = false;
               }
            }
            if (chosenAlignedWithSaved) {
               if (firstNameProvided) {
                  editOwner.setGivenName(this.fragment.firstName);
                  editOwner.setDisplayAs(this.fragment.firstName);
               } else if (lastNameProvided) {
                  editOwner.setFamilyName(this.fragment.lastName);
                  editOwner.setDisplayAs(this.fragment.lastName);
               }
               editOwner.setLanguage(parsed.getRomanized());
            } else {
               // Default, apply name parsing
               editOwner.setGivenName(parsed.getFirstName());
               editOwner.setFamilyName(parsed.getLastName());
               editOwner.setDisplayAs(parsed.getRawName());
               editOwner.setLanguage(parsed.getRomanized());
            }
         } else {
            // NameClassifier returned null: the raw full name is displayed and no given or family
            // name is set.
            editOwner.setDisplayAs(fullname);
         }
      } else if (!TextUtils.isEmpty(primaryEmail)) {
         editOwner.setDisplayAs(primaryEmail);
      } else {
         // primaryPhone is null here when no phone was entered either.
         editOwner.setDisplayAs(primaryPhone);
      }
      if (!TextUtils.isEmpty(phoname)) {
         editOwner.setPhoneticFamilyName(phoname);
      }
      if (!TextUtils.isEmpty(phogiven)) {
         editOwner.setPhoneticGivenName(phogiven);
      }

      List<Bitmap> bitmaps = new ArrayList();
      // The in-memory picture is used only when fewer than two photo paths exist and it is not
      // recycled. It is copied as a new mutable bitmap with the same config, so later changes to
      // the fragment's bitmap do not reach the save. When a bitmap is taken, photoPaths is not
      // passed to the saver.
      if (this.fragment.photoPaths.size() < 2 && this.fragment.picture != null && !this.fragment.picture.isRecycled()) {
         bitmaps.add(this.fragment.picture.copy(this.fragment.picture.getConfig(), true));
      }
      // Attach location
      if (this.fragment.location != null) {
         // An existing location object on the contact is reused; one is created only if absent,
         // before latitude and longitude are written.
         if (!editOwner.hasLocation()) {
            editOwner.setLocation(new NoteAttributes());
         }
         NoteAttributes point = editOwner.getLocation();
         point.setLatitude(this.fragment.location.getLatitude());
         point.setLongitude(this.fragment.location.getLongitude());
      }

      // See if anything has changed (or if this is a manual entry
      // vs. a prefilled entry)
      this.fragment.groupsChanged = hasChangedEmails(toSave);
      // contactChanged is true when the source differs or any entered phone matches none of the
      // originals.
      this.fragment.contactChanged = hasChangedAccount(editOwner) || hasChangedPhones(toSave);
      // Each original email missing from the form is added back as a pending item. found.contains
      // depends on AttachmentItem equality against a freshly created item.
      if (this.fragment.emailList != null && this.fragment.emailList.size() > 0) {
         // Add any emails we hadn't seen before
         List<AttachmentItem> found = toSave.getTypeZeroList();
         for (String e : this.fragment.emailList) {
            AttachmentItem item = AttributeList.createTypeZero(e);
            if (!found.contains(item)) {
               item.markPending();
               toSave.addTypeZero(item);
            }
         }
      }
      if (this.fragment.phoneList != null && this.fragment.phoneList.size() > 0) {
         // Add any phones we hadn't seen before
         List<AttachmentItem> found = toSave.getTypeOneList();
         for (String h : this.fragment.phoneList) {
            AttachmentItem item = AttributeList.createTypeOne(h);
            if (!found.contains(item)) {
               item.markPending();
               toSave.addTypeOne(item);
            }
         }
      }
      if (this.fragment.twitterList != null && this.fragment.twitterList.size() > 0) {
         // Add any accounts we hadn't seen before
         List<AttachmentItem> found = toSave.getTypeTwoList();
         for (String urlAtt : this.fragment.twitterList) {
            AttachmentItem item = AttributeList.createTypeTwo(urlAtt);
            if (!found.contains(item)) {
               item.markPending();
               toSave.addTypeTwo(item);
            }
         }
      }

      // A blank title, organisation or nickname is cleared explicitly instead of left as it was.
      if (!StringUtils.isBlank(title)) {
         editOwner.setContactTitle(title);
      } else {
         editOwner.clearContactTitle();
      }

      if (!StringUtils.isBlank(org)) {
         editOwner.setContactOrganization(org);
      } else {
         editOwner.clearContactOrganization();
      }

      if (!StringUtils.isBlank(nick)) {
         editOwner.setNickname(nick);
      } else {
         editOwner.clearNickname();
      }

      // Save the contact
      this.saver.saveEncounterWithLocation(editOwner, toSave, bitmaps, bitmaps.isEmpty() ? this.fragment.photoPaths : null,
                                            this.fragment.location);
      // If there's a chance this user had suggestions, find out if this
      // email already
      // has an account
      if (this.fragment.emailSwitch.isSwitched()) {
         // The recipients include the pending emails merged from emailList. Any exception from
         // sendThankYouEmail is caught and dropped, after the save has already been requested.
         List contactEmails = toSave.getTypeZeroValues();
         if (contactEmails != null && contactEmails.size() > 0) {
            try {
               CaptureRelatedEncounterFragment.sendThankYouEmail(contactEmails);
            } catch (Exception e) {
            }
         }
      }
   }

   /**
    * Returns true when there were no original phones and the form has some, or when any form phone
    * matches no original under StringUtils.phoneNumbersEqual. Removed originals do not count:
    * originals [A], form [A, B] gives true; originals [A, B], form [A] gives false.
    */
   private boolean hasChangedPhones(AttributeList list) {
      if ((this.fragment.phoneList == null) && (list.getTypeOneList() != null && !list.getTypeOneList().isEmpty())) {
         return true;
      }
      // Check for changes
      if (this.fragment.phoneList != null && list.getTypeOneList() != null) {
         // Look for missing items first
         for (AttachmentItem item : (List<AttachmentItem>) list.getTypeOneList()) {
            boolean found = false;
            for (String phone : this.fragment.phoneList) {
               if (StringUtils.phoneNumbersEqual(phone, item.getValue())) {
                  found = true;
                  break;
               }
            }
            if (!found) {
               return true;
            }
         }
         return false;
      }
      return false;
   }

   /**
    * Same rule as for phones, but matched with exact, case-sensitive List.contains on the value;
    * e.g. original "a@x" and form "A@x" count as changed.
    */
   private boolean hasChangedEmails(AttributeList list) {
      if ((this.fragment.emailList == null) && (list.getTypeZeroList() != null && !list.getTypeZeroList().isEmpty())) {
         return true;
      }
      // Check for changes
      if (this.fragment.emailList != null && list.getTypeZeroList() != null) {
         // Look for missing items first
         for (AttachmentItem item : (List<AttachmentItem>) list.getTypeZeroList()) {
            if (!this.fragment.emailList.contains(item.getValue())) {
               return true;
            }
         }
         return false;
      }
      return false;
   }

   /**
    * Compares the fragment's source with the new contact's getSource(); TextUtils.equals treats
    * two nulls as equal.
    */
   private boolean hasChangedAccount(Contact contact) {
      return !TextUtils.equals(this.fragment.source, contact.getSource());
   }
}
