/*
 * Handler that, on any message, checks whether the owner section's source has loaded. If so it
 * marks the section selected and requests owner info, passing the message code. If not, it marks
 * the section unselected and reports a null photo and description to the callback.
 */
package com.evernote.hello.ui.social.profilescreen;

import android.os.Handler;
import android.os.Message;

final class ProfilePhotoHandler extends Handler {
    final ProfileSection owner;

    private ProfilePhotoHandler(ProfileSection profileSection) {
        this.owner = profileSection;
    }

    /**
     * The byte parameter is ignored; it only reaches the private constructor.
     */
    ProfilePhotoHandler(ProfileSection profileSection, byte b) {
        this(profileSection);
    }

    @Override
    public final void handleMessage(Message message) {
        int what = message.what;
        if (this.owner.getSource().getLoadListener().isLoaded()) {
            this.owner.onSelectedChanged(true);
            // message.what is passed along as the request's second argument.
            this.owner.requestOwnerInfo(this.owner.callback, what);
            return;
        }
        this.owner.onSelectedChanged(false);
        if (this.owner.callback != null) {
            String str = "Owner info for " + this.owner.getSource().name() + " not found";
            this.owner.callback.onPhotoLoaded(null, null);
        }
    }
}
