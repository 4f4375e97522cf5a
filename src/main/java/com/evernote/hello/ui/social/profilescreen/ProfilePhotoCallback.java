/*
 * Receives a loaded Bitmap, which may be null, with a description string.
 */
package com.evernote.hello.ui.social.profilescreen;

import android.graphics.Bitmap;

public interface ProfilePhotoCallback {
    void onPhotoLoaded(Bitmap bitmap, String str);
}
