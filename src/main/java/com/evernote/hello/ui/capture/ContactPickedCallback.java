/*
 * Callback for a picked contact: it receives the chosen ContactSource together with a
 * ProfilePhotoCallback.
 */
package com.evernote.hello.ui.capture;

import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.ui.social.profilescreen.ProfilePhotoCallback;

public interface ContactPickedCallback {
    
    void onContactPicked(ContactSource result, ProfilePhotoCallback photoCallback);
}
