/*
 * Starts a Facebook search for the screen only when it has a timestamp, no profile is stored and
 * the entry isn't marked deleted; it is posted when the section is selected.
 */
package com.evernote.hello.ui.social.profilescreen;

final class FacebookRefreshTask implements Runnable {
  
  final FacebookDetailsScreen screen;
  FacebookRefreshTask(FacebookDetailsScreen screen) {
    this.screen = screen;
  }
  @Override
  public final void run() {                
    if (screen.getTimestamp() != -1 && screen.getSource().getContact(screen.getTimestamp()) == null && !screen.getSource().isDeleted(screen.getTimestamp())) {      
      screen.searchProfile();      
    }
  }
}
