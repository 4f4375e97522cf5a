/*
 * Starts a LinkedIn search for the screen only when no member is known and the entry for its
 * timestamp isn't marked deleted.
 */
package com.evernote.hello.ui.social.profilescreen;

final class LinkedInRefreshTask implements Runnable {
  
  final LinkedInProfileScreen screen;
  LinkedInRefreshTask(LinkedInProfileScreen screen) {
    this.screen = screen;
  }
  @Override
  public final void run() {
    if (screen.getMember() == null && !screen.getSource().isDeleted(screen.getTimestamp())) {
      screen.findOnLinkedIn();               
    }
  }
}
