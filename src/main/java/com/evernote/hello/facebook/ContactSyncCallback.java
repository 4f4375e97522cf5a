/*
 * Finishes the post-authorization flow: whether the profile query succeeds or fails, it sends the
 * AuthorizeListener's handler a message with arg1 1, so arg1 alone does not separate the two
 * outcomes.
 */
package com.evernote.hello.facebook;

import com.evernote.hello.actionbar.SocialProfileStore;
import com.evernote.hello.contact2.SocialContact;
import com.facebook.android.k;

import java.util.Collection;

final class ContactSyncCallback implements ProfileResultCallback {
    final AuthorizeListener authorizeListener;
    
    ContactSyncCallback(AuthorizeListener authorizeListener) {
        super();
        this.authorizeListener = authorizeListener;
    }
    
    @Override
    public final void onError(k e) {
        authorizeListener.handler.obtainMessage(authorizeListener.messageWhat, 1, 0).sendToTarget();
    }

    @Override
    public final void onSuccess(Collection contacts) {
        if (contacts != null) {
            // Only the first contact is saved, because the break ends the loop after one item; a
            // null or empty collection saves nothing.
            for (SocialContact contact : (Collection<SocialContact>)contacts) {
                SocialProfileStore.saveDefaultProfile(contact);
                break;
            }
        }
        authorizeListener.handler.obtainMessage(authorizeListener.messageWhat, 1, 0).sendToTarget();
    }
}
