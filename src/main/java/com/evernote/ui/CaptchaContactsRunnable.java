/*
 * Walks the received set of account names and sets a true flag in SettingsStore for each one, so
 * an empty set changes nothing; the app context fetched in the loop is discarded.
 */
package com.evernote.ui;

import com.evernote.hello.PeopleApp;
import com.evernote.sdk.SettingsStore;

import java.util.Set;

/**
 * Sets the flag for each received account name.
 */
final class CaptchaContactsRunnable implements Runnable {
  final CaptchaContactsListener listener;
  final Set<String> contacts;
  
  CaptchaContactsRunnable(CaptchaContactsListener listener, Set<String> contacts) {
    this.listener = listener;
    this.contacts = contacts;
  }
  
  @Override
  public final void run() {
    for (String contact : contacts) {
      PeopleApp.getAppContext();
      SettingsStore.setFlag(contact, true);
    }
  }
}
