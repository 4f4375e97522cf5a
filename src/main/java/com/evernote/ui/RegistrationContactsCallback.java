/*
 * Hands each received set of account names to a RegistrationContactsRunnable through the login
 * activity's runOnUiThread, so the flags are set on the UI thread.
 */
package com.evernote.ui;

import java.util.Set;

final class RegistrationContactsCallback implements com.evernote.hello.contactsearch.AccountNamesCallback {
  final RegistrationFragment fragment;

  RegistrationContactsCallback(final RegistrationFragment registrationFragment) {
    fragment = registrationFragment;
  }

  @Override
  public final void onAccountNames(final Set accounts) {
    fragment.loginActivity.runOnUiThread(
      new RegistrationContactsRunnable(this, accounts));
  }
}
