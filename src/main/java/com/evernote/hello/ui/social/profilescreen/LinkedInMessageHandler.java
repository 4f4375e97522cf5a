/*
 * Completes a LinkedIn action that waited for authorization. For a result about one of the three
 * LinkedIn buttons, it hides the screen's progress bar and, when arg1 is 1, repeats the tapped
 * action.
 */
package com.evernote.hello.ui.social.profilescreen;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.evernote.hello.R;

final class LinkedInMessageHandler extends Handler {
  
  final LinkedInProfileScreen screen;

  LinkedInMessageHandler(final LinkedInProfileScreen screen) {
    this.screen = screen;
  }
  
  @Override
  public final void handleMessage(final Message message) {
    // Results are ignored once the fragment is gone or being removed.
    if (screen.getFragment() != null && !screen.getFragment().isRemoving()) {  
      final int what = message.what;
      if (what == R.id.linked_in_invite || what == R.id.linked_in_find || what == R.id.linked_in_view) {
        screen.progressBar.setVisibility(View.GONE);               

        final boolean success = message.arg1 == 1;
        if (success) {                                                              
          if (what == R.id.linked_in_invite) { 
            // Invite is carried out after authorization succeeds.
            screen.inviteToLinkedIn();                  
          } else if (what == R.id.linked_in_find) {               
            screen.findOnLinkedIn();                                                                                          
          } else if (what == R.id.linked_in_view) {                    
            // For view, a search runs first when no member is known and the entry wasn't deleted;
            // otherwise the profile view opens.
            if (screen.getMember() == null && !screen.getSource().isDeleted(screen.getTimestamp())) {
              screen.findOnLinkedIn();
            } else {
              screen.openProfileView();
            }
          }                          
        } 
      }
    }
  }}
