/*
 * For every account name in its set, calls SettingsStore.setFlag with true. It does the same work
 * as LoginContactsRunnable, but for the registration flow.
 */
package com.evernote.ui;

import com.evernote.hello.PeopleApp;
import com.evernote.sdk.SettingsStore;

import java.util.Iterator;
import java.util.Set;

final class RegistrationContactsRunnable implements Runnable {
  final RegistrationContactsCallback parent;
  final Set contacts;

  RegistrationContactsRunnable(final RegistrationContactsCallback registrationContactsCallback,
                        final Set contactsSet) {
    parent = registrationContactsCallback;
    contacts = contactsSet;
  }

  @Override
  public final void run() {
    // An empty set does nothing; each element is cast to String, so any other type throws
    // ClassCastException.
    final Iterator iterator = contacts.iterator();

    while (iterator.hasNext()) {
      final String account = (String) iterator.next();
      PeopleApp.getInstance();
      SettingsStore.setFlag(account, true);
    }
  }
}
