/*
 * Applies a LinkedIn connection check to the screen: it decides whether the person counts as fully
 * connected, shows or hides invite, stores the profile and the flag in SocialProfileStore, then
 * shows the profile and calls sendMessage.
 */
package com.evernote.hello.ui.social.profilescreen;

import android.view.View;

import com.evernote.hello.actionbar.SocialProfileStore;

final class LinkedInLookupResultTask implements Runnable {

  final LinkedInLookupTask lookupTask;
  final boolean isConnected;

  LinkedInLookupResultTask(LinkedInLookupTask lookupTask, boolean isConnected) {
    this.lookupTask = lookupTask;
    this.isConnected = isConnected;
  }

  @Override
  public final void run() {
    final Integer numConnections = lookupTask.profile.getNumConnections();        
    // Counts as connected if the search said so or numConnections is 0 or 1. For example,
    // isConnected false with numConnections 1 gives true and hides invite, while false with null
    // gives false and shows it.
    final boolean isConnectedCompletely = isConnected || numConnections != null && (numConnections == 0 || numConnections == 1);        
    lookupTask.screen.inviteButton.setVisibility(isConnectedCompletely? View.GONE : View.VISIBLE);
    
    SocialProfileStore.saveProfile(lookupTask.timestamp, lookupTask.profile);        
    SocialProfileStore.setLinkedInConnected(lookupTask.timestamp, isConnectedCompletely);
    
    lookupTask.screen.showProfile(lookupTask.profile, isConnectedCompletely);
    lookupTask.screen.sendMessage();
  }
}
