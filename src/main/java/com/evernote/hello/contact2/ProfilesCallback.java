/*
 * Receives a lookup's contacts together with any exception it raised.
 */
package com.evernote.hello.contact2;

import java.util.Collection;

public interface ProfilesCallback {

    void onResult(Collection<SocialContact> profiles, Exception exception);

}
