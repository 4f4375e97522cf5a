/*
 * Touch listener that returns false for every event, so the event is not consumed and the view's
 * own touch handling still runs.
 */
package com.evernote.hello.ui.mosaic;

import android.view.MotionEvent;
import android.view.View;

final class PassThroughTouchListener implements View.OnTouchListener
{
    final ProfileScreenView owner;

    PassThroughTouchListener(ProfileScreenView parent)
    {
        owner = parent;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        return false;
    }
}
