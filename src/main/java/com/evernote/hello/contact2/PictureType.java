/*
 * Decides whether a picture url can be loaded and loads it as a Bitmap. NULL_PICTURE and blank
 * urls never load. WEB_PICTURE opens the url as a network stream. The address-book types resolve
 * the url as a Contacts lookup key and open that contact's photo.
 */
package com.evernote.hello.contact2;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.evernote.hello.PeopleApp;
import com.evernote.sdk.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Where a profile picture comes from. For the address-book types the "url" is a Contacts lookup
 * key; WEB_PICTURE urls are fetched over the network.
 */
public enum PictureType {
	NULL_PICTURE,
	WEB_PICTURE,
	ADDRESSBOOK_THUMBNAIL,
	ADDRESSBOOK_DISPLAYPHOTO;

	public boolean isLoadable(String url) {
		if (this == NULL_PICTURE || StringUtils.isBlank(url)) {
			return false;
		}
		if (this == WEB_PICTURE) {
			return true;
		}
		// Address-book pictures are tested by opening the photo stream and closing it at once, and
		// an unknown contact or missing photo gives false. WEB_PICTURE returns true without any
		// network check.
		InputStream in = openContactPhoto(url);
		closeQuietly(in);
		return in != null;
	}

	public Bitmap loadBitmap(String url) throws IOException {
		if (this == NULL_PICTURE || StringUtils.isBlank(url)) {
			return null;
		}
		// A malformed url or a failed connection throws an IOException to the caller.
		InputStream in = this == WEB_PICTURE ? new URL(url).openStream() : openContactPhoto(url);
		try {
			// BitmapFactory returns null for data it can't decode.
			return in == null ? null : BitmapFactory.decodeStream(in);
		} finally {
			closeQuietly(in);
		}
	}

	private InputStream openContactPhoto(String lookupKey) {
		ContentResolver resolver = PeopleApp.getAppContext().getContentResolver();
		Uri contactUri = ContactsContract.Contacts.lookupContact(resolver,
				Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey));
		// True asks for the full display photo and false asks for the thumbnail.
		return contactUri == null ? null : ContactsContract.Contacts.openContactPhotoInputStream(
				resolver, contactUri, this == ADDRESSBOOK_DISPLAYPHOTO);
	}

	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
