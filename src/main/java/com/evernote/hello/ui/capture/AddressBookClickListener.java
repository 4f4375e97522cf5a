package com.evernote.hello.ui.capture;

import com.evernote.hello.R;
import android.view.View;

/**
 * Implements a click listener that opens the address book screen.
 */
final class AddressBookClickListener implements View.OnClickListener {

    final CaptureMenuFragment fragment;

    AddressBookClickListener(CaptureMenuFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Called when the view is clicked.
     *
     * @param view The view that was clicked.
     */
    @Override
    public final void onClick(View view) {
      // Same sequence as the new-note click: getFragmentManager().popBackStack() runs first. Then the new fragment is handed
      // over, tagged with its class's simple name.
      this.fragment.getFragmentManager().popBackStack();
      AddFromAddressBookFragment addressBookFragment = new AddFromAddressBookFragment();
      this.fragment.getFragmentManager().beginTransaction().replace(R.id.fragment_container, addressBookFragment, AddFromAddressBookFragment.class.getSimpleName())
        .addToBackStack(null).commit();
    }

}
