/*
 * Click listener whose onClick ignores every click, so attaching it gives a view a click handler
 * that has no effect.
 */
package com.evernote.hello.ui.capture;

import android.view.View;

final class CalendarNoOpClickListener implements View.OnClickListener {

    final CalendarMenuFragment fragment;
    
    CalendarNoOpClickListener(CalendarMenuFragment fragment) {
        
        this.fragment = fragment;
    }
    
    @Override
    public final void onClick(View v) {
        
        // NO-OP
    }
}
