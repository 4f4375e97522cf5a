/*
 * Touch listener that consumes every touch by returning true, so the view it is attached to passes
 * no touch events on to views beneath it.
 */
package com.evernote.hello.ui.encounter;

import android.view.MotionEvent;
import android.view.View;

final class SearchTouchListener implements View.OnTouchListener
{

    SearchTouchListener(SearchInSocialNetworkFragment searchinsocialnetworkfragment)
    {
        fragment = searchinsocialnetworkfragment;
    }
    

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        return true;
    }
    


    final SearchInSocialNetworkFragment fragment;
}
