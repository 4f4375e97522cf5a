/*
 * Receives the result of an authorization request and reports it to a Handler as a message with
 * the given what, using arg1 to tell the cases apart: -1 and -2 for the two error callbacks, 0 for
 * cancel, and 1 once the follow-up profile fetch ends. On the Bundle callback it first writes the
 * session values to preferences, which the FacebookProfileService constructor reads back.
 */
package com.evernote.hello.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.evernote.sdk.SettingsStore;
import com.facebook.android.e;
import com.facebook.android.g;
import com.facebook.android.k;

final class AuthorizeListener implements g {

    final FacebookProfileService owner;
    final Handler      handler;
    final int          messageWhat;

    AuthorizeListener(FacebookProfileService owner, Handler handler, int messageWhat) {
        super();

        this.owner = owner;
        this.handler = handler;
        this.messageWhat = messageWhat;
    }

    @Override
    public final void a(Bundle bundle) {
        // save access token information
        SettingsStore.getPreferences().edit()
            .putString("facebook_access_token", owner.facebook.b())
            .putLong("facebook_access_expires", owner.facebook.c())
            .commit();

        // The handler is not notified here; ContactSyncCallback sends the arg1 1 message when this
        // query returns.
        owner.fetchCurrentUserProfile(new ContactSyncCallback(this));
    }

    @Override
    public final void a(k e) {
        Log.e(FacebookProfileService.TAG, "fb authorize onFacebookError()", e);
        handler.obtainMessage(messageWhat, -1, 0, e).sendToTarget();
    }

    @Override
    public final void a(e e) {
        Log.e(FacebookProfileService.TAG, "fb authorize onError(): " + e.toString(), e);
        handler.obtainMessage(messageWhat, -2, 0, e).sendToTarget();
    }

    @Override
    public final void a() {
        Log.w(FacebookProfileService.TAG, "fb authorize onCancel()");
        handler.obtainMessage(messageWhat, 0, 0).sendToTarget();
    }

}
