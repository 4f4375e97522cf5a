package com.evernote.client.session;

import com.evernote.api.type.User;

/**
 * Listener notified when the user, notestore url or web prefix url of a cached session is updated.
 * Registered with {@link SessionManager#addUserInfoListener}, it hears of every cached session by the
 * {@link LoginInfo} the session is cached under; {@link UserInfoListener} is the one listener a
 * session itself tells, with the session.
 */
public interface LoginUserInfoListener {

    /**
     * oldInfo is the cache key of the updated session, and the new values are not applied to it.
     */
    public void onUserInfoUpdated(LoginInfo oldInfo, User newUser, String newNoteStoreUrl,
                                  String newWebPrefixUrl);

}
