/*
 * Callback receiving a SocialContact result together with a long id.
 */
package com.evernote.hello.ui.encounter;

import com.evernote.hello.contact2.SocialContact;

public interface ContactCallback {
    public void onContactResult(SocialContact contact, long id);
}
