/*
 * Collects the capture form into a Contact plus an AttributeList, saves them through
 * EncounterSaver, then may upload the emails. run reads, in order, the dedicated email view, every
 * field row in contactContainer, and the addresses, primary and secondary values of contactResult;
 * the first email and phone found serve as display-name fallbacks. A photo comes from the
 * in-memory bitmap, else the stored photo URI, else contactResult. After saving, the type-zero
 * values are uploaded when the visible email step or the send-by-email setting allows it.
 */
package com.evernote.hello.ui.capture;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evernote.api.type.NoteAttributes;
import com.evernote.client.dao2.BootstrapHelper;
import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.contact.Contact;
import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.attribute.AttributeList;
import com.evernote.sdk.name.NameClassifier;
import com.evernote.sdk.name.ParsedName;
import com.evernote.sdk.util.EncounterSaver;
import com.evernote.sdk.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds and saves the new contact.
 */
final class SaveNoteRunnable implements Runnable {

    final CaptureNewFragment fragment;
    final Location location;
    final EncounterSaver helper;

  SaveNoteRunnable(CaptureNewFragment fragment1, Location location1, EncounterSaver helper1) {
        this.fragment = fragment1;
        this.location = location1;
        this.helper = helper1;
    }

    /**
     * Builds the contact and its attributes and saves it all.
     */
    @Override
    public final void run() {
        // Attributes carry the emails, phone numbers and titles
        AttributeList attributeList = new AttributeList();

        // We keep track of the first non-empty email or phone number for display purposes (display as)
        String firstNonEmptyEmail = null;
        String firstNonEmptyPhone = null;

        // Email field
        if (this.fragment.emailView != null && this.fragment.emailView.getText() != null) {
            // The email view's text is trimmed and counts only when non-empty; an empty value
            // resets firstNonEmptyEmail to null so the field rows below can still supply it.
            firstNonEmptyEmail = this.fragment.emailView.getText().toString().trim();
            if (firstNonEmptyEmail.length() > 0) {
              attributeList.addTypeZero(AttributeList.createTypeZero(firstNonEmptyEmail));
            } else {
              firstNonEmptyEmail = null;
            }
        }

        int numContactFields = this.fragment.contactContainer.getChildCount();
        for (int contactFieldIndex = 0; contactFieldIndex < numContactFields; ++contactFieldIndex) {

            ViewGroup inputAndDeleteLayout = (ViewGroup) ((ViewGroup) this.fragment
                .contactContainer.getChildAt(contactFieldIndex))
                .findViewById(R.id.input_view_container);

            // Each row's input container carries its field type as an Integer tag; rows without a
            // tag are skipped, and the EditText is taken as the container's first child.
            Integer typeValue = (Integer) inputAndDeleteLayout.getTag();
            if (typeValue != null) {
              EditText inputText = (EditText) inputAndDeleteLayout.getChildAt(0);
              String inputString = inputText.getText().toString();
              if (inputString != null && inputString.trim().length() > 0) {
                switch (typeValue.intValue()) {
                  case 0:
                    // Email only
                    if (firstNonEmptyEmail == null) {
                      firstNonEmptyEmail = inputString;
                    }
                    attributeList.addTypeZero(AttributeList.createTypeZero(inputString));
                    break;

                  case 1:
                    // Phone only
                    if (firstNonEmptyPhone == null) {
                      firstNonEmptyPhone = inputString;
                    }
                    attributeList.addTypeOne(AttributeList.createTypeOne(inputString));
                    break;

                  // Type 2 becomes a type-seven attribute when BootstrapHelper.isEvernoteChina()
                  // is true and a type-two attribute otherwise; other tag values add nothing.
                  case 2:
                    // Title
                    if (BootstrapHelper.isEvernoteChina()) {
                      attributeList.add(AttributeList.createTypeSeven(inputString));
                    } else {
                      attributeList.addTypeTwo(AttributeList.createTypeTwo(inputString));
                    }
                    break;
                }
              }
            }
        }

        if (this.fragment.contactResult != null && this.fragment.contactResult.getAddresses() != null) {
          for (Pair attributePair1 : this.fragment.contactResult.getAddresses()) {
              // Addresses whose source reports a negative attribute type are left out.
              if (((ContactSource) attributePair1.first).getAttributeType() >= 0) {
                attributeList.add(AttributeList.createAttribute((String) attributePair1.second,
                    ((ContactSource) attributePair1.first).getAttributeType()));
              }
          }
        }

        Contact contact = new Contact();

        String rawName = this.fragment.nameText.getText().toString().trim();
        // Display-name order: a non-empty name, split into parts when NameClassifier returns a
        // result; else the first email; else the first phone, which is null when no phone was
        // entered.
        if (!TextUtils.isEmpty(rawName)) {
          ParsedName namePieces = NameClassifier.parseName(this.fragment.activity, rawName);
          if (namePieces != null) {
            contact.setGivenName(namePieces.getFirstName());
            contact.setFamilyName(namePieces.getLastName());
            contact.setDisplayAs(namePieces.getRawName());
            contact.setLanguage(namePieces.getRomanized());
          } else {
            contact.setDisplayAs(rawName);
          }
        } else if (!TextUtils.isEmpty(firstNonEmptyEmail)) {
          contact.setDisplayAs(firstNonEmptyEmail);
        } else {
          contact.setDisplayAs(firstNonEmptyPhone);
        }

        if (this.fragment.contactResult != null && this.fragment.contactResult.getPrimary() != null
            && !StringUtils.isBlank(this.fragment.contactResult.getPrimary().second)) {
            contact.setContactOrganization(this.fragment.contactResult.getPrimary().second);
        }

        if (this.fragment.contactResult != null && this.fragment.contactResult.getSecondary() != null
            && !StringUtils.isBlank(this.fragment.contactResult.getSecondary().second)) {
            contact.setContactTitle(this.fragment.contactResult.getSecondary().second);
        }

        List<Bitmap> imageList = new ArrayList();

        if (this.fragment.picture2 != null) {
            // A mutable copy of picture2 is stored rather than the bitmap itself.
            imageList.add(this.fragment.picture2.copy(this.fragment.picture2.getConfig(), true));
        } else if (this.fragment.pictureUri != null) {
            String projection[] = new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO};
            Cursor photoCursor = null;
            try {
              // The Photo.PHOTO blob at the stored URI is decoded; a missing row or null blob
              // leaves imageList empty, and the cursor is closed in finally.
              photoCursor = this.fragment.activity.getContentResolver().query(this.fragment.pictureUri,
                  projection, null, null, null);
              if (photoCursor != null && photoCursor.moveToFirst()) {
                byte photoBytes[] = photoCursor.getBlob(0);
                if (photoBytes != null) {
                  InputStream photoInputStream = new ByteArrayInputStream(photoBytes);
                  Bitmap photoBitmap = BitmapFactory.decodeStream(photoInputStream);
                  imageList.add(photoBitmap);
                  try {
                    photoInputStream.close();
                  } catch (IOException ex) {
                  }
                }
              }
            } finally {
              if (photoCursor != null) {
                photoCursor.close();
              }
            }
        }

