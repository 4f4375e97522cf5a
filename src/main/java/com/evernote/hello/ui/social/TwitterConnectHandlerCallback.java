/*
 * Dispatches handler messages to the helper field. Code 4 saves a Token and falls into code 1,
 * which reports arg1 1 to the caller. Code 2 either shows the connect UI again or reports 0. Code
 * 3 passes a TwitterConnectRequest's contact and account to retrieveAccessToken.
 */
package com.evernote.hello.ui.social;

import android.os.Handler;
import android.os.Message;

import org.scribe.model.Token;

final class TwitterConnectHandlerCallback implements Handler.Callback {
    /**
     * Not final and left null by the constructor; it must be assigned before the first message
     * arrives, since every consumed code dereferences it.
     */
    TwitterConnectHelper helper;

    TwitterConnectHandlerCallback() {
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch (message.what) {
            case 4: {
                Token token = (Token) message.obj;
                this.helper.saveToken(token);
            }
            // falls through: after saving the token success is reported
            case 1:
                // Unlike the LinkedIn variant, no object is attached; only requestCode and arg1 1
                // are sent.
                this.helper.callerHandler.obtainMessage(this.helper.requestCode, 1, -1).sendToTarget();
                return true;
            case 2:
                if (this.helper.connecting) {
                    this.helper.showConnectFragment();
                } else {
                    this.helper.callerHandler.obtainMessage(this.helper.requestCode, 0, -1).sendToTarget();
                }
                return true;
            case 3:
                TwitterConnectRequest twitterConnectRequest = (TwitterConnectRequest) message.obj;
                this.helper.retrieveAccessToken(twitterConnectRequest.contact, twitterConnectRequest.account);
                return true;
            default:
                return false;
        }
    }
}
