package com.evernote.hello.ui.encounter;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class PlaceCloseClickListener implements android.view.View.OnClickListener
{

    PlaceCloseClickListener(PlaceFragment placeFragment)
    {
        fragment = placeFragment;
    }
    

    /**
     * Hides the soft keyboard through the add field's window token, then pops the back stack.
     */
    @Override
    public final void onClick(View v)
    {
        ((InputMethodManager)fragment.activity.getSystemService("input_method")).hideSoftInputFromWindow(fragment.addPlaceField.getWindowToken(), 0);
        fragment.getFragmentManager().popBackStack();
    }
    


    final PlaceFragment fragment;
}