        // contactResult's photo is used only when neither earlier source produced a bitmap.
        if (imageList.size() == 0 && this.fragment.contactResult != null
            && this.fragment.contactResult.getPhoto() != null) {
            Bitmap bitmap = this.fragment.contactResult.getPhoto().loadBitmap();
            if (bitmap != null) {
                imageList.add(bitmap);
            }
        }

        if (this.location != null) {
            // An existing NoteAttributes on the contact is reused, so only its latitude and
            // longitude are overwritten.
            if (!contact.hasLocation()) {
                contact.setLocation(new NoteAttributes());
            }
            NoteAttributes location = contact.getLocation();
            location.setLatitude(this.location.getLatitude());
            location.setLongitude(this.location.getLongitude());
        }

        // The contact's time is the moment of saving, in milliseconds.
        contact.setTime(System.currentTimeMillis());
        this.helper.saveEncounterWithLocation(contact, attributeList, imageList, null, this.location);

        boolean emailVisible = this.fragment.step4Layout.getVisibility() == View.VISIBLE;

        // Then we want to proceed with emailing contact if ...
        // The email field is visible AND the switch is on OR email field is not visible but the master switch is on.
        if (!(emailVisible && this.fragment.sendEmailSwitch.isSwitched())) {
          // Traced: visible with the switch off returns here; hidden with the setting off returns
          // at the next check; hidden with the setting on falls through to the upload.
          if (emailVisible) {
            return;
          }
          PeopleApp.getAppContext();
          if (!SettingsStore.isSendByEmail()) {
            return;
          }
        }

        // Only type-zero values are uploaded; an empty list skips the call, and any exception from
        // uploadContacts is discarded, leaving the already-saved contact in place.
        List contactsList = attributeList.getTypeZeroValues();
        if (contactsList != null && contactsList.size() > 0) {
          try {
            CaptureNewFragment.uploadContacts(contactsList);
          } catch (Exception exception) {
          }
        }
    }

}
