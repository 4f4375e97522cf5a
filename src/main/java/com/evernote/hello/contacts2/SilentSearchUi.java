/*
 * A load listener that always reports itself loaded and answers each post request at once with a
 * message whose arg1 is 1 and arg2 is 0. The fragment argument is ignored.
 */
package com.evernote.hello.contacts2;

import android.os.Handler;

import com.evernote.hello.contact2.ProfileLoadListener;
import com.evernote.hello.ui.BaseFragment;

public final class SilentSearchUi implements ProfileLoadListener {

	public SilentSearchUi() { /* nothing to do */ }
	
	@Override
	public boolean isLoaded() {
		return true;
	}

	@Override
	public void postResultTo(BaseFragment fragment, Handler handler, int what) {
		// With a null handler, nothing is sent.
		if (handler != null) {
			handler.obtainMessage(what, 1, 0).sendToTarget();
		}
	}

	@Override
	public void postResult(Handler handler, int what) { 
		if (handler != null) {
			handler.obtainMessage(what, 1, 0).sendToTarget();
		}
	}
}
