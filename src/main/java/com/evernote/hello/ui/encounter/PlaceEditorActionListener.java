/*
 * Hides the soft keyboard when the place field's editor reports action id 6, or action id 0 on
 * large screens.
 */
package com.evernote.hello.ui.encounter;

import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.evernote.hello.PeopleApp;

final class PlaceEditorActionListener implements android.widget.TextView.OnEditorActionListener
{

    PlaceEditorActionListener(PlaceFragment placeFragment)
    {
        fragment = placeFragment;
    }
    

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // The window token comes from the view that fired the action.
        if (actionId == 6 || PeopleApp.isLargeScreen() && actionId == 0)
          ((InputMethodManager)fragment.activity.getSystemService("input_method")).hideSoftInputFromWindow(v.getWindowToken(), 0);
        // Returning false leaves the event unconsumed, so the default editor handling still runs.
        return false;
    }
    


    final PlaceFragment fragment;
}
