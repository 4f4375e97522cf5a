/*
 * Handles a finished LinkedIn search on the thread of the screen's handler2, after
 * LinkedInSearchTask has waited for it.
 */
package com.evernote.hello.ui.social.profilescreen;

import android.view.View;
import android.widget.Toast;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.contact2.ProfileResult;
import com.evernote.hello.contact2.SocialContact;

final class LinkedInSearchResultTask implements Runnable {

  final LinkedInSearchTask searchTask;
  final ProfileResult result;

  LinkedInSearchResultTask(LinkedInSearchTask searchTask, ProfileResult result) {
    this.searchTask = searchTask;
    this.result = result;
  }

  @Override
  public final void run() {
    // Nothing happens once the fragment is gone or being removed.
    if (searchTask.screen.getFragment() != null && !searchTask.screen.getFragment().isRemoving()) {        
      searchTask.screen.progressBar.setVisibility(View.GONE);          
      // A null result opens an empty results list with the contact's name.
      if (result == null) {
        searchTask.screen.showSearchResults(null, searchTask.screen.getContactName());
      } else if (result.getError() != null) {
        // An error while signed out calls showFindProgress with the find id. When signed in, the
        // error is shown as a toast and an empty results list opens.
        if (!searchTask.screen.getSource().getConnector().isLoaded()) {
          searchTask.screen.showFindProgress(R.id.linked_in_find);
        } else {                                             
          Toast.makeText(PeopleApp.getAppContext(), result.getError().getMessage(), Toast.LENGTH_LONG).show();
          searchTask.screen.showSearchResults(null, searchTask.screen.getContactName());
        }           
      } else if (result.getProfiles() != null) {
        // Uses the screen's timestamp as read when this task runs. One match with an undeleted
        // entry has its connection count shown and a profile lookup started; any other count, or a
        // deleted entry, opens the list.
        if (result.getProfiles().size() == 1 && !searchTask.screen.getSource().isDeleted(searchTask.screen.getTimestamp())) {
          // a single match is looked up right away
          final SocialContact profile = result.getProfiles().iterator().next();
          searchTask.screen.showDistance(profile.getNumConnections());
          searchTask.screen.startProfileLookup(profile, searchTask.screen.getTimestamp());
        } else {                            
          searchTask.screen.showSearchResults(result.getProfiles(), searchTask.screen.getContactName());
        }
      }
    }
  } 
}
