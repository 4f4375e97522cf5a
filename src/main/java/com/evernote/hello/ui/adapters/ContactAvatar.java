/*
 * Pairs a contact record with a display name and a photo bitmap that is filled in later. The key
 * is the contact's display name read at construction, which can differ from the name passed in.
 * The bitmap is held through a weak reference, so getBitmap returns null before setBitmap is
 * called or after the garbage collector reclaims the bitmap.
 */
package com.evernote.hello.ui.adapters;

import android.graphics.Bitmap;

import com.evernote.hello.contactsearch.ContactRecord;

import java.lang.ref.WeakReference;

public final class ContactAvatar {
   private final ContactRecord contact;
   private final String key;
   private final String name;
   private WeakReference bitmapRef;

   public ContactAvatar(ContactRecord contact, String name) {
      this.contact = contact;
      this.name = name;
      this.key = contact.getDisplayName();
   }

   public final String getKey() {
      return this.key;
   }

   public final ContactRecord getContact() {
      return this.contact;
   }

   public final String getName() {
      return this.name;
   }

   public final Bitmap getBitmap() {
      return this.bitmapRef != null ? (Bitmap)this.bitmapRef.get() : null;
   }

   public final void setBitmap(Bitmap bitmap) {
      this.bitmapRef = new WeakReference(bitmap);
   }
}
