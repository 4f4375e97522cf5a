/*
 * Receives either a contact collection or an error from an asynchronous profile query.
 */
package com.evernote.hello.facebook;

import com.facebook.android.k;

import java.util.Collection;

public interface ProfileResultCallback {

    public abstract void onError(k e);

    public abstract void onSuccess(Collection contacts);

}
