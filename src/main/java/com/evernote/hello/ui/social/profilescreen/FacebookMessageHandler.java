/*
 * Finishes an action that had to wait for Facebook authorization. When the result arrives, it
 * hides the screen's progress bar and, on success, repeats the action of the tapped button.
 */
package com.evernote.hello.ui.social.profilescreen;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.evernote.hello.R;

final class FacebookMessageHandler extends Handler {
  
  final FacebookDetailsScreen screen;

  FacebookMessageHandler(final FacebookDetailsScreen screen) {
    this.screen = screen;
  }
  
  @Override
  public final void handleMessage(final Message message) {
    // Messages that arrive after the fragment is gone or being removed are dropped.
    if (screen.getFragment() != null && !screen.getFragment().isRemoving()) {  
      final int what = message.what;
      if (what == R.id.facebook_invite || what == R.id.facebook_find || what == R.id.facebook_view) {
        screen.progressBar.setVisibility(View.GONE);               

        // arg1 of 1 means success. For any other value, the spinner is hidden and nothing else
        // happens.
        final boolean success = message.arg1 == 1;
        if (success) {                                                              
          if (what == R.id.facebook_invite) { 
            // inviting does nothing for Facebook
          } else if (what == R.id.facebook_find) {
            screen.searchProfile();                                      
          } else if (what == R.id.facebook_view) {                    
            // For view, a search runs first when nothing is stored and the entry wasn't deleted;
            // otherwise the profile opens.
            if (screen.getSource().getContact(screen.getTimestamp()) == null && !screen.getSource().isDeleted(screen.getTimestamp())) {
              screen.searchProfile();
            } else {
              screen.openProfile();
            }
          }                       
        } 
      }
    }
  }}
