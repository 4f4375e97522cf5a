package com.evernote.client.session;

import com.evernote.api.type.User;

/**
 * Told by a session when its user, note store URL or web prefix URL has been fetched again.
 */
public interface UserInfoListener {

    void userInfoUpdated(EvernoteSession session, User newUser, String newNoteStoreUrl,
                         String newWebPrefixUrl);
}
