/*
 * Click listener for the business card screen that passes the click to the hosting activity's
 * onBackPressed, acting like the system Back key.
 */
package com.evernote.hello.ui.capture;

import android.view.View;

final class BusinessCardBackListener implements View.OnClickListener {
    
    final BusinessCardFragment fragment;
    
    BusinessCardBackListener(BusinessCardFragment fragment) {
        
        this.fragment = fragment;
    }
    
    @Override
    public final void onClick(View v) {
        
        this.fragment.activity.onBackPressed();
    }
}
