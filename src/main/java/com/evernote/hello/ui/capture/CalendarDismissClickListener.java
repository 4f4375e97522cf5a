package com.evernote.hello.ui.capture;

import android.view.View;

final class CalendarDismissClickListener implements View.OnClickListener {

    final CalendarMenuFragment fragment;
    
    CalendarDismissClickListener(CalendarMenuFragment fragment) {
        
        this.fragment = fragment;
    }
    
    @Override
    public final void onClick(View v) {
        
        // The whole click behaviour is the getFragmentManager().popBackStack() call on the fragment.
        fragment.getFragmentManager().popBackStack();
    }
}
