/*
 * Loads the URL string carried by message 0 into the fragment's web view, and skips it once the
 * view is null.
 */
package com.evernote.hello.ui.social;

import android.os.Handler;
import android.os.Message;

/**
 * Handler callback that loads the received URL into the web view.
 */
final class FacebookHandlerCallback implements Handler.Callback {
	final FacebookConnectFragment fragment;

	FacebookHandlerCallback(FacebookConnectFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		boolean handled = false;
		switch (msg.what) {
		case 0:
			if (fragment.webView != null) {
				fragment.webView.loadUrl((String) msg.obj);
			}
			// Message 0 counts as handled even without a view, so the URL is simply dropped.
			handled = true;
			break;
		}
		return handled;
	}

}
