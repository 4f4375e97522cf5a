/*
 * Touch listener that returns true for every event, so the view it is set on consumes all touches
 * and passes none on.
 */
package com.evernote.hello.ui.encounter;

import android.view.MotionEvent;
import android.view.View;

final class PlaceTouchListener implements View.OnTouchListener
{

    PlaceTouchListener(PlaceFragment placeFragment)
    {
        fragment = placeFragment;
    }
    

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        return true;
    }
    


    final PlaceFragment fragment;
}
