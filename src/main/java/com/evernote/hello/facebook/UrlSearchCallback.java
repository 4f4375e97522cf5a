/*
 * Bridges loadByEmail's profile-URL lookup to a ProfilesCallback: onSuccess forwards the profiles
 * with a null error, and onError forwards null profiles with the error.
 */
package com.evernote.hello.facebook;

import com.evernote.hello.contact2.ProfilesCallback;
import com.facebook.android.k;

import java.util.Collection;

final class UrlSearchCallback implements ProfileResultCallback {
    final FacebookProfileService owner;
    final ProfilesCallback callback;
    
    UrlSearchCallback(FacebookProfileService owner, ProfilesCallback callback) {
        super();
        
        this.owner = owner;
        this.callback = callback;
    }
    
    @Override
    public final void onError(k e) {
        callback.onResult(null, e);
    }

    @Override
    public final void onSuccess(Collection profiles) {
        callback.onResult(profiles, null);
    }

}
