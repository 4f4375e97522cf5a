/*
 * Turns each contact record in a batch into a Contact encounter, copying a local photo file, name
 * parts, title, email, phone and web attributes, the last known location and the picker's title,
 * state and place, then hands it to an EncounterSaver. The saver's callbacks go through
 * SyncListenerAdapter to the presenter, and run() then blocks on the presenter's dataLock until
 * pendingCount reaches the batch size before calling onComplete().
 */
package com.evernote.hello.ui.mosaic;

import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.contact2.PictureType;
import com.evernote.hello.contact2.ProfilePhoto;
import com.evernote.hello.contactsearch.ContactRecord;
import com.evernote.hello.contact.Contact;
import com.evernote.api.type.NoteAttributes;
import com.evernote.sdk.attribute.AttributeList;
import com.evernote.sdk.name.ParsedName;
import com.evernote.sdk.util.BitmapUtils;
import com.evernote.sdk.util.EncounterSaver;
import com.evernote.sdk.util.PickerItem;
import com.evernote.sdk.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a batch of contact records as encounters and waits until all of them are stored.
 */
final class ContactSyncTask implements Runnable {

    final MosaicPresenter fragment;
    final PickerItem listener;
    final List contacts;

    ContactSyncTask(MosaicPresenter frag, List contacts, PickerItem listener) {
        fragment = frag;
        this.contacts = contacts;
        this.listener = listener;
    }

