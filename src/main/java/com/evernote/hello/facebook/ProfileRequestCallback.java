/*
 * Waits for the request started in postResult and then sends an empty message to the handler, on
 * completion and on error alike, so the caller learns only that the request ended. An error whose
 * a() value is 190 clears the stored session first.
 */
package com.evernote.hello.facebook;

import android.os.Handler;

import com.evernote.hello.ui.social.profilescreen.BaseFacebookRequestListener;
import com.facebook.android.k;

final class ProfileRequestCallback extends BaseFacebookRequestListener {
    final FacebookProfileService owner;
    Handler handler = null;
    int messageWhat = -1;

    public ProfileRequestCallback(FacebookProfileService owner, Handler handler, int messageWhat) {
        super();
    
        this.owner = owner;
        this.handler = handler;
        this.messageWhat = messageWhat;
    }

    @Override
    protected final void handleComplete(String response, Object state) {
        notifyDone();
    }

    @Override
    protected final void handleFacebookError(k e, Object state) {
        if (e.a() == 190) {
            owner.clearSession();
        }
        notifyDone();
    }

    private void notifyDone() {
        // A messageWhat of -1 or a null handler means no one is notified.
        if (handler != null && messageWhat != -1) {
            handler.sendEmptyMessage(messageWhat);
        }
    }
}
