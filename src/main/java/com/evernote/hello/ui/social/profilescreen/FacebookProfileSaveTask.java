/*
 * Saves a contact result under its timestamp, shows it on the screen and calls sendMessage, all on
 * the thread that runs it; FacebookDetailsScreen posts it to handler3.
 */
package com.evernote.hello.ui.social.profilescreen;

import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.contact2.SocialContact;

final class FacebookProfileSaveTask implements Runnable {

  final FacebookDetailsScreen screen;
  final long timestamp;
  final SocialContact contact;

  FacebookProfileSaveTask(FacebookDetailsScreen screen, long timestamp, SocialContact contact) {
    this.screen = screen;
    this.timestamp = timestamp;
    this.contact = contact;
  }

  @Override
  public final void run() {
    // When the fragment is gone or being removed, the whole task is skipped and nothing is saved.
    if (screen.getFragment() != null && !screen.getFragment().isRemoving()) {                             
      ContactSource.saveContact(timestamp, contact);        
      screen.showProfile(contact);
      screen.sendMessage();
    }
  }  
  
}
