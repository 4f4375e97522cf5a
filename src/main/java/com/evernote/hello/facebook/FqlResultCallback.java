/*
 * Adapts an asynchronous query result to the ProfileResultCallback passed as request state. A
 * completed response is parsed into contacts and forwarded, and an error whose a() value is 190
 * clears the stored session before being forwarded.
 */
package com.evernote.hello.facebook;

import com.evernote.hello.ui.social.profilescreen.BaseFacebookRequestListener;
import com.facebook.android.k;

import java.util.Collection;

public final class FqlResultCallback extends BaseFacebookRequestListener {
    final FacebookProfileService owner;
    
    public FqlResultCallback(FacebookProfileService owner) {
        super();
        
        this.owner = owner;
    }

    @Override
    public final void handleComplete(String response, Object state) {
        ProfileResultCallback callback = (ProfileResultCallback)state;
        // parseSearchResults returns null on malformed JSON or when friendQuery or
        // usersDetailsQuery is missing, so onSuccess may get null.
        Collection contacts = FacebookProfileService.parseSearchResults(response);
        if (callback != null) {
            callback.onSuccess(contacts);
        }
    }

    @Override
    public final void handleFacebookError(k e, Object state) {
        if (e.a() == 190) {
            owner.clearSession();
        }
        ((ProfileResultCallback)state).onError(e);
    }

}
