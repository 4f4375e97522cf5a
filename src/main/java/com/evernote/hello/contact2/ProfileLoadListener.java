/*
 * Declares how a load result is posted to a UI Handler with a message code, optionally for a
 * fragment, along with a loaded check.
 */
package com.evernote.hello.contact2;

import android.os.Handler;

import com.evernote.hello.ui.BaseFragment;

public interface ProfileLoadListener {

    void postResult(Handler uiHandler, int what);

    void postResultTo(BaseFragment fragment, Handler uiHandler, int what);

    boolean isLoaded();

}
