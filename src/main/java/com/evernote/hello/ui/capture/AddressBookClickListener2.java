package com.evernote.hello.ui.capture;

import android.view.View;

final class AddressBookClickListener2 implements View.OnClickListener {
    
    final AddFromAddressBookFragment fragment;
    
    AddressBookClickListener2(AddFromAddressBookFragment fragment) {
        
        this.fragment = fragment;
    }
    
    @Override
    public final void onClick(View v) {
        
        // The whole click behaviour is the getFragmentManager().popBackStack() call on the fragment.
        this.fragment.getFragmentManager().popBackStack();
    }
}
