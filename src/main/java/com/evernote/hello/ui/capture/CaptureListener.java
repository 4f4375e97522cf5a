package com.evernote.hello.ui.capture;

import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.ui.social.profilescreen.ProfileScreenType;

/**
 * Told by PeopleActivity when the contact source of a capture screen changes.
 */
public interface CaptureListener {
    void onContactSourceChanged(ContactSource source, ProfileScreenType type);
}
