/*
 * Runs on the app executor, blocks until the search future completes, then posts the result to
 * handler3 so FacebookSearchResultTask handles it on that handler's thread.
 */
package com.evernote.hello.ui.social.profilescreen;

import android.util.Log;

import com.evernote.hello.contact2.ProfileResult;

import java.util.concurrent.Future;

final class FacebookSearchTask implements Runnable {

  final FacebookDetailsScreen screen;
  final Future future;
  final long startTime;

  FacebookSearchTask(FacebookDetailsScreen screen, Future future, long startTime) {
    this.screen = screen;
    this.future = future;
    this.startTime = startTime;
  }

  @Override
  public final void run() {
    try {
      final ProfileResult profile = (ProfileResult) future.get();
      screen.handler3.post(new FacebookSearchResultTask(this, profile));
    } catch (final Exception e) {
      e.printStackTrace();
      Log.e(FacebookDetailsScreen.TAG, "exception during wait for search result", e);
    }
  } 
  
  
}
