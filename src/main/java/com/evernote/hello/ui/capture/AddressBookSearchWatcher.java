package com.evernote.hello.ui.capture;

import android.text.Editable;
import android.text.TextWatcher;

import com.evernote.sdk.util.StringUtils;

/**
 * Watches a text field for changes and searches the address book.
 */
final class AddressBookSearchWatcher implements TextWatcher {

  final AddFromAddressBookFragment fragment;

  AddressBookSearchWatcher(AddFromAddressBookFragment fragment) {
      this.fragment = fragment;
  }

  @Override
  public final void onTextChanged(CharSequence charSequence, int n, int n2, int n3) {
      // Runs on every text change. Whitespace-only input still triggers a search, using an empty
      // string instead of the spaces.
      if (!StringUtils.isBlank(charSequence.toString())) {
          // If the text is not blank, search for text
        this.fragment.searchContacts(charSequence.toString());
      } else  {
          // Otherwise, search for nothing
        this.fragment.searchContacts("");
      }
  }

  /**
   * Nothing happens before or after a change; all searching is driven from onTextChanged.
   */
  @Override
  public final void beforeTextChanged(CharSequence charSequence, int n, int n2, int n3) {
  }

  @Override
  public final void afterTextChanged(Editable editable) {
  }

}
