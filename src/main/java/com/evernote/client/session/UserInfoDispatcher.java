/*
 * Connects a session's single UserInfoListener to every LoginUserInfoListener registered with
 * SessionManager, translating the session into the LoginInfo key it is cached under.
 */
package com.evernote.client.session;

import com.evernote.api.type.User;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 *
 * <p/>
 * Internal class that forwards a session's user info update to the registered listeners,
 * together with the LoginInfo the session is cached under.
 *
 */
final class UserInfoDispatcher implements UserInfoListener {

    final SessionManager sessionManager;


    UserInfoDispatcher(final SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }


    @Override
    public final void userInfoUpdated(final EvernoteSession session, final User newUser,
                                      final String newNoteStoreUrl,
                                      final String newWebPrefixUrl) {
        // Nothing is sent when there are no listeners, when the session is null, or when the
        // session is not among the cached values.
        if (sessionManager.userInfoListeners != null && sessionManager.userInfoListeners.size() > 0) {
            if (session != null) {
                // A snapshot, so that listeners added during the callbacks do not disturb this
                // iteration.
                final Set listeners = (Set<LoginUserInfoListener>) sessionManager.userInfoListeners.clone();
                // Copied under the map's lock; the listeners are called outside it.
                final Set sessions;
                synchronized (sessionManager.sessionsByLogin) {
                    sessions = new HashSet(sessionManager.sessionsByLogin.entrySet());
                }
                if (sessions != null) {
                    for (final Iterator it = sessions.iterator(); it.hasNext(); ) {
                        final Map.Entry entry = (Map.Entry) it.next();
                        // Matching uses the session's equals against the cached values; only the
                        // first matching entry is reported, after which the method returns.
                        if (session.equals(entry.getValue())) {
                            for (final Iterator it2 = listeners.iterator();
                                 it2.hasNext(); ) {
                                ((LoginUserInfoListener) it2.next())
                                        .onUserInfoUpdated((LoginInfo) entry.getKey(),
                                                newUser, newNoteStoreUrl, newWebPrefixUrl);
                            }
                            return;
                        }
                    }
                }
            }
        }

    }
}
