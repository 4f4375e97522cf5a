/*
 * Touch listener whose onTouch returns true for every event, so the view it is set on consumes all
 * touches and nothing passes through.
 */
package com.evernote.hello.ui.encounter;

import android.view.MotionEvent;
import android.view.View;

final class RelatedPeopleTouchListener implements View.OnTouchListener
{

    RelatedPeopleTouchListener(RelatedPeopleFragment relatedpeoplefragment)
    {
        fragment = relatedpeoplefragment;
    }
    

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        return true;
    }
    


    final RelatedPeopleFragment fragment;
}
