/*
 * Hides the soft keyboard whenever the address-book list changes scroll state, so the keyboard
 * opened for the search field does not stay up over the list being scrolled.
 */
package com.evernote.hello.ui.capture;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

class AddressBookScrollListener implements AbsListView.OnScrollListener {

    final AddFromAddressBookFragment fragment;

    AddressBookScrollListener(AddFromAddressBookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
        // Every state change hides the keyboard, including a return to idle; the search field's
        // window token names the window whose input is closed, and flag 0 asks for no special hide
        // behaviour.
        InputMethodManager imm = (InputMethodManager) fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(fragment.searchField.getWindowToken(), 0);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Ignore
    }
}
