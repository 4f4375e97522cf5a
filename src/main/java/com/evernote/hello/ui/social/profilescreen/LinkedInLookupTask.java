/*
 * Asks LinkedInContactSearch whether the profile is one of the user's connections, on whichever
 * thread runs this task. It then posts the answer, with the same profile and timestamp, to the
 * screen's handler2 for LinkedInLookupResultTask.
 */
package com.evernote.hello.ui.social.profilescreen;

import com.evernote.hello.contactsearch.LinkedInContactSearch;
import com.evernote.hello.contact2.SocialContact;

final class LinkedInLookupTask implements Runnable {

  final LinkedInProfileScreen screen;
  final SocialContact profile;
  final long timestamp;

  LinkedInLookupTask(LinkedInProfileScreen screen, SocialContact profile, long timestamp) {
    this.screen = screen;
    this.profile = profile;
    this.timestamp = timestamp;
  }

  @Override
  public final void run() {
    final LinkedInContactSearch searcher = new LinkedInContactSearch(screen.getContext());
    final boolean isConnected = searcher.isConnection(profile);
    screen.handler2.post(new LinkedInLookupResultTask(this, isConnected));
  }
}
