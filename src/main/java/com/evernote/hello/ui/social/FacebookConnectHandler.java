/*
 * Routes connect messages to the shared helper: codes 3 and 4 exchange or store a token, while
 * codes 1, 2 and 4 can post helper.state back through helper.handler, with arg1 set to 0 or 1.
 */
package com.evernote.hello.ui.social;

import android.os.Handler;
import android.os.Message;

/**
 * Handler callback that processes the Facebook connect messages.
 */
final class FacebookConnectHandler implements Handler.Callback {
	/**
	 * Must be assigned before any message arrives, since every handled case dereferences it.
	 */
	FacebookConnectHelper helper;

	@Override
	public final boolean handleMessage(Message msg) {
		boolean result = false;
		switch (msg.what) {
		case 2:
			if (helper.authPending) {
				helper.showFragment();
			} else {
				helper.handler.obtainMessage(helper.state, 0, -1)
						.sendToTarget();
			}
			result = true;
			break;
		case 1:
			helper.handler.obtainMessage(helper.state, 1, -1).sendToTarget();
			result = true;
			break;
		case 3:
			FacebookPendingAuth req = (FacebookPendingAuth) msg.obj;
			helper.exchangeToken(req.token, req.verifier);
			result = true;
			break;
		case 4:
			org.scribe.model.Token token = (org.scribe.model.Token) msg.obj;
			helper.storeToken(token);
			helper.handler.obtainMessage(helper.state, 1, -1).sendToTarget();
			result = true;
		}

		// Unknown codes return false, so the Handler falls back to its own handleMessage.
		return result;
	}
}
