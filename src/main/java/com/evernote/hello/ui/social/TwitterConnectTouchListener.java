/*
 * Makes a touched view request focus on press or release when it lacks focus.
 */
package com.evernote.hello.ui.social;

import android.view.MotionEvent;
import android.view.View;

final class TwitterConnectTouchListener implements View.OnTouchListener {
    final TwitterConnectFragment fragment;

    TwitterConnectTouchListener(TwitterConnectFragment twitterConnectFragment) {
        this.fragment = twitterConnectFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            // 0 and 1 are MotionEvent.ACTION_DOWN and ACTION_UP; other actions are ignored.
            case 0:
            case 1:
                if (!view.hasFocus()) {
                    view.requestFocus();
                    break;
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the view still handles the touch itself.
        return false;
    }
}
