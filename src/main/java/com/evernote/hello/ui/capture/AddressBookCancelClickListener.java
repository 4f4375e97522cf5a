package com.evernote.hello.ui.capture;

import android.view.View;

/**
 * The Cancel item of the address book screen's action bar (AddFromAddressBookFragment): leaves the
 * screen. AddressBookClickListener is the capture menu's, which opens it.
 */
final class AddressBookCancelClickListener implements View.OnClickListener {
    
    final AddFromAddressBookFragment fragment;
    
    AddressBookCancelClickListener(AddFromAddressBookFragment fragment) {
        
        this.fragment = fragment;
    }
    
    @Override
    public final void onClick(View v) {
        
        // The whole click behaviour is the getFragmentManager().popBackStack() call on the fragment.
        this.fragment.getFragmentManager().popBackStack();
    }
}
