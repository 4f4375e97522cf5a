/*
 * Blocks until the search future completes on whichever thread runs it, then posts the result to
 * handler2 so LinkedInSearchResultTask runs on that handler's thread.
 */
package com.evernote.hello.ui.social.profilescreen;

import android.util.Log;

import com.evernote.hello.contact2.ProfileResult;

import java.util.concurrent.Future;

final class LinkedInSearchTask implements Runnable {

  final LinkedInProfileScreen screen;
  final Future future;

  LinkedInSearchTask(LinkedInProfileScreen screen, Future future) {
    this.screen = screen;
    this.future = future;
  }

  @Override
  public final void run() {
    try {
      final ProfileResult profile = (ProfileResult) future.get();
      screen.handler2.post(new LinkedInSearchResultTask(this, profile));
    } catch (final Exception e) {
      e.printStackTrace();
      Log.e(LinkedInProfileScreen.TAG, "exception during wait for search result", e);
    }
  }
}
