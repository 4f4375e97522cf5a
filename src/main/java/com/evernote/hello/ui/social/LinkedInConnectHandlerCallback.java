/*
 * Routes handler messages onto the LinkedInConnectHelper it was built with, dispatching on
 * message.what. Code 4 saves a Token and then falls into code 1, which fetches profile info. Code
 * 3 unpacks a LinkedInConnectRequest into retrieveAccessToken. Codes 2 and 5 report back through
 * the helper's callerHandler, tagged with its requestCode and pendingToken.
 */
package com.evernote.hello.ui.social;

import android.os.Handler;
import android.os.Message;

import org.scribe.model.Token;

final class LinkedInConnectHandlerCallback implements Handler.Callback {
    final LinkedInConnectHelper helper;

    LinkedInConnectHandlerCallback(LinkedInConnectHelper linkedInConnectHelper) {
        this.helper = linkedInConnectHelper;
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch (message.what) {
            case 4: {
                Token token = (Token) message.obj;
                this.helper.saveToken(token);
            }
            // falls through: after saving the token the profile is fetched
            case 1:
                this.helper.fetchProfileInfo();
                return true;
            case 2:
                // While helper.connecting is set, the connect UI is shown again instead of
                // reporting; otherwise arg1 0 goes to the caller.
                if (this.helper.connecting) {
                    this.helper.showConnectFragment();
                } else {
                    this.helper.callerHandler.obtainMessage(this.helper.requestCode, 0, -1, this.helper.pendingToken).sendToTarget();
                }
                return true;
            case 3:
                LinkedInConnectRequest linkedInConnectRequest = (LinkedInConnectRequest) message.obj;
                this.helper.retrieveAccessToken(linkedInConnectRequest.contact, linkedInConnectRequest.account);
                return true;
            case 5:
                // The incoming arg1 is forwarded unchanged as the result value.
                this.helper.callerHandler.obtainMessage(this.helper.requestCode, message.arg1, -1, this.helper.pendingToken).sendToTarget();
                return true;
            default:
                return false;
        }
    }
}
