/*
 * Loads URLs sent as code-0 messages into the fragment's WebView.
 */
package com.evernote.hello.ui.social;

import android.os.Handler;
import android.os.Message;

final class TwitterConnectUrlHandler implements Handler.Callback {
    final TwitterConnectFragment fragment;

    TwitterConnectUrlHandler(TwitterConnectFragment twitterConnectFragment) {
        this.fragment = twitterConnectFragment;
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch (message.what) {
            case 0:
                // A null webView drops the URL, yet the message still counts as handled.
                if (this.fragment.webView != null) {
                    this.fragment.webView.loadUrl((String) message.obj);
                    break;
                }
                break;
            default:
                // Other codes return false so the Handler may process them itself.
                return false;
        }
        return true;
    }
}