    @Override
    public final void run() {
        final int targetContacts = contacts.size();

        // Called before the saver is created, so callbacks from this batch are counted from the
        // presenter's just-reset state.
        fragment.resetRemaining();
        // The adapter gets this task so every save callback reaches the same presenter whose
        // dataLock is waited on below.
        EncounterSaver  saver = new EncounterSaver(fragment.activity.getApplicationContext(), new SyncListenerAdapter(this));
        for (Object item : contacts) {

            // Every element must be a ContactRecord; anything else throws ClassCastException and
            // stops the batch before the wait.
            ContactRecord contact = (ContactRecord) item;

            List<String> profilePictures = null;
            ProfilePhoto profilePhoto = contact.getPhoto();

            // A picture list is built only for a photo without a URL; otherwise profilePictures
            // stays null and null is passed to the saver.
            if (profilePhoto != null && !profilePhoto.hasUrl()) {

                profilePictures = new ArrayList<String>();

                if (profilePhoto.getPictureType() == PictureType.NULL_PICTURE) {
                    // Unless the picture is an existing local file, read it through the content resolver
                    File file = new File(profilePhoto.getUrl());
                    if (!file.exists()) {

                        InputStream is = null;
                        try {
                            is = fragment.activity.getContentResolver().openInputStream(Uri.parse(profilePhoto.getUrl()));
                            // Copies the resolved stream to a file; a null result leaves the list
                            // empty, but the contact is still saved.
                            file = BitmapUtils.saveStreamToFile(is);

                            if (file != null)
                                profilePictures.add(file.getAbsolutePath());
                        } catch (FileNotFoundException e) {
                            // An unopenable URI only loses the picture; the loop goes on to save
                            // the contact.
                            e.printStackTrace();
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }


                } else {
                    Bitmap bitmap = profilePhoto.loadBitmap();
                    if (bitmap != null) {
                        ByteArrayOutputStream bos = null;
                        ByteArrayInputStream bis = null;
                        try {
                            bos = new ByteArrayOutputStream();
                            // Other picture types are re-encoded as PNG in memory and then written
                            // to a file through the same helper as the branch above.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
                            bis = new ByteArrayInputStream(bos.toByteArray());
                            File file = BitmapUtils.saveStreamToFile(bis);

                            if (file != null)
                                profilePictures.add(file.getAbsolutePath());
                        } catch (Exception ex) {
                            // Any failure while encoding or writing is logged, and the contact is
                            // saved without this picture.
                            Log.e(MosaicPresenter.TAG, "profile picture stream error", ex);
                        } finally {
                            if (bos != null) {
                                try {
                                    bos.close();
                                } catch (Exception e) {
                                }
                            }
                            if (bis != null) {
                                try {
                                    bis.close();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }

            }

            Contact result = new Contact();
            // Set all contact attribute fields
            String displayName = contact.getDisplayName();

            // Display names that are a whole email address or phone number are kept as-is, not
            // split into name parts. The name must be non-null, as matcher() throws on null.
            if (Patterns.EMAIL_ADDRESS.matcher(displayName).matches() || Patterns.PHONE.matcher(displayName).matches() ) {
                result.setDisplayAs(displayName);
            } else {
                ParsedName name = com.evernote.sdk.name.NameClassifier.parseName(fragment.activity, displayName);
                // A null parse falls back to the raw display name, so display-as is set on every
                // path.
                if (name != null) {
                    result.setGivenName(name.getFirstName());
                    result.setFamilyName(name.getLastName());
                    result.setDisplayAs(name.getRawName());
                    result.setLanguage(name.getRomanized());
                } else {
                    result.setDisplayAs(displayName);
                }
            }


            // Set additional attributes for note
            result.setFromEvent(true);

            // Both fields are copied when either one is non-empty, so one of them may be set
            // empty.
            if (!TextUtils.isEmpty(contact.getCompanyName()) || !TextUtils.isEmpty(contact.getJobTitle())) {
                result.setContactTitle(contact.getJobTitle());
                result.setContactOrganization(contact.getCompanyName());
            }

            // Build attributes for note
            AttributeList attributes = new AttributeList();
            List<String> emails = contact.getEmails();
            if (emails != null) {
                for (String emailAddr : emails) {
                    // Each email, phone number and website becomes one attribute; a null list adds
                    // nothing, and an email listed twice is added twice.
                    attributes.addTypeZero(AttributeList.createTypeZero(emailAddr));
                }
            }
            List<String> phoneNumbers = contact.getPhoneNumbers();
            if (phoneNumbers != null) {
                for (String phoneNumber : phoneNumbers) {
                    attributes.addTypeOne(AttributeList.createTypeOne(phoneNumber));
                }
            }
            List<String> websites = contact.getWebsites();
            if (websites != null) {
                for (String site : websites) {
                    attributes.addTypeTwo(AttributeList.createTypeTwo(site));
                }
            }

            // The same location, possibly null, is stored here as latitude and longitude and is
            // also passed to the saver below.
            Location loc = PeopleApp.getLocationSource().getLastLocation();
            if (loc != null) {
                // Existing note attributes are kept; a new object is created only when the contact
                // has none.
                if (!result.hasAttributes()) {
                    result.setAttributes(new NoteAttributes());
                }
                NoteAttributes geo = result.getAttributes();
                geo.setLatitude(loc.getLatitude());
                geo.setLongitude(loc.getLongitude());
            }

            // A blank picker title leaves the contact title unset, while the enabled state and the
            // place are copied unconditionally.
            if( !StringUtils.isBlank(listener.getTitle()) ) {
                result.setTitle(listener.getTitle());
            }

            result.setEnabled(listener.isActive());

            result.setPlace(listener.getSubtitle());

            result.setCreated(System.currentTimeMillis());

            // A save is issued for each record inside the loop; progress is checked only after
            // every save has been issued.
            saver.saveEncounterWithLocation(result, attributes, null, profilePictures, loc);

        }

        // Wait until every contact has been saved
        synchronized (fragment.dataLock) {

            // The loop guards against spurious wakeups and blocks the calling thread until the
            // count reaches the batch size. After an interrupt waiting goes on, and the flag is
            // restored once it ends.
            boolean interrupted = false;
            // Wakes only when another thread notifies dataLock, or spuriously. With an empty list
            // the target is 0, so the loop is skipped unless the count is negative.
            while (fragment.pendingCount < targetContacts) {
                try {
                    fragment.dataLock.wait();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }

        // Reached only after the whole batch has been counted; the screen then reloads its data.
        fragment.onComplete();
    }
}
