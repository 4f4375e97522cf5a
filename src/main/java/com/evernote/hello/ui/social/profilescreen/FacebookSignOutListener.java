/*
 * Positive button of the Facebook sign-out dialog: it shows the spinner, asks the connector to
 * sign out with message 704 sent to the screen's handler, marks the network deleted in
 * SocialProfileStore, then refreshes the status text.
 */
package com.evernote.hello.ui.social.profilescreen;

import android.content.DialogInterface;

import com.evernote.hello.actionbar.SocialProfileStore;
import com.evernote.hello.contact2.ContactSource;

final class FacebookSignOutListener implements DialogInterface.OnClickListener {
  
  final FacebookProfileScreen owner;
  FacebookSignOutListener(FacebookProfileScreen owner) {
    this.owner = owner;
  }
  
  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    owner.setLoading(true);
    
    final ContactSource source = owner.getSource();
    source.getConnector().postResult(owner.handler, 704);        
    
    SocialProfileStore.markNetworkDeleted(source);
    
    // Runs right away with the connector's current state. The spinner is cleared later, when
    // FacebookHandler receives 704.
    owner.onShow();
  }
}
