/*
 * Routes the messages of CrossfadeDrawable's handler back to the drawable, so each step runs on
 * the handler's thread.
 */
package com.evernote.hello.ui.widgets;

import android.os.Handler;
import android.os.Message;

final class CrossfadeMessageHandler implements Handler.Callback {
    final CrossfadeDrawable owner;

    CrossfadeMessageHandler(CrossfadeDrawable crossfadeDrawable) {
        owner = crossfadeDrawable;
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch (message.what) {
            // 1: a new bitmap has been loaded, 2: time to load the next one
            case 1:
                owner.initPaints();
                break;
            case 2:
                owner.start();
                break;
        }
        // Returning true even for unknown codes means the Handler's own handleMessage is never
        // reached.
        return true;
    }
}
