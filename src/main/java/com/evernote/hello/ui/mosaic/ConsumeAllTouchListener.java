/*
 * Touch listener that returns true for every event, so each touch is consumed and is not passed on
 * to the view's own handling.
 */
package com.evernote.hello.ui.mosaic;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeAllTouchListener implements View.OnTouchListener
{
    final MosaicPresenter owner;

    ConsumeAllTouchListener(MosaicPresenter parent)
    {
        owner = parent;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        return true;
    }
}
