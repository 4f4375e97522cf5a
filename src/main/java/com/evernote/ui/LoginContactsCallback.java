/*
 * Passes each received set of account names to a LoginContactsRunnable posted with runOnUiThread,
 * so the work happens on the login activity's UI thread.
 */
package com.evernote.ui;

import java.util.Set;

final class LoginContactsCallback implements com.evernote.hello.contactsearch.AccountNamesCallback {
  final LoginFragment fragment;

  LoginContactsCallback(final LoginFragment loginFragment) {
    fragment = loginFragment;
  }

  @Override
  public final void onAccountNames(final Set accounts) {
    fragment.loginActivity.runOnUiThread(
      new LoginContactsRunnable(this, accounts));
  }
}
