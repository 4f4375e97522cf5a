package com.evernote.client.session;

import com.evernote.api.type.User;

/**
 * Listener notified when the user, notestore url or web prefix url of a cached session is updated.
 *
 */
public interface UserInfoListener2 {

    /**
     * oldInfo is the cache key of the updated session, and the new values are not applied to it.
     */
    public void onUserInfoUpdated(LoginInfo oldInfo, User newUser, String newNoteStoreUrl,
                                  String newWebPrefixUrl);

}
