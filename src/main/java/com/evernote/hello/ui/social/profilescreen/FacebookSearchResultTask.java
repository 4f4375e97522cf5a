/*
 * Handles a finished Facebook search on handler3's thread, after FacebookSearchTask has waited for
 * it.
 */
package com.evernote.hello.ui.social.profilescreen;

import android.view.View;
import android.widget.Toast;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.R;
import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.contact2.ProfileResult;
import com.evernote.hello.contact2.SocialContact;

final class FacebookSearchResultTask implements Runnable {

  final FacebookSearchTask searchTask;
  final ProfileResult result;

  FacebookSearchResultTask(FacebookSearchTask searchTask, ProfileResult result) {
    this.searchTask = searchTask;
    this.result = result;
  }

  @Override
  public final void run() {
    // Nothing is done once the fragment is gone or being removed.
    if (searchTask.screen.getFragment() != null && !searchTask.screen.getFragment().isRemoving()) {        
      searchTask.screen.progressBar.setVisibility(View.GONE);          
      // A null result opens an empty results list with the contact's name.
      if (result == null) {
        searchTask.screen.showSearchResults(null, searchTask.screen.getContactName());
      } else if (result.getError() != null) {
        // An error while signed out becomes an authorization request for find, so
        // FacebookMessageHandler retries the search after sign-in. When signed in, the error is
        // shown as a toast and an empty list opens.
        if (!searchTask.screen.getSource().getConnector().isLoaded()) {
          searchTask.screen.requestAuthorization(R.id.facebook_find);
        } else {                                             
          Toast.makeText(PeopleApp.getAppContext(), result.getError().getMessage(), Toast.LENGTH_LONG).show();
          searchTask.screen.showSearchResults(null, searchTask.screen.getContactName());
        }           
      } else if (result.getProfiles() != null) {            
          // A single profile, with the entry not deleted, is saved under startTime, shown and
          // announced through sendMessage. Zero or several profiles, or a deleted entry, open the
          // results list instead. A null profile collection only hides the spinner.
          if (result.getProfiles().size() == 1 && 
              !searchTask.screen.getSource().isDeleted(searchTask.startTime)) {
            // a single match is stored and shown right away
            final SocialContact profile = result.getProfiles().iterator().next();    
            ContactSource.saveContact(searchTask.startTime, profile);
            searchTask.screen.showProfile(profile);
            searchTask.screen.sendMessage();
          } else {
            searchTask.screen.showSearchResults(result.getProfiles(), searchTask.screen.getContactName());
          }
      }
    }
  } 
}
