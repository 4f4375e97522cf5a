package com.evernote.ui;

import com.evernote.hello.contactsearch.AccountNamesCallback;

import java.util.Set;

/**
 * Hands the received account names to the UI thread, where a flag is set
 * for each of them.
 */
final class CaptchaContactsListener implements AccountNamesCallback {
  final CaptchaFragment fragment;
  
  CaptchaContactsListener(CaptchaFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onAccountNames(Set result) {
    // runOnUiThread runs the flag updates at once when already on the UI thread, otherwise posts
    // them.
    fragment.loginActivity.runOnUiThread(
        new CaptchaContactsRunnable(this, result));
  }
}
