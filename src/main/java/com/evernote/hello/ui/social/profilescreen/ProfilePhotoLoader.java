/*
 * Runnable that loads a contact's photo bitmap and hands it, with the owner section's description,
 * to the owner's callback.
 */
package com.evernote.hello.ui.social.profilescreen;

import android.graphics.Bitmap;

import com.evernote.hello.contact2.SocialContact;

final class ProfilePhotoLoader implements Runnable {
    final SocialContact member;
    final ProfileSection owner;

    ProfilePhotoLoader(ProfileSection profileSection, SocialContact socialContact) {
        this.owner = profileSection;
        this.member = socialContact;
    }

    @Override
    public final void run() {
        Bitmap bitmap = null;
        // A blank photo URL skips loading, so the callback receives null.
        if (!this.member.getPhoto().isUrlBlank()) {
            bitmap = this.member.getPhoto().loadBitmap();
        }
        if (this.owner.callback != null) {
            this.owner.callback.onPhotoLoaded(bitmap, this.owner.getDescription());
        } else if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
