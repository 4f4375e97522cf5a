/*
 * Writes an image file on disk as the photo of one raw contact in the Android contacts provider.
 * savePhoto picks one of two paths by platform level. Below level 14 the file is decoded, shrunk
 * to a 96x96 JPEG and stored as the photo blob in the contact's data rows. From level 14 on, the
 * file bytes are streamed unchanged into the raw contact's display-photo entry. I/O errors reach
 * the caller, and each stream opened here is closed in a finally block.
 */
package com.evernote.hello.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ContactPhotoWriter {

    private static final String TAG = ContactPhotoWriter.class.getSimpleName();

    public static void savePhoto(Context context, long rawContactId, String pathName) throws IOException {
        // Level 14 is where RawContacts.DisplayPhoto exists, so older devices must store the
        // thumbnail blob directly.
        if (Build.VERSION.SDK_INT < 14) {
            savePhotoLegacy(context, rawContactId, pathName);
        } else {
            savePhotoIcs(context, rawContactId, pathName);
        }
    }

    @SuppressWarnings("deprecation")
    private static void savePhotoLegacy(Context context, long rawContactId, String pathName) throws IOException {
        // Create a bitmap from file
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(pathName);

            // A null result means the file could not be decoded as an image, and then nothing is
            // written and no error is raised.
            Bitmap srcbitmap = BitmapFactory.decodeFileDescriptor(fileInputStream.getFD());
            if (srcbitmap != null) {
                // resize bitmap
                Bitmap bitmap = Bitmap.createScaledBitmap(srcbitmap, 96, 96, false);

                // write resized bitmap into byte array
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The bitmap is scaled to 96x96 without filtering, which ignores aspect ratio,
                // then compressed as JPEG at quality 75 into memory. If compress reports failure,
                // no row is touched.
                boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);

                if (compressed) {
                    ContentValues values = new ContentValues();
                    values.put(Data.RAW_CONTACT_ID, rawContactId);
                    values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
                    values.put(Photo.PHOTO, baos.toByteArray());
                    final ContentResolver contentResolver = context.getContentResolver();
                    // The existing photo row for this raw contact is updated first, and a new one
                    // is inserted only when no row matched. This way a contact keeps a single
                    // photo row instead of gaining one per save.
                    final int rowsUpdated = contentResolver.update(Data.CONTENT_URI, values,
                            Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
                            new String[]{String.valueOf(rawContactId), Photo.CONTENT_ITEM_TYPE});
                    if (rowsUpdated <= 0) {
                        contentResolver.insert(Data.CONTENT_URI, values);
                    }
                }
            }
        } finally {
            if (fileInputStream != null) {
                fileInputStream.close();
            }
        }
    }

    private static void savePhotoIcs(Context context, long rawContactId, String pathName) throws IOException {
        // Add the contact photo
        FileInputStream in = null;
        FileOutputStream out = null;
        AssetFileDescriptor afd = null;
        try {
            in = new FileInputStream(pathName);

            final Uri rawContactUri = ContentUris.withAppendedId(
                    RawContacts.CONTENT_URI, rawContactId);
            final Uri displayPhotoUri = Uri.withAppendedPath(rawContactUri,
                    RawContacts.DisplayPhoto.CONTENT_DIRECTORY);
            afd = context.getContentResolver().openAssetFileDescriptor(
                    displayPhotoUri, "rw");
            // The provider receives the raw file bytes as they are, without decoding or resizing
            // them here.
            out = afd.createOutputStream();

            byte[] buffer = new byte[4096];
            int read;

            // The file is copied in 4096-byte chunks until read returns -1 at end of file. Only
            // the count actually read is written, so the last partial chunk comes through intact.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            if (afd != null) {
                afd.close();
            }
        }
    }
}
