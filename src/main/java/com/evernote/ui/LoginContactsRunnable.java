/*
 * Runs on the UI thread and, for every account name in the set it was given, calls
 * SettingsStore.setFlag with true.
 */
package com.evernote.ui;

import com.evernote.hello.PeopleApp;
import com.evernote.sdk.SettingsStore;

import java.util.Iterator;
import java.util.Set;

final class LoginContactsRunnable implements Runnable {
  final LoginContactsCallback parent;
  final Set contacts;

  LoginContactsRunnable(final LoginContactsCallback loginContactsCallback,
                        final Set contactsSet) {
    parent = loginContactsCallback;
    contacts = contactsSet;
  }

  @Override
  public final void run() {
    // An empty set sets nothing; each element is cast to String, so any other type throws
    // ClassCastException.
    final Iterator iterator = contacts.iterator();

    while (iterator.hasNext()) {
      final String account = (String) iterator.next();
      PeopleApp.getInstance();
      SettingsStore.setFlag(account, true);
    }
  }
}
