/*
 * Positive button of the LinkedIn sign-out dialog: it shows the spinner, asks the connector to
 * sign out with 704 reported to owner.handler, marks LinkedIn deleted in SocialProfileStore, then
 * refreshes the status.
 */
package com.evernote.hello.ui.social.profilescreen;

import android.content.DialogInterface;

import com.evernote.hello.actionbar.SocialProfileStore;
import com.evernote.hello.contact2.ContactSource;

final class LinkedInSignOutListener implements DialogInterface.OnClickListener {
  
  final LinkedInAccountScreen owner;
  LinkedInSignOutListener(LinkedInAccountScreen owner) {
    this.owner = owner;
  }
  
  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    owner.setLoading(true);
    
    final ContactSource source = owner.getSource();
    source.getConnector().postResult(owner.handler, 704);        
    
    SocialProfileStore.markNetworkDeleted(source);
    
    
    // Runs before the 704 result arrives, so the text reflects the connector's state at this
    // moment.
    owner.onShow();
  }
}
